/*
 * Tracks which TouchableSpan a finger lands on, marks that span pressed and selects its text, and
 * drops it if the finger slides off. On release or cancel, the span is unmarked, and if it was
 * still held the event goes to LinkMovementMethod so a release fires its click. The selection is
 * then removed. mPressedSpan carries the span across the events of one gesture.
 */
package com.lanmefen.pingkrproject.lanmefen.main.RTextView;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 按住TouchableSpan时显示按下的样式，抬起时清除
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    /**
     * Holds the span touched at ACTION_DOWN; it is null once the finger leaves that span or the
     * gesture ends.
     */
    private TouchableSpan mPressedSpan;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = getPressedSpan(textView, spannable, event);
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(true);
                Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan),
                        spannable.getSpanEnd(mPressedSpan));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            TouchableSpan touchedSpan = getPressedSpan(textView, spannable, event);
            // Once the span is cleared, moving back onto it does not press it again, so the
            // release produces no click.
            if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                mPressedSpan.setPressed(false);
                mPressedSpan = null;
                Selection.removeSelection(spannable);
            }
        } else {
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(false);
                // 抬起时由LinkMovementMethod响应点击
                super.onTouchEvent(textView, spannable, event);
            }
            mPressedSpan = null;
            Selection.removeSelection(spannable);
        }
        // Returning true consumes every event, so this method receives the whole gesture.
        return true;
    }

    private TouchableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
        // Converts view-relative touch coordinates to text-layout coordinates by removing padding
        // and adding scroll.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        Layout layout = textView.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        // The offset is the character position nearest x on that line, so a touch past the end of
        // a line can still hit a span that ends there.
        int off = layout.getOffsetForHorizontal(line, x);
        TouchableSpan[] spans = spannable.getSpans(off, off, TouchableSpan.class);
        // When spans overlap, the first one returned is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
