package com.lanmefen.pingkrproject.lanmefen.main.selectors.adapter;

/**
 * picker adapter
 */
public interface WheelAdapter<T> {
    /**
     * 获取指定的item via T
     *
     * @param index the item index
     * @return the item or null
     */
    T getItem(int index);

    /**
     * 获取数量
     *
     * @return the items count
     */
    int getItemsCount();

    /**
     * 获取项目的索引
     *
     * @param o the item
     * @return the index of the given item or -1
     */
    int indexOf(T o);
}
