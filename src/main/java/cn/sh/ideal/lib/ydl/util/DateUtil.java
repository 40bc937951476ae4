/*
 * Formats the current time with a pattern and gives the device zone's offset from UTC in whole
 * hours.
 */
package cn.sh.ideal.lib.ydl.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * 当前时间按 pattern 格式化
     */
    public static String getStringDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * 当前时区相对 UTC 的小时数（含夏令时），如东八区为 8
     */
    public static int getZoneOffset() {
        // Integer division drops the remainder: a +5:30 zone (19800000 ms) gives 5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }
}
