/*
 * Checks account input with regular expressions. Both methods return false for null and require
 * the whole string to match.
 */
package com.lanmefen.pingkrproject.common.utils.utilbydesign;

import java.util.regex.Pattern;

/**
 * 账号格式校验
 */
public class TestCodedataUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * The domain needs at least one dot and a final label of two or more letters, so "user@host"
     * is rejected.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * 大陆手机号：1开头的11位数字
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
