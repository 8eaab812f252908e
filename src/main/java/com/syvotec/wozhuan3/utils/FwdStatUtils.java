/*
 * Counts forwarding events in settings-backed maps and reads those counts back. Each channel
 * method adds one to that channel's monthly counter; recordLogOnly skips this step. Each then
 * calls updateStats, which adds one to the shared day, month and year totals and hands the log to
 * StatsReporter. Keys come from the current time through shared date formatters, so each counter
 * belongs to the calendar day, month or year in which it was recorded. The getters read the same
 * maps and treat a missing key as zero, while setMonthFwdCount overwrites the current month total
 * directly.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.domain.SMSStat;
import com.syvotec.wozhuan3.storage.ForwardLogDao;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.storage.StatsReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FwdStatUtils {
    /**
     * The three formatters give eight-, six- and four-digit keys in the default time zone.
     * SimpleDateFormat keeps internal state, so in this class these shared instances are used only
     * inside the synchronized key methods.
     */
    static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
    static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

    /**
     * 记录网络转发统计。
     */
    public static void recordNetFwd(Context context, FwdLog log) {
        // Adds one to this channel's count for the current month. The shared totals and the report
        // follow in updateStats.
        SettingsStore.getInstance(context).addCount(context, "FWDBYNET_STAT_BY_MONTH", monthKey(), 1);
        updateStats(context, log);
    }

    /**
     * 记录 Email 转发统计。
     */
    public static void recordEmailFwd(Context context, FwdLog log) {
        SettingsStore.getInstance(context).addCount(context, "DB_FWD_EMAIL_STAT_BY_MONTH", monthKey(), 1);
        updateStats(context, log);
    }

    /**
     * 记录无转发类型的转发完成事件。
     */
    public static void recordLogOnly(Context context, FwdLog log) {
        // Skips every per-channel counter, so the event shows up only in the day, month and year
        // totals and in the report.
        updateStats(context, log);
    }

    /**
     * 记录 SMS 转发统计。
     */
    public static void recordSmsFwd(Context context, FwdLog log) {
        SettingsStore.getInstance(context).addCount(context, "DB_FWD_SMS_STAT_BY_MONTH", monthKey(), 1);
        updateStats(context, log);
    }

    /**
     * 累加当日、当月、当年的转发计数，并交给 StatsReporter 处理该日志。
     */
    private static void updateStats(Context context, FwdLog log) {
        // Increments one key in each of three maps. getDayFwdCount and getMonthFwdCount read the
        // first two back; the year map is not read in this class.
        SettingsStore.getInstance(context).addCount(context, "FWD_STAT_BY_DAY_MAP", dayKey(), 1);
        SettingsStore.getInstance(context).addCount(context, "FWD_STAT_BY_MONTH_MAP", monthKey(), 1);
        SettingsStore.getInstance(context).addCount(context, "FWD_STAT_BY_YEAR_MAP", yearKey(), 1);
        // Reporting comes last, after all three totals have been incremented.
        StatsReporter.getInstance().report(context, log);
    }

    /**
     * 记录 Web 转发统计。
     */
    public static void recordWebFwd(Context context, FwdLog log) {
        SettingsStore.getInstance(context).addCount(context, "DB_FWD_WEB_STAT_BY_MONTH", monthKey(), 1);
        updateStats(context, log);
    }

    /**
     * 记录 Webhook 转发统计。
     */
    public static void recordWebhookFwd(Context context, FwdLog log) {
        SettingsStore.getInstance(context).addCount(context, "DB_FWD_WEBHOOK_STAT_BY_MONTH", monthKey(), 1);
        updateStats(context, log);
    }

    /**
     * 记录 WeChat 转发统计。
     */
    public static void recordWxFwd(Context context, FwdLog log) {
        SettingsStore.getInstance(context).addCount(context, "DB_FWD_WX_STAT_BY_MONTH", monthKey(), 1);
        updateStats(context, log);
    }

    /**
     * 记录 WzBot 转发统计。
     */
    public static void recordWzBotFwd(Context context, FwdLog log) {
        SettingsStore.getInstance(context).addCount(context, "DB_FWD_WZBOT_STAT_BY_MONTH", monthKey(), 1);
        updateStats(context, log);
    }

    /**
     * Counts rows held by ForwardLogDao instead of reading the stat maps, so it can differ from
     * the day or month totals, for example after setMonthFwdCount.
     */
    public static int getFwdCount(Context context) {
        return ForwardLogDao.getInstance(context).countLogs(context);
    }

    /**
     * 获取当月转发短信数量
     *
     * @return 当月转发量
     */
    public static int getMonthFwdCount(Context context) {
        String monthCountStr = SettingsStore.getInstance(context).getMapValue(context, "FWD_STAT_BY_MONTH_MAP", monthKey());
        // A missing entry gives 0. A stored value that is not a decimal integer makes parseInt
        // throw NumberFormatException.
        return monthCountStr == null ? 0 : Integer.parseInt(monthCountStr);
    }

    /**
     * 获取当天转发短信数量
     *
     * @return 当天转发量
     */
    public static int getDayFwdCount(Context context) {
        String dayCountStr = SettingsStore.getInstance(context).getMapValue(context, "FWD_STAT_BY_DAY_MAP", dayKey());
        // Same rule as the month getter: an absent entry means 0, and a non-numeric value throws.
        return dayCountStr == null ? 0 : Integer.parseInt(dayCountStr);
    }

    /**
     * 统计 TimeUtil 给出的时间范围内收件箱中的短信数。
     */
    public static int getRecentFwdCount(Context context) {
        // The returned list needs at least two dates; the first and second are used as start and
        // end in milliseconds. The result counts inbox messages in that window, not forward logs
        // or stat map entries.
        List<Date> dates = TimeUtil.getCalendarFieldRange(11);

        return SmsUtils.countInboxSMS(context,
                dates.get(0).getTime(),
                dates.get(1).getTime());
    }

    /**
     * Synchronized on the class, so the shared, stateful formatters are never used by two threads
     * at once. Each call formats the current time.
     */
    public static synchronized String dayKey() {
        return dayFormat.format(new Date());
    }

    public static synchronized String monthKey() {
        return monthFormat.format(new Date());
    }

    public static synchronized String yearKey() {
        return yearFormat.format(new Date());
    }

    /**
     * Fills only the month figure of SMSStat, taken from the month total map.
     */
    public static SMSStat buildSmsStat(Context context) {
        int monthFwdCount = FwdStatUtils.getMonthFwdCount(context);
        SMSStat smsStat = new SMSStat();
        smsStat.setSmsFwdThisMonth(monthFwdCount);
        return smsStat;
    }

    /**
     * 将当月的转发计数设置为指定值。
     */
    public static void setMonthFwdCount(Context context, int value) {
        // Replaces the total instead of adding to it. The value is stored as a decimal string so
        // getMonthFwdCount can parse it back; for example, passing 0 resets the current month.
        SettingsStore.getInstance(context).putMapValue(context, "FWD_STAT_BY_MONTH_MAP", monthKey(), String.valueOf(value));
    }
}
