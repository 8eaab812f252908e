package com.lanrensms.base.domain;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A weekly time window of a rule: the week days (1 = Monday ... 7 = Sunday) and a from/to time of
 * day. A "to" time before the "from" time wraps past midnight. Stored as JSON (Gson) in a list.
 */
public class TimeRange {

    private static final Type LIST_TYPE = new TypeToken<ArrayList<TimeRange>>() {
    }.getType();

    private List<Integer> weekDays;
    private int timeFromHour;
    private int timeFromMin;
    private int timeToHour;
    private int timeToMin;

    public TimeRange() {
    }

    public List<Integer> getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(List<Integer> weekDays) {
        this.weekDays = weekDays;
    }

    public int getTimeFromHour() {
        return timeFromHour;
    }

    public void setTimeFromHour(int timeFromHour) {
        this.timeFromHour = timeFromHour;
    }

    public int getTimeFromMin() {
        return timeFromMin;
    }

    public void setTimeFromMin(int timeFromMin) {
        this.timeFromMin = timeFromMin;
    }

    public int getTimeToHour() {
        return timeToHour;
    }

    public void setTimeToHour(int timeToHour) {
        this.timeToHour = timeToHour;
    }

    public int getTimeToMin() {
        return timeToMin;
    }

    public void setTimeToMin(int timeToMin) {
        this.timeToMin = timeToMin;
    }

    /** Short name of a week day in the setting's numbering (1 = Monday ... 7 = Sunday). */
    public static String weekDayName(Context context, int weekDay) {
        Locale locale = Locale.getDefault();
        if (context != null) {
            locale = context.getResources().getConfiguration().locale;
        }
        String[] names = new DateFormatSymbols(locale).getShortWeekdays();
        // Calendar numbers Sunday as 1 and Saturday as 7.
        int calendarDay = weekDay == 7 ? Calendar.SUNDAY : weekDay + 1;
        if (calendarDay < Calendar.SUNDAY || calendarDay > Calendar.SATURDAY) {
            return String.valueOf(weekDay);
        }
        return names[calendarDay];
    }

    /** "Mon,Tue 06:00-19:00" in the context's language. */
    public static String toString(Context context, TimeRange timeRange) {
        if (timeRange == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        List<Integer> days = timeRange.getWeekDays();
        if (days != null) {
            for (int i = 0; i < days.size(); i++) {
                Integer day = days.get(i);
                if (day == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(weekDayName(context, day));
            }
        }
        if (sb.length() > 0) {
            sb.append(' ');
        }
        sb.append(timeRange.getTimeText());
        return sb.toString();
    }

    /** The descriptions of the ranges of a JSON list, one a line. */
    public static String toDesc(Context context, String json) {
        if (json == null || json.trim().length() == 0) {
            return "";
        }
        List<TimeRange> ranges;
        try {
            ranges = new Gson().fromJson(json, LIST_TYPE);
        } catch (RuntimeException e) {
            return "";
        }
        if (ranges == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (TimeRange range : ranges) {
            if (range == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(toString(context, range));
        }
        return sb.toString();
    }

    /** "06:00-19:00". */
    private String getTimeText() {
        return String.format(Locale.US, "%02d:%02d-%02d:%02d", timeFromHour, timeFromMin, timeToHour, timeToMin);
    }

    @Override
    public String toString() {
        return "TimeRange{weekDays=" + weekDays + ", " + getTimeText() + "}";
    }
}
