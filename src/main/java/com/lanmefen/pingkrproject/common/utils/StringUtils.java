/*
 * Provides null-safe emptiness checks; isBlank also treats text made only of whitespace, as trim
 * defines it, as empty.
 */
package com.lanmefen.pingkrproject.common.utils;

public class StringUtils {

    /**
     * null或者""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null或者只有空白字符
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
