/*
 * Static helpers that parse date strings into Date objects, format Dates and epoch timestamps with
 * the pattern constants below, compare Dates, and turn an elapsed time into a friendly relative
 * label. Parsing and formatting build a new SimpleDateFormat with Locale.CHINESE on each call,
 * except timeStamp2Date and millisecondStampDate, which use the default locale. Parse failures are
 * logged through LogUtil and yield null, an empty string or 0 instead of an exception.
 */
package com.bradalin.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.soldavex.iotc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具处理类
 */
public class DateUtil {
    private static final String TAG = "DateUtil";

    public static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";
    public static final String YMDHM = "yyyy-MM-dd HH:mm";
    public static final String YMDHM2 = "yyyy.MM.dd HH:mm";
    public static final String YMD2 = "yyyy/MM/dd HH:mm";
    public static final String YMD = "yyyy-MM-dd";
    public static final String YMD1 = "yyyy/MM/dd";
    public static final String MD2 = "MM-dd";
    public static final String MD3 = "MM月dd日";
    public static final String MD4 = "yyyy/MM";
    public static final String MD5 = "yyyyMM";
    public static final String MD6 = "yyyy-MM";
    public static final String MDHM = "MM-dd HH:mm";
    public static final String HMS = "HH:mm:ss";

    /**
     * 获取给定的时间(格式：yyyy-MM-dd HH:mm:ss)
     */
    public static Date getDate(String dateString, String pattern) {
        // Null or empty input returns null before any parsing, and an empty pattern falls back to
        // YMDHMS.
        if (TextUtils.isEmpty(dateString))
            return null;
        if (TextUtils.isEmpty(pattern))
            pattern = YMDHMS;
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINESE);
            date = format.parse(dateString);
        } catch (ParseException e) {
            LogUtil.e(TAG, e.toString());
        }
        // Still null when parse threw ParseException.
        return date;
    }

    /**
     * 获取给定的时间(格式：yyyy-MM-dd HH:mm:ss)
     */
    public static Date getDate(String dateString) {
        return getDate(dateString, YMDHMS);
    }

    public static String getFormatYMD(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(YMD, Locale.CHINESE);
        return sdf.format(new Date(time));
    }

    public static String getFormatYMD(long time, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINESE);
        return sdf.format(new Date(time));
    }

    public static String getFormatSDate(long time, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINESE);
        // time is in seconds, so multiplying by 1000 gives milliseconds, e.g. 1500 becomes 1500000
        // ms.
        return sdf.format(new Date(time * 1000));
    }

    public static String getDateStr(String dateString, String pattern) {
        dateString = StrUtil.nullToStr(dateString);
        if (dateString.equals(""))
            return "";
        if (pattern == null)
            pattern = YMDHMS;
        String dateStr = "";
        // The input is always parsed as YMDHMS and pattern only controls the output, so a string
        // without seconds fails to parse and an empty string is returned.
        SimpleDateFormat format = new SimpleDateFormat(YMDHMS, Locale.CHINESE);
        try {
            Date date = format.parse(dateString);
            format = new SimpleDateFormat(pattern, Locale.CHINESE);
            dateStr = format.format(date);
        } catch (ParseException e) {
            LogUtil.e(TAG, e.toString());
        }
        return dateStr;
    }

    public static String getDateStr(String dateString, String pattern,
                                    String patternt) {
        dateString = StrUtil.nullToStr(dateString);
        if (dateString.equals(""))
            return "";
        if (pattern == null)
            pattern = YMDHMS;
        String dateStr = "";
        // Here pattern is the input format and patternt the output format; only pattern gets a
        // default when null.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINESE);
        try {
            Date date = format.parse(dateString);
            format = new SimpleDateFormat(patternt, Locale.CHINESE);
            dateStr = format.format(date);
        } catch (ParseException e) {
            LogUtil.e(TAG, e.toString());
        }
        return dateStr;
    }

    /**
     * 格式化时间
     */
    public static String getDateStr(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINESE);
        String dateStr = format.format(date);
        return dateStr;
    }

    public static long dateStrToTime(String dateString, String pattern) {
        Date date = getDate(dateString, pattern);
        // Whole seconds since the epoch with milliseconds dropped, or 0 when the string is empty
        // or does not parse.
        return date != null ? (date.getTime() / 1000) : 0;
    }

    /** date1比date2是否在后 */
    public static boolean dateAfterDate1(Date date1, Date date2) {
        return date1.getTime() > date2.getTime();
    }

    public static boolean dateAfterDate3(Date date1, Date date2) {
        // Unlike dateAfterDate1, equal times also count as true.
        return date1.getTime() >= date2.getTime();
    }

    /**
     * 获得友好的时间显示
     */
    public static String getShortTime(Context ctx, long start) {
        // Elapsed whole minutes since start, which is in milliseconds. Under 1 gives "just now",
        // under 60 gives minutes, and under 1440 gives whole hours (e.g. 135 minutes shows 2);
        // anything longer shows a calendar date. A start in the future gives negative minutes and
        // so "just now".
        long currentTime = (System.currentTimeMillis() - start) / (60 * 1000);
        if (currentTime < 1) {
            return ctx.getResources().getString(R.string.str_just_now);
        } else if (currentTime < 60) {
            return String.format(ctx.getResources().getString(R.string.str_x_minutes_ago), currentTime);
        } else if (currentTime < 24 * 60) {
            long hours = currentTime / 60;
            return String.format(ctx.getResources().getString(R.string.str_x_hours_ago), hours);
        } else {// 如果现在的时间和发布时间是同一年 则显示 月 日， 否则显示年 月 日
            Calendar current = Calendar.getInstance();
            current.setTime(new Date());
            int currentyear = current.get(Calendar.YEAR);

            Calendar target = Calendar.getInstance();
            target.setTimeInMillis(start);
            int targetyear = target.get(Calendar.YEAR);

            if (current.get(Calendar.YEAR) != target.get(Calendar.YEAR)) {
                // Calendar.MONTH is zero-based, hence the +1; the year is shown only when it
                // differs from the current year.
                return String.format(ctx.getResources().getString(R.string.str_x_year_x_month_x_day),
                        target.get(Calendar.YEAR), target.get(Calendar.MONTH) + 1, target.get(Calendar.DATE));
            }
            return String.format(ctx.getResources().getString(R.string.str_x_month_x_day),
                    target.get(Calendar.MONTH) + 1, target.get(Calendar.DATE));
        }
    }


    /**
     * 将时间戳转为字符串
     */
    public static String timeStamp2Date(String cc_time, String format) {
        // The literal string "null" is treated like a missing value.
        if (cc_time == null || cc_time.isEmpty() || cc_time.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy/MM/dd HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns a seconds string into milliseconds, e.g. "1500" gives 1500000. A
        // non-numeric string makes Long.valueOf throw NumberFormatException, which is not caught
        // here.
        Long lcc_time = Long.valueOf(cc_time + "000");
        return sdf.format(new Date(lcc_time));
    }

    /**
     * 将「毫秒」时间戳转为字符串
     */
    public static String millisecondStampDate(String cc_time, String format) {
        if (cc_time == null || cc_time.isEmpty() || cc_time.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy/MM/dd HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // The input is already in milliseconds, so it is parsed as it stands.
        Long lcc_time = Long.valueOf(cc_time);
        return sdf.format(new Date(lcc_time));
    }
}
