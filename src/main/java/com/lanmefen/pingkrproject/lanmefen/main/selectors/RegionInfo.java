/*
 * One province, city or district row, with an id and a name; the name is the text shown on the
 * wheel picker.
 */
package com.lanmefen.pingkrproject.lanmefen.main.selectors;

import com.lanmefen.pingkrproject.lanmefen.main.selectors.model.IPickerViewData;

/**
 * 省、市或区县，地区库的一行
 */
public class RegionInfo implements IPickerViewData {
    private int id;
    private String name;

    public RegionInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    /**
     * 选择器上显示地区名
     */
    @Override
    public String getPickerViewText() {
        return name;
    }
}
