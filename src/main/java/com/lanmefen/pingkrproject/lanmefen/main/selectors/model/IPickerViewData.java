package com.lanmefen.pingkrproject.lanmefen.main.selectors.model;

/**
 * 选择器里显示的数据
 */
public interface IPickerViewData {
    /**
     * @return 滚轮上显示的文字
     */
    String getPickerViewText();
}
