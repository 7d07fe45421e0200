/*
 * Places label TextViews from left to right and wraps to a new row when the next label would pass
 * the right edge. A tap toggles a label's selected state, which switches its text colour and
 * rounded background through state lists. Once five labels are selected, tapping another
 * unselected label only calls moreAlertClick on the listener. onMeasure and onLayout use the same
 * wrap rule, so the measured height matches where the labels are placed.
 */
package com.lanmefen.pingkrproject.lanmefen.main.otherview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 自动换行的标签布局，点击标签选中/取消，最多选中5个
 */
public class LineBreakLayout extends ViewGroup {

    private static final int MAX_SELECT = 5;
    /**
     * Green is used for the fill and stroke of selected labels; NORMAL_COLOR is the grey text and
     * border of unselected labels.
     */
    private static final int SELECTED_COLOR = Color.rgb(67, 191, 87);
    private static final int NORMAL_COLOR = Color.rgb(102, 102, 102);

    private int horizontalSpace;
    private int verticalSpace;
    /**
     * This listener may stay null; taps still toggle selection without it.
     */
    private OnItemViewClickLisenter onItemViewClickListener;

    public interface OnItemViewClickLisenter {
        /**
         * 点击了一个标签
         */
        void onItemViewClick(View view);

        /**
         * 已经选中了5个，还要再选
         */
        void moreAlertClick();
    }

    public LineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalSpace = dip2px(8);
        verticalSpace = dip2px(8);
    }

    public void setOnItemViewClickListener(OnItemViewClickLisenter listener) {
        onItemViewClickListener = listener;
    }

    /**
     * @param lables 标签文字
     * @param add    true：加在已有标签后面；false：替换已有标签
     */
    public void setLables(List<String> lables, boolean add) {
        if (!add) {
            removeAllViews();
        }
        // Selection lives only in each view's selected state, so replacing the labels with add set
        // to false also drops every selection.
        for (String lable : lables) {
            addView(createLableView(lable));
        }
    }

    private TextView createLableView(String lable) {
        final TextView textView = new TextView(getContext());
        textView.setText(lable);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setPadding(dip2px(10), dip2px(4), dip2px(10), dip2px(4));
        // The selected state comes first because a ColorStateList uses the first entry that
        // matches, and the empty state set matches every state.
        textView.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.WHITE, NORMAL_COLOR}));
        StateListDrawable background = new StateListDrawable();
        // The same ordering rule applies here: the empty state set is added last so it acts as the
        // fallback.
        background.addState(new int[]{android.R.attr.state_selected}, createBackground(SELECTED_COLOR, SELECTED_COLOR));
        background.addState(new int[]{}, createBackground(Color.WHITE, NORMAL_COLOR));
        textView.setBackgroundDrawable(background);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting is always allowed; only a sixth selection is blocked.
                if (!v.isSelected() && getSelectedCount() >= MAX_SELECT) {
                    if (onItemViewClickListener != null) {
                        onItemViewClickListener.moreAlertClick();
                    }
                    return;
                }
                // The listener is called after the toggle, so it can read the new state from
                // v.isSelected().
                v.setSelected(!v.isSelected());
                if (onItemViewClickListener != null) {
                    onItemViewClickListener.onItemViewClick(v);
                }
            }
        });
        return textView;
    }

    private GradientDrawable createBackground(int fillColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(dip2px(1), strokeColor);
        drawable.setCornerRadius(dip2px(12));
        return drawable;
    }

    /**
     * Scans every child on each tap, so the cost grows with the number of labels.
     */
    private int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        boolean unlimited = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxLineWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild subtracts this layout's padding, so each label measures its text within
            // the remaining width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The first item on a row never wraps, so a label wider than the line still gets a row
            // of its own. With an unspecified width, every label stays on one row.
            if (lineWidth > 0 && !unlimited && lineWidth + horizontalSpace + childWidth > maxLineWidth) {
                totalHeight += lineHeight + verticalSpace;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Spacing is added only between items; for example, labels 60 px and 80 px wide with 8
            // px spacing make a 148 px line.
            lineWidth += (lineWidth > 0 ? horizontalSpace : 0) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        totalHeight += lineHeight + getPaddingTop() + getPaddingBottom();
        // The widest row is reported only when the width is unconstrained; otherwise the layout
        // takes the full width it was given.
        int width = unlimited ? usedWidth + getPaddingLeft() + getPaddingRight() : widthSize;
        setMeasuredDimension(width, resolveSize(totalHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Uses the same rule as onMeasure, but checks against the right edge taken from this
            // layout's actual bounds.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight + verticalSpace;
                lineHeight = 0;
            }
            child.layout(left, top, left + childWidth, top + childHeight);
            left += childWidth + horizontalSpace;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    private int dip2px(float dip) {
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
