/*
 * Keeps RadioGroup's single-choice checking, but when singleColumn is false it arranges the
 * children as a grid instead of a line. Each visible child gets an equal column width, and all
 * rows share one height. That height is either fixed by setColumnHeight or taken from the tallest
 * child. When singleColumn is true, both measure and layout are left to RadioGroup.
 */
package com.lanmefen.pingkrproject.lanmefen.main.otherview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 多列的RadioGroup：子RadioButton按列数排成表格，仍然只能选中一个
 */
public class MyRadioGroup extends RadioGroup {

    private boolean singleColumn = true;
    private int columnNumber = 1;
    private int columnHeight;

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true：和普通RadioGroup一样排列
     */
    public void setSingleColumn(boolean singleColumn) {
        this.singleColumn = singleColumn;
        requestLayout();
    }

    public void setColumnNumber(int columnNumber) {
        // The value is kept at 1 or more, so the width and row divisions never divide by zero.
        this.columnNumber = Math.max(1, columnNumber);
        requestLayout();
    }

    /**
     * 每一行的高度，单位px
     */
    public void setColumnHeight(int columnHeight) {
        this.columnHeight = columnHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (singleColumn) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division leaves any remainder unused on the right; for example, 1000 px across 3
        // columns gives 333 px cells.
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / columnNumber;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth), MeasureSpec.EXACTLY);
        int rowHeight = columnHeight;
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A positive height forces every child to exactly that height; a height of zero or
            // less measures children freely and uses the tallest one.
            if (columnHeight > 0) {
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(columnHeight, MeasureSpec.EXACTLY));
            } else {
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            visible++;
        }
        // Gone children take no cell; for example, 7 visible children in 3 columns give 3 rows.
        int rows = (visible + columnNumber - 1) / columnNumber;
        int height = rows * rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (singleColumn) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / columnNumber;
        int rowHeight = columnHeight;
        // Without a fixed height, the row height is worked out again from the children's measured
        // heights.
        if (rowHeight <= 0) {
            for (int i = 0; i < getChildCount(); i++) {
                rowHeight = Math.max(rowHeight, getChildAt(i).getMeasuredHeight());
            }
        }
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // index counts only visible children, so a gone child leaves no gap in the grid.
            int left = getPaddingLeft() + (index % columnNumber) * cellWidth;
            int top = getPaddingTop() + (index / columnNumber) * rowHeight;
            // Each child sits at the top-left of its cell at its measured size, whose width is the
            // cell width set in onMeasure.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            index++;
        }
    }
}
