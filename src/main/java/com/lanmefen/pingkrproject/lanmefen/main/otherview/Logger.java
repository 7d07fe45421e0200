/*
 * A lazily created singleton that writes debug messages to logcat under one fixed tag; getLogger
 * is synchronized, so concurrent first calls share one instance.
 */
package com.lanmefen.pingkrproject.lanmefen.main.otherview;

import android.util.Log;

/**
 * 调试日志
 */
public class Logger {

    private static final String TAG = "pingkr";
    private static Logger logger;

    private Logger() {
    }

    public static synchronized Logger getLogger() {
        if (logger == null) {
            logger = new Logger();
        }
        return logger;
    }

    public void d(String msg) {
        Log.d(TAG, msg);
    }
}
