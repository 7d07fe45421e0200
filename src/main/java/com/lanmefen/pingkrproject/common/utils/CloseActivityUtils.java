/*
 * Holds a process-wide static list that callers fill with activities; exitClient finishes each one
 * that is still running.
 */
package com.lanmefen.pingkrproject.common.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出登陆、退出应用时关闭登记过的页面
 */
public class CloseActivityUtils {

    public static List<Activity> activityList = new ArrayList<Activity>();

    /**
     * 关闭所有登记过的Activity，不结束进程（之后启动的页面还要继续显示）
     */
    public static void exitClient(Context context) {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing drops the references, so finished pages are not held in memory.
        activityList.clear();
    }
}
