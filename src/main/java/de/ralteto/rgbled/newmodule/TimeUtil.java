/*
 * Formats the current local time into the strings that the lamp commands use. Each method builds
 * its own SimpleDateFormat and Calendar on every call.
 */
package de.ralteto.rgbled.newmodule;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtil {
    /**
     * 获取当前时间
     *
     * @return "yyyy-M-d-H-m-s"
     */
    public static String getNowTimeStr() {
        // Fields carry no zero padding, so a single-digit month, day, hour, minute or second stays
        // one character wide.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d-H-m-s");
        Calendar calendar = Calendar.getInstance();
        String time = format.format(calendar.getTime());
        return time;
    }

    /**
     * @return "HHmmss" + 星期几（周日为0）
     */
    public static String getNowTimeNo_Str() {
        SimpleDateFormat format = new SimpleDateFormat("HHmmss");
        Calendar calendar = Calendar.getInstance();
        String time = format.format(calendar.getTime());

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0–6. A Monday
        // at 14:05:09 yields "1405091".
        int num = Integer.valueOf(String.format("%01d", calendar.get(Calendar.DAY_OF_WEEK))) - 1;
        return time + num;
    }

    public static String getNowTimeTest() {
        // Gives the same digits as getNowTimeNo_Str, without the weekday digit.
        SimpleDateFormat format = new SimpleDateFormat("HHmmss");
        Calendar calendar = Calendar.getInstance();
        String time = format.format(calendar.getTime());
        return time;
    }

    public static String getNowTimeTestReal() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        String time = format.format(calendar.getTime());
        return time;
    }
}
