package com.cn.melritia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Date and time text. Times are stored and exchanged as "yyyy-MM-dd HH:mm:ss" (the default kept in
 * MemberPrefs has this form), dates as "yyyy-MM-dd". A new SimpleDateFormat is made per call
 * because the class is not thread-safe.
 */
public class DateUtil {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final Random random = new Random();

    /** 当前时间，如 "2017-01-01 10:10:10" */
    public static String getCurrentTime() {
        return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(new Date());
    }

    /** 当前日期，如 "2017-01-01" */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(new Date());
    }

    /**
     * Whole days from the date of start to the date of end. Only the leading "yyyy-MM-dd" of each
     * text is read, so a time after it is ignored: "2017-01-01 23:00:00" to "2017-01-02" is 1.
     * Negative when end is earlier; 0 when either text is not a date.
     */
    public static int daysBetween(String start, String end) {
        // Both dates are read as UTC midnights, so the difference is an exact number of days.
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long startMillis = format.parse(start).getTime();
            long endMillis = format.parse(end).getTime();
            return (int) ((endMillis - startMillis) / DAY_MILLIS);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The date part of a date or time text as "yyyy-MM-dd", e.g. "1997-10-01 00:00:00" gives
     * "1997-10-01". Text that is not a date is returned unchanged.
     */
    public static String formatDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
        try {
            return format.format(format.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" text, 0 when the text is not such a time.
     */
    public static long parseTime(String time) {
        try {
            return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A point in time (milliseconds) as "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" text as "yyyy-MM-dd HH:mm". Text that is not such a time is
     * returned unchanged.
     */
    public static String formatTime(String time) {
        try {
            Date date = new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(time);
            return formatTime(date.getTime());
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * A remaining validity in seconds as days, hours and minutes, e.g. 93900 gives "1天2小时5分".
     * Leading zero units are left out: 300 gives "5分".
     */
    public static String formatRemainingTime(long seconds) {
        long days = seconds / (24 * 3600);
        long hours = seconds % (24 * 3600) / 3600;
        long minutes = seconds % 3600 / 60;
        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            builder.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            builder.append(hours).append("小时");
        }
        builder.append(minutes).append("分");
        return builder.toString();
    }

    /**
     * A countdown in seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". Hours are not wrapped at
     * 24.
     */
    public static String formatTimeDifference(long seconds) {
        return String.format(Locale.CHINA, "%02d:%02d:%02d",
                seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * An id for a message made on this device: the current time to the millisecond followed by
     * four random digits, e.g. "201701011010100004321".
     */
    public static String createMsgId() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        return time + String.format(Locale.CHINA, "%04d", random.nextInt(10000));
    }
}
