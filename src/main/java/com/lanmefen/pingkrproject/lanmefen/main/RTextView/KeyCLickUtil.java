/*
 * Turns a text into a SpannableString in which each @-mention and #-topic becomes a touchable
 * span, using the press colours from resources. A mention span shows a long toast with the
 * mention. A topic span opens TopicListActivity with the topic name, but only when isJump is true.
 * The given TextView gets a LinkTouchMovementMethod only if at least one match exists, which lets
 * the spans receive touches.
 */
package com.lanmefen.pingkrproject.lanmefen.main.RTextView;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.main.activity.TopicListActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyCLickUtil {

    /**
     * AT and TOPIC match the prefix followed by one or more CJK ideographs (U+4E00–U+9FA5) or word
     * characters, so a match stops at the first space or punctuation; in "#天气 today" the match is
     * "#天气".
     */
    private static final String AT = "@[\u4E00-\u9FA5\\w]+";//前缀为@，并含有汉字，数字，字母，下划线。
    private static final String TOPIC = "#[\u4E00-\u9FA5\\w]+";

    private static final String EMOJI = "\\[[\u4E00-\u9FA5\\w]+\\]";
    private static final String URL = "http://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
    /**
     * Each find() fills exactly one of the two groups: group 1 for a mention, group 2 for a topic.
     * The other group is null, which is why both are null-checked below.
     */
    private static final String REGEX = "(" + AT + ")|" + "(" + TOPIC + ")";

    public static SpannableString getWeiBoContent(final Context context, String weibo, TextView view,final Boolean isJump) {
        final int normalColor = context
                .getResources().getColor(R.color.colorLoginText3);//普通文字颜色
        final int pressedTextColor = context
                .getResources().getColor(R.color.colorLoginText3);//按下时文字颜色
        final int pressedBackgroundColor = context
                .getResources().getColor(R.color.colorLoginBackGround17);//按下时背景色
        SpannableString spannableString = new
                SpannableString(weibo);
        final Matcher stipperMatcher = Pattern.compile(REGEX).matcher(spannableString);
        // This first find() only tests whether any match exists. reset() rewinds the matcher so
        // that the while loop starts from index 0 and does not skip that first match.
        if (stipperMatcher.find()) {
            ///已经出现了想要的@和话题
            ///设置LinkTouchMovementMethod，使span可以响应点击
            view.setMovementMethod(new LinkTouchMovementMethod());
            stipperMatcher.reset();
        }
        while (stipperMatcher.find()) {
            //处理@
            final String at = stipperMatcher.group(1);
            if (at != null) {
                int start = stipperMatcher.start(1);
                // start plus the group length equals matcher.end(1); for "hi @bob" this gives
                // start 3 and end 7.
                int end = start + at.length();
                TouchableSpan clickableSpan = new
                        TouchableSpan(normalColor, pressedTextColor, pressedBackgroundColor) {
                    public void onClick(View widget) {
                        Toast.makeText(context, "点击了用户：" + at, Toast.LENGTH_LONG).show();
                    }
                };
                spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //处理话题
            final String topic = stipperMatcher.group(2);
            if (topic != null) {
                int start = stipperMatcher.start(2);
                int end = start + topic.length();
                TouchableSpan clickableSpan = new
                        TouchableSpan(normalColor, pressedTextColor, pressedBackgroundColor) {
                    public void onClick(View widget) {
                        // substring(1) drops the leading '#', so "#music" is passed as the extra
                        // "Tname" with the value "music".
                        String Tname=topic.substring(1,topic.length());
                        if (isJump) {
                            Intent intent=new Intent(context, TopicListActivity.class);
                            intent.putExtra("Tname", Tname);
                            //配置 Intent 的 flag 为 FLAG_ACTIVITY_NEW_TASK
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }

                    }
                };
                spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        return spannableString;
    }
    }
