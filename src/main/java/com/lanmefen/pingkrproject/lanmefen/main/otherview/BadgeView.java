/*
 * A small red rounded TextView that shows a count over the top-right corner of another view.
 * setTargetView adds it to the target's parent if that parent is a FrameLayout. Otherwise it wraps
 * the target in a new FrameLayout, placed at the same index and with the same layout params.
 * setBadgeCount sets the text and makes the badge visible only for positive counts.
 */
package com.lanmefen.pingkrproject.lanmefen.main.otherview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 红色的数字提示，盖在目标View的右上角
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        // These FrameLayout params, with right and top gravity, pin the badge to the corner once
        // it sits inside a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setMinWidth(dip2px(16));
        setPadding(dip2px(5), 0, dip2px(5), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(dip2px(9));
        setBackgroundDrawable(background);
        setVisibility(View.GONE);
    }

    /**
     * 把自己放到目标View上面：目标的父布局不是FrameLayout时，用一个FrameLayout包住目标
     */
    public void setTargetView(View target) {
        // Detaching first lets the badge move from one target to another; addView throws if the
        // view still has a parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A target that is not yet attached to a ViewGroup leaves the badge detached.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            // The target has to leave its parent before the container can adopt it. The container
            // takes over the target's slot and params, so the siblings keep their layout.
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
    }

    /**
     * 外边距，单位dp
     */
    public void setBadgeMargin(int leftDipMargin, int topDipMargin, int rightDipMargin, int bottomDipMargin) {
        // The cast relies on the FrameLayout params set in the constructor still being in place.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(dip2px(leftDipMargin), dip2px(topDipMargin), dip2px(rightDipMargin), dip2px(bottomDipMargin));
        setLayoutParams(params);
    }

    /**
     * 数字为0时隐藏
     */
    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Zero and negative counts both hide the badge, but the text is still updated.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private int dip2px(float dip) {
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
