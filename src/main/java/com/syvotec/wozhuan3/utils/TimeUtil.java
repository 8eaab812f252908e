/*
 * Formats and parses dates in fixed patterns and decides whether a moment falls inside configured
 * time windows. The formatting helpers share static SimpleDateFormat instances, except the
 * yyyyMMdd pattern, which getThreadDateFormat serves from a ThreadLocal. Rule checks run from
 * isInRuleTimeRanges to matchesTimeRange, which calls matchesWeekDays and then isWithinHourRange,
 * logging each step through DebugLog; isInForwardTimeWindow does a simpler check against global
 * from and to settings.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.lanrensms.app.R;
import com.lanrensms.base.domain.TimeRange;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TimeUtil {
    /**
     * SimpleDateFormat keeps mutable parsing state, so a per-thread copy lets todayDate,
     * parseDateMillis and the other yyyyMMdd helpers run on several threads at once.
     */
    static final ThreadLocal<SimpleDateFormat> threadDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Nullable
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMdd");
        }
    };
    static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HHmm");
    static final SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    static final SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
    static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private static SimpleDateFormat compactMinuteFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
    private static SimpleDateFormat compactTimeFormat = new SimpleDateFormat("HHmmss");
    /**
     * Reads the same pattern as dateTimeFormat with the default locale given explicitly; the parse
     * helpers below fall back to the input text or -1 when the text does not fit it.
     */
    private static SimpleDateFormat localeDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Sets the time of day to 00:00:00.000.
     *
     * @param cal Calendar
     */
    private static void clearTimeOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Sets the time of day to 23:59:59.999.
     *
     * @param cal Calendar
     */
    private static void setEndOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" text into the compact yyyyMMddHHmmss form, so a time part of
     * 03:04:05 ends up as 030405; unparseable text is returned unchanged.
     */
    public static String localizeDateTime(Context context, String dateTimeStr) {
        try {
            Date d = localeDateTimeFormat.parse(dateTimeStr);
            return formatCompactDateTime(context, d.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTimeStr;
    }

    /**
     * Same parse, printed again with dateTimeFormat's pattern; unparseable text is returned
     * unchanged.
     */
    public static String reformatDateTime(String dateTimeStr) {
        try {
            Date d = localeDateTimeFormat.parse(dateTimeStr);
            return dateTimeFormat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTimeStr;
    }

    public static long parseLocaleDateTime(String dateTimeStr) {
        try {
            Date d = localeDateTimeFormat.parse(dateTimeStr);
            return d.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private static Calendar currentCalendar() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        return calendar;
    }

    public static String formatCompactDateTime(Context context, long dateInMillis) {
        Date dt = new Date(dateInMillis);
        return compactDateTimeFormat.format(dt);
    }

    public static String todayDate() {
        return getThreadDateFormat().format(new Date());
    }

    public static String currentHour() {
        return hourFormat.format(new Date());
    }

    public static String currentCompactMinute() {
        return compactMinuteFormat.format(new Date());
    }

    public static synchronized String currentMonth() {
        return monthFormat.format(new Date());
    }

    public static String currentDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        return format.format(System.currentTimeMillis());
    }

    /**
     * Spans the current period of the given field from its first value at 00:00:00.000 to its last
     * at 23:59:59.999; for Calendar.DAY_OF_MONTH that is the first and last day of this month. A
     * second fresh calendar is taken so the start settings do not carry into the end.
     */
    public static List<Date> getCalendarFieldRange(int calendarField) {
        Date fromDate;
        Date toDate;
        Calendar c = currentCalendar();
        c.set(calendarField, c.getActualMinimum(calendarField));
        clearTimeOfDay(c);
        fromDate = c.getTime();
        c = currentCalendar();
        c.set(calendarField, c.getActualMaximum(calendarField));
        setEndOfDay(c);
        toDate = c.getTime();
        List<Date> result = new ArrayList<>();
        result.add(fromDate);
        result.add(toDate);
        return result;
    }

    /**
     * DebugLog uses this for its timestamps.
     */
    public static String formatMillis(long millis) {
        return formatDateTimeMillis(null, millis);
    }

    public static String formatDateTimeMillis(Context context, long millis) {
        Date dt = new Date(millis);
        return (dateTimeFormat.format(dt));
    }

    /**
     * Works from whole seconds since the time: under 15 is just now, under 60 one minute, then
     * minutes, hours and days, each rounded down; e.g. 7,500,000 ms is 7500 s, at least 3600 and
     * under 86,400, so 2 hours. Times in the future give an empty string.
     */
    public static String describeTimeAgo(Context context, long timeInMillis) {
        String result = "";
        long diff = System.currentTimeMillis() - timeInMillis;
        if (diff >= 0) {
            long secs = (long) (Math.floor(diff * 1.0 / 1000));
            if (secs < 15) {
                return context.getString(R.string.time_justnow);
            } else if (secs < 60) {
                return context.getString(R.string.time_onemin);
            }
            int mins = (int) (Math.floor(secs / 60.0));
            if (secs < 60 * 60) {
                return mins + " " + context.getString(R.string.time_min);
            }
            int hours = (int) Math.floor(secs / 3600.0);
            if (secs < 3600 * 24) {
                return hours + " " + context.getString(R.string.time_hour);
            }
            int days = (int) Math.floor(secs / (3600 * 24.0));
            return days + " " + context.getString(R.string.time_day);
        }
        return result;
    }

    /**
     * Returns -1 for text not in yyyyMMdd form; otherwise the start of that day in the default
     * time zone.
     */
    public static long parseDateMillis(String dstr) {
        try {
            Date d = getThreadDateFormat().parse(dstr);
            return d.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }


    public static String describeRelativeTime(String dateStr) {
        try {
            Date d = localeDateTimeFormat.parse(dateStr);
            long now = System.currentTimeMillis();
            // With DAY_IN_MILLIS as the minimum resolution the text is given in whole days;
            // unparseable input is returned as is.
            return String.valueOf(DateUtils.getRelativeTimeSpanString(d.getTime(), now, DateUtils.DAY_IN_MILLIS));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * 指定天数之前的日期（yyyyMMdd）
     */
    public static String formatDaysAgo(Context context, int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls back across month and year boundaries as needed.
        calendar.add(Calendar.DATE, -1 * days);
        Date date = calendar.getTime();
        return getThreadDateFormat().format(date);
    }

    private static SimpleDateFormat getThreadDateFormat() {
        return threadDateFormat.get();
    }

    public static long parseDateTimeMillis(String dstr) {
        try {
            Date d = dateTimeFormat.parse(dstr);
            return d.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static String formatDateOnly(long millis) {
        Date dt = new Date(millis);
        return getThreadDateFormat().format(dt);
    }

    /**
     * Times are compared as HHMM integers, e.g. hour 8 and minute 5 give "8"+"05" = 805. Both ends
     * are inclusive, so 2200 to 600 accepts 2330, 2200 and 600 but not 1200.
     */
    private static boolean isWithinHourRange(long millis, int hourFrom, int minFrom, int hourTo, int minTo) {
        StringBuffer sb = new StringBuffer();
        sb.append(hourFrom);
        if (minFrom < 10) {
            sb.append("0" + minFrom);
        } else {
            sb.append(minFrom);
        }

        StringBuffer sb2 = new StringBuffer();
        sb2.append(hourTo);
        if (minTo < 10) {
            sb2.append("0" + minTo);
        } else {
            sb2.append(minTo);
        }
        String mfrhhss = hourMinuteFormat.format(new Date(millis));
        if (mfrhhss.startsWith("0")) {
            // "0230" will be "230"
            mfrhhss = mfrhhss.substring(1);
        }
        int tf = Integer.parseInt(sb.toString());
        int tt = Integer.parseInt(sb2.toString());
        int tm = Integer.parseInt(mfrhhss);
        if (tt >= tf) {
            if (tm >= tf && tm <= tt) {
                return true;
            } else return false;
        } else {
            // range wraps past midnight
            if ((tm >= tf && tm <= 2359) || (tm >= 0 && tm <= tt))
                return true;
            else return false;
        }
    }

    /**
     * The hour-and-minute check runs only when the weekday matches, and both results are written
     * to the debug log.
     */
    private static boolean matchesTimeRange(Context context, long millis, TimeRange timeRange) {
        // check week
        boolean result = matchesWeekDays(millis, timeRange.getWeekDays());
        DebugLog.logDebug(context, new Date() + " match " + TimeRange.toString(context, timeRange) + " week result:" + result);
        if (result) {
            // check hour min
            result = isWithinHourRange(millis, timeRange.getTimeFromHour(), timeRange.getTimeFromMin(), timeRange.getTimeToHour(), timeRange.getTimeToMin());
            DebugLog.logDebug(context, new Date() + " match " + TimeRange.toString(context, timeRange) + " hourmin result:" + result);
        }
        return result;
    }

    /**
     * Calendar.DAY_OF_WEEK runs Sunday=1 to Saturday=7, so subtracting 1 gives Monday=1 to
     * Saturday=6 and Sunday=0, which is matched against a setting of 7; settings thus number
     * Monday 1 to Sunday 7. A null or empty list matches no day.
     */
    private static boolean matchesWeekDays(long millis, List<Integer> weekDays) {
        if (weekDays != null && weekDays.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(millis));
            int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            for (Integer dayInSetting : weekDays) {
                if (day == 0) {
                    // sunday
                    if (dayInSetting == 7) {
                        return true;
                    }
                } else if (dayInSetting == day) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null rule or one without time-range JSON sets no limit and returns true; otherwise the
     * first matching range wins, and JSON that yields no ranges returns false.
     */
    public static boolean isInRuleTimeRanges(Context context, long millis, Rule rule) {
        if (rule == null)
            return true;
        boolean result = false;
        String trJson = rule.getTimeRangeJsonString();
        if (trJson == null || trJson.length() == 0) {
            return true;
        }
        List<TimeRange> timeRanges = JsonConverters.timeRangesFromJson(trJson);
        for (TimeRange timeRange : timeRanges) {
            if (matchesTimeRange(context, millis, timeRange)) {
                result = true;
                DebugLog.logDebug(context, millis + " in " + timeRange.toString());
                break;
            } else {
                DebugLog.logDebug(context, millis + " not in " + timeRange.toString());
            }
        }
        if (!result) {
            DebugLog.logDebug(context, millis + " not all timeranges of rule " + rule.getDescription());
        }
        return result;
    }

    /**
     * Expects epoch milliseconds as text; the day is compared as a yyyyMMdd string in the default
     * time zone, and null or unparseable text gives false.
     */
    public static boolean isTodayTimestamp(String smsDate) {
        if (smsDate == null) {
            return false;
        }
        try {
            long lsmsDate = Long.parseLong(smsDate);

            Date date = new Date(lsmsDate);
            String sdate = getThreadDateFormat().format(date);
            if (sdate.equals(TimeUtil.todayDate())) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断是否在转发短信的时间区域内
     */
    public static boolean isInForwardTimeWindow(Context ctx, MessageIn msg) {
        // Bounds are "HH:mm" text with the colon removed, e.g. "08:30" becomes 830, compared
        // inclusively with the message's HHmm such as 915. Unlike isWithinHourRange there is no
        // wrap past midnight, so a start after the end matches nothing. The forward-all setting, a
        // missing bound or text that fails to parse, such as one without a colon, all return true.
        String fwdtimeall = SettingsStore.getInstance(ctx).getValue(ctx, "fwd_time_all");
        if (fwdtimeall != null && Boolean.valueOf(fwdtimeall)) {
            return true;
        }
        String fwdTimeFrom = SettingsStore.getInstance(ctx).getValue(ctx, "fwd_time_from");
        String fwdTimeTo = SettingsStore.getInstance(ctx).getValue(ctx, "fwd_time_to");
        if (fwdTimeFrom == null || fwdTimeTo == null) {
            return true;
        }
        Date msgDt = new Date(msg.getRecvDate());
        String hhMMmsg = hourMinuteFormat.format(msgDt);

        try {
            int mfrHHmm = Integer.parseInt(hhMMmsg);
            String fwdTimeFromNoColon = fwdTimeFrom.substring(0, fwdTimeFrom.indexOf(":")) + fwdTimeFrom.substring(fwdTimeFrom.indexOf(":") + 1);
            int timeFrom = Integer.parseInt(fwdTimeFromNoColon);
            String fwdTimeToNoColon = fwdTimeTo.substring(0, fwdTimeTo.indexOf(":")) + fwdTimeTo.substring(fwdTimeTo.indexOf(":") + 1);
            int timeTo = Integer.parseInt(fwdTimeToNoColon);
            if (mfrHHmm >= timeFrom && mfrHHmm <= timeTo) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }
}
