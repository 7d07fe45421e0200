/*
 * Wraps NumberPicker as an index-based wheel: setAdapter turns an adapter's items into the
 * displayed strings and makes the value range 0 to count - 1, so a value is always an item index.
 * Both user scrolls and setCurrentItem report the new index to one OnItemSelectedListener.
 */
package com.lanmefen.pingkrproject.lanmefen.main.selectors.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.lanmefen.pingkrproject.lanmefen.main.selectors.adapter.WheelAdapter;
import com.lanmefen.pingkrproject.lanmefen.main.selectors.listener.OnItemSelectedListener;
import com.lanmefen.pingkrproject.lanmefen.main.selectors.model.IPickerViewData;

/**
 * 滚轮：系统的 NumberPicker，显示 WheelAdapter 的各项，选中项变化时通知 OnItemSelectedListener
 */
public class WheelView extends NumberPicker implements NumberPicker.OnValueChangeListener {
    private OnItemSelectedListener onItemSelectedListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 只能滚动选择，不弹出键盘输入
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(this);
    }

    public void setAdapter(WheelAdapter adapter) {
        String[] texts = new String[adapter.getItemsCount()];
        for (int i = 0; i < texts.length; i++) {
            Object item = adapter.getItem(i);
            // IPickerViewData items show their picker text; anything else shows String.valueOf, so
            // an Integer 5 shows as "5".
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        if (texts.length == 0) {
            // An empty adapter still gets one blank entry, since the range 0 to -1 would be
            // invalid.
            texts = new String[]{""};
        }
        // 先清空旧文字，否则新的最大值可能超出旧数组
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public int getCurrentItem() {
        return getValue();
    }

    /**
     * 和手动滚动一样通知监听器
     */
    public void setCurrentItem(int index) {
        setValue(index);
        // Reports getValue rather than index, so listeners see the value NumberPicker settled on
        // after bounding it to the range.
        onItemSelected(getValue());
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        onItemSelected(newVal);
    }

    private void onItemSelected(int index) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(index);
        }
    }
}
