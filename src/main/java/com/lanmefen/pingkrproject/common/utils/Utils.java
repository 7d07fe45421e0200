/*
 * Loads a drawable resource through the support library, so the same call works across platform
 * versions.
 */
package com.lanmefen.pingkrproject.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class Utils {

    /**
     * 按资源id取Drawable，颜色资源得到ColorDrawable
     */
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
