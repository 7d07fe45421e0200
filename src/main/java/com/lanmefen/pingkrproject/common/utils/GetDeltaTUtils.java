/*
 * Turns a timestamp string into a relative label by comparing it with the current time. The labels
 * are, in order: under a minute, minutes, hours since today's midnight, yesterday with the time,
 * month and day within this year, and otherwise the full date.
 */
package com.lanmefen.pingkrproject.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 格式化显示时间(如x分钟前，x小时前等)
 */
public class GetDeltaTUtils {

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;

    /**
     * @param time    时间字符串，日期和时间之间可以是空格或者'T'，可以带秒
     * @param pattern 时间格式，如"yyyy-MM-dd HH:mm"
     * @return 显示用的时间，解析不了时原样返回
     */
    public static String formatDisplayTime(String time, String pattern) {
        Date date;
        try {
            // Replacing 'T' with a space lets ISO-style strings parse with a space pattern. A null
            // time throws here and is caught, so null is returned as it came in.
            date = new SimpleDateFormat(pattern, Locale.CHINA).parse(time.replace('T', ' '));
        } catch (Exception e) {
            return time;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        long delta = now.getTimeInMillis() - then.getTimeInMillis();

        // A time in the future gives a negative delta, so it also shows 刚刚.
        if (delta < ONE_MINUTE) {
            return "刚刚";
        }
        if (delta < ONE_HOUR) {
            return delta / ONE_MINUTE + "分钟前";
        }
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Hours are shown only for times since today's midnight. For example, 23:30 yesterday seen
        // at 01:00 is 90 minutes old but falls through to the yesterday label.
        if (!then.before(today)) {
            return delta / ONE_HOUR + "小时前";
        }
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (!then.before(today)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
