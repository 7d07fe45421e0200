package com.lanmefen.pingkrproject.lanmefen.main.selectors.utils;

import android.view.Gravity;

import com.lanmefen.pingkrproject.R;

/**
 * PickerView animation util
 */
public class PickerViewAnimateUtil {

    private static final int INVALID = -1;

    /**
     * @param pos 位置（Gravity）
     * @param isInAnimation in or out
     * @return 资源
     */
    public static int getAnimationResource(int pos, boolean isInAnimation) {
        // Only Gravity.BOTTOM has slide animations. Any other gravity returns INVALID (-1), which
        // is not a resource id, so check it before loading.
        switch (pos) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }
        return INVALID;
    }
}
