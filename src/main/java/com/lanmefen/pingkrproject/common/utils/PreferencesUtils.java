/*
 * Provides static helpers over one private SharedPreferences file. Each call looks the file up
 * from the given context. Writes commit synchronously, and reads fall back to the caller's
 * default, or to null for strings.
 */
package com.lanmefen.pingkrproject.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全应用共用一个SharedPreferences文件
 */
public class PreferencesUtils {

    /**
     * Changing this name points every read at a new, empty file, so values stored before would no
     * longer be found.
     */
    public static final String PREFERENCE_NAME = "pingkr_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit writes to disk on the calling thread and returns whether the write succeeded.
        return getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * 没有保存过时返回null
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static boolean putLong(Context context, String key, long value) {
        return getPreferences(context).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }
}
