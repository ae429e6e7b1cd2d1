/*
 * Formats and parses dates through a new SimpleDateFormat on each call, so no formatter instance
 * is shared between threads. Every pattern uses Locale.CHINA and the device's default time zone.
 * Parse failures and null text give null, or 0 where milliseconds are returned.
 */
package com.jalvera.lib.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式化与解析，格式不符时解析结果为0或null
 */
public class DateUtil {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    private static String format(String pattern, long millis) {
        // Locale.CHINA fixes the symbols, while the time zone stays the device default, so the
        // same millis can format differently on other devices.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static Date parse(String pattern, String text) {
        try {
            // Parsing is lenient and reads only from the start of the text, so a month of 13 rolls
            // into the next year and trailing text after the pattern is ignored.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    private static long parseMillis(String pattern, String text) {
        Date date = parse(pattern, text);
        return date == null ? 0 : date.getTime();
    }

    // 提醒时间 "HH:mm"
    public static String formatTime(long millis) {
        return format("HH:mm", millis);
    }

    // "HH:mm" 在今天的时间戳
    public static long parseTimeOfDay(String time) {
        // The parse lands on the epoch day. Only its hour and minute are copied onto the current
        // date, so "07:30" gives today at 07:30:00.000.
        Date date = parse("HH:mm", time);
        if (date == null) return 0;
        Calendar hm = Calendar.getInstance();
        hm.setTime(date);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, hm.get(Calendar.HOUR_OF_DAY));
        today.set(Calendar.MINUTE, hm.get(Calendar.MINUTE));
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    public static String formatHourMinuteChinese(long millis) {
        return format("HH时mm分", millis);
    }

    public static String formatDateTimeMinute(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    public static String formatDateTime(long millis) {
        return format(DATE_TIME, millis);
    }

    public static long parseDateTime(String text) {
        return parseMillis(DATE_TIME, text);
    }

    public static long parseDateTimeSeconds(String text) {
        // Returns milliseconds, exactly as parseDateTime does.
        return parseDateTime(text);
    }

    public static Date parseDateTimeToDate(String text) {
        return parse(DATE_TIME, text);
    }

    public static String formatDateOnly(long millis) {
        // Same output as formatDate.
        return formatDate(millis);
    }

    public static String formatDate(long millis) {
        return format(DATE, millis);
    }

    public static Date parseDateToDate(String text) {
        return parse(DATE, text);
    }

    // "yyyy-MM-dd" 加减天数，格式不符时为null
    public static String addDays(String text, int days) {
        Date date = parse(DATE, text);
        if (date == null) return null;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.add rolls over months and years, so the last day of a month plus 1 gives the
        // first day of the next; negative days go backwards.
        c.add(Calendar.DAY_OF_MONTH, days);
        return formatDate(c.getTimeInMillis());
    }

    public static String formatMonthDay(long millis) {
        return format("MM-dd", millis);
    }

    public static String formatChineseDate(long millis) {
        return format("yyyy年MM月dd日", millis);
    }

    // 文件名用的紧凑时间
    public static String formatCompact(long millis) {
        // Digits only, in year-to-second order, so names sort by time.
        return format("yyyyMMddHHmmss", millis);
    }

    public static String formatYearShort(long millis) {
        return format("yy", millis);
    }

    public static String formatMonth(long millis) {
        return format("MM", millis);
    }

    public static String formatDay(long millis) {
        return format("dd", millis);
    }

    public static String formatHour(long millis) {
        return format("HH", millis);
    }

    public static String formatMinute(long millis) {
        return format("mm", millis);
    }

    public static String formatSecond(long millis) {
        return format("ss", millis);
    }
}
