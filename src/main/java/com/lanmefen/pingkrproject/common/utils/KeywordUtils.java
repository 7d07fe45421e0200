/*
 * Colours every occurrence of each search keyword in a text, attaching a separate
 * foreground-colour span to each match.
 */
package com.lanmefen.pingkrproject.common.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 搜索结果中关键字变色
 */
public class KeywordUtils {

    /**
     * @param color    关键字的颜色
     * @param text     显示的文字
     * @param keywords 搜索的关键字，每个关键字的每次出现都变色
     */
    public static SpannableString matcherSearchTitle(int color, String text, String[] keywords) {
        SpannableString spannableString = new SpannableString(text);
        for (String keyword : keywords) {
            if (StringUtils.isEmpty(keyword)) {
                continue;
            }
            int start = text.indexOf(keyword);
            while (start >= 0) {
                int end = start + keyword.length();
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes at the end of the match, so overlapping matches are not
                // coloured. For example, in "aaa" the keyword "aa" marks only offsets 0 to 2.
                start = text.indexOf(keyword, end);
            }
        }
        return spannableString;
    }
}
