package com.lanmefen.pingkrproject.lanmefen.main.selectors.listener;

/**
 * 选中item监听器
 */
public interface OnItemSelectedListener {
    /**
     * 当item被选中时调用
     *
     * @param index the item index
     */
    void onItemSelected(int index);
}
