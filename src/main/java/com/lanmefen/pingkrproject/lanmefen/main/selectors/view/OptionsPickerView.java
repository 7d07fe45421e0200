/*
 * Shows up to three levels of options on the base picker's wheels and reports the three chosen
 * indexes on confirm. setPicker stores the lists, fills the wheels and selects the first items.
 * With linkage on, the listeners on wheel1 and wheel2 refill the next wheel from the stored lists
 * whenever the selection changes, whether by scrolling or by setCurrentItem. Until setPicker runs,
 * linkage stays false and the listeners never touch the lists.
 */
package com.lanmefen.pingkrproject.lanmefen.main.selectors.view;

import android.content.Context;

import com.lanmefen.pingkrproject.lanmefen.main.selectors.adapter.ArrayWheelAdapter;
import com.lanmefen.pingkrproject.lanmefen.main.selectors.listener.OnItemSelectedListener;

import java.util.ArrayList;

/**
 * 三级选择器，如省、市、区县；滚轮上的文字取自 IPickerViewData.getPickerViewText()
 */
public class OptionsPickerView<T> extends BasePickerView {
    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private ArrayList<ArrayList<ArrayList<T>>> options3Items;
    private boolean linkage;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
        // 联动时第一级换了，第二级换成它的子项并回到第一项；第二级同样带动第三级
        wheel1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (linkage) {
                    wheel2.setAdapter(new ArrayWheelAdapter<T>(options2Items.get(index)));
                    wheel2.setCurrentItem(0);
                }
            }
        });
        wheel2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (linkage) {
                    // The third level is chosen by the first wheel's current item and this index,
                    // e.g. wheel1 at 2 and wheel2 at 1 shows options3Items.get(2).get(1).
                    wheel3.setAdapter(new ArrayWheelAdapter<T>(options3Items.get(wheel1.getCurrentItem()).get(index)));
                    wheel3.setCurrentItem(0);
                }
            }
        });
    }

    /**
     * @param linkage true 时 options2Items.get(i) 是第一级第 i 项的子项，options3Items.get(i).get(j) 同理；
     *                false 时三个滚轮互不影响，各显示第一组
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linkage = linkage;
        wheel1.setAdapter(new ArrayWheelAdapter<T>(options1Items));
        // Needs options2Items and options3Items.get(0) to hold at least one list each; get(0)
        // throws on an empty outer list.
        wheel2.setAdapter(new ArrayWheelAdapter<T>(options2Items.get(0)));
        wheel3.setAdapter(new ArrayWheelAdapter<T>(options3Items.get(0).get(0)));
        setSelectOptions(0, 0, 0);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheel1.setCyclic(cyclic1);
        wheel2.setCyclic(cyclic2);
        wheel3.setCyclic(cyclic3);
    }

    /**
     * 设置默认选中的三级项目
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        // Order matters: each setCurrentItem notifies its listener, which under linkage resets the
        // next wheel to item 0, so setting wheel1 last would wipe the other two choices.
        wheel1.setCurrentItem(option1);
        wheel2.setCurrentItem(option2);
        wheel3.setCurrentItem(option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    protected void onSubmit() {
        if (optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem());
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
