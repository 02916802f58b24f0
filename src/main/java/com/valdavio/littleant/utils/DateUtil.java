package com.valdavio.littleant.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期和时长的显示格式。
 */
public class DateUtil {

    /**
     * "今天", "昨天" or "yyyy-MM-dd", followed by " HH:mm" when hasTime is true. For example
     * "今天 09:05" or "2017-03-01 14:30". A null date gives "".
     */
    public static String formatPretty(Date date, boolean hasTime) {
        if (date == null) {
            return "";
        }
        String day;
        int daysAgo = daysBeforeToday(date);
        if (daysAgo == 0) {
            day = "今天";
        } else if (daysAgo == 1) {
            day = "昨天";
        } else {
            day = new SimpleDateFormat("yyyy-MM-dd").format(date);
        }
        if (hasTime) {
            return day + " " + new SimpleDateFormat("HH:mm").format(date);
        }
        return day;
    }

    /**
     * Short form without the year for conversation lists: "HH:mm" today, "昨天" yesterday,
     * otherwise "MM-dd". A null date gives "".
     */
    public static String formatPrettyNoHasYear(Date date) {
        if (date == null) {
            return "";
        }
        int daysAgo = daysBeforeToday(date);
        if (daysAgo == 0) {
            return new SimpleDateFormat("HH:mm").format(date);
        } else if (daysAgo == 1) {
            return "昨天";
        }
        return new SimpleDateFormat("MM-dd").format(date);
    }

    /**
     * The span between two times in milliseconds, in either order, as "mm:ss", or "HH:mm:ss" from
     * one hour on. For example 65000 and 0 give "01:05".
     */
    public static String getDiffTime(long time1, long time2) {
        return formatTime(Math.abs(time1 - time2));
    }

    /**
     * A duration in milliseconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatTime(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * A duration in milliseconds in words, leaving out leading zero units: "45秒", "2分5秒",
     * "1小时0分3秒".
     */
    public static String formatTimeNew(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return hours + "小时" + minutes + "分" + seconds + "秒";
        }
        if (minutes > 0) {
            return minutes + "分" + seconds + "秒";
        }
        return seconds + "秒";
    }

    /**
     * 0 for today, 1 for yesterday, by calendar day; negative for future days.
     */
    private static int daysBeforeToday(Date date) {
        Calendar today = Calendar.getInstance();
        clearTime(today);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        clearTime(day);
        long diff = today.getTimeInMillis() - day.getTimeInMillis();
        return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
