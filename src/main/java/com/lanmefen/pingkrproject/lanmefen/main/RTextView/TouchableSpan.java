/*
 * A clickable span whose text and background colours follow a pressed flag. setPressed only stores
 * the flag, so whoever calls it must make the text redraw before updateDrawState applies the new
 * look.
 */
package com.lanmefen.pingkrproject.lanmefen.main.RTextView;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 可点击的文字，按下时换文字颜色和背景色，没有下划线
 */
public abstract class TouchableSpan extends ClickableSpan {

    private boolean mIsPressed;
    private int mNormalTextColor;
    private int mPressedTextColor;
    private int mPressedBackgroundColor;

    public TouchableSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mPressedBackgroundColor = pressedBackgroundColor;
    }

    public void setPressed(boolean isSelected) {
        mIsPressed = isSelected;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass sets the link colour and underline, and the lines below override both.
        super.updateDrawState(ds);
        ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
        // When the span is not pressed the background is fully transparent, so releasing it leaves
        // no highlight behind.
        ds.bgColor = mIsPressed ? mPressedBackgroundColor : 0x00000000;
        ds.setUnderlineText(false);
    }
}
