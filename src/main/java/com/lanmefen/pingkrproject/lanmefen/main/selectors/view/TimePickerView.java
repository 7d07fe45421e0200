/*
 * Picks a year, month and day on the base picker's three wheels, each wheel index mapping to a
 * Calendar field. Year index 0 stands for 1900, and month index 0 is January, matching
 * Calendar.MONTH even though the wheel shows 1 to 12. Any change on the year or month wheel
 * rebuilds the day wheel for that month, and confirming turns the three indexes into a Date at the
 * start of that day.
 */
package com.lanmefen.pingkrproject.lanmefen.main.selectors.view;

import android.content.Context;

import com.lanmefen.pingkrproject.lanmefen.main.selectors.adapter.ArrayWheelAdapter;
import com.lanmefen.pingkrproject.lanmefen.main.selectors.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期选择器：年、月、日三个滚轮
 */
public class TimePickerView extends BasePickerView {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;
    private OnTimeSelectListener timeSelectListener;

    public enum Type {
        YEAR_MONTH_DAY
    }

    public TimePickerView(Context context, Type type) {
        super(context);
        wheel1.setAdapter(new ArrayWheelAdapter<Integer>(range(START_YEAR, END_YEAR)));
        wheel2.setAdapter(new ArrayWheelAdapter<Integer>(range(1, 12)));
        // 年或月变了，日的个数跟着变
        OnItemSelectedListener daysListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                setDays();
            }
        };
        wheel1.setOnItemSelectedListener(daysListener);
        wheel2.setOnItemSelectedListener(daysListener);
        setDays();
    }

    /**
     * 选中的日超出这个月的天数时，NumberPicker 把它停在月末
     */
    private void setDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() drops the current time fields so only the chosen year and month count; e.g.
        // month index 1 in a leap year gives getActualMaximum 29 and a day wheel of 1 to 29.
        calendar.set(START_YEAR + wheel1.getCurrentItem(), wheel2.getCurrentItem(), 1);
        wheel3.setAdapter(new ArrayWheelAdapter<Integer>(range(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))));
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Year and month go first because their listeners rebuild the day wheel, so the day index
        // is then set against that month's length.
        wheel1.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
        wheel2.setCurrentItem(calendar.get(Calendar.MONTH));
        wheel3.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    public void setCyclic(boolean cyclic) {
        wheel1.setCyclic(cyclic);
        wheel2.setCyclic(cyclic);
        wheel3.setCyclic(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    protected void onSubmit() {
        if (timeSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // Day index 0 is day 1, hence the +1; after clear() the Date is midnight in the
            // default time zone.
            calendar.set(START_YEAR + wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem() + 1);
            timeSelectListener.onTimeSelect(calendar.getTime());
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
