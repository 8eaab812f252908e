/*
 * Reads and writes the retry settings kept in the "RETRY_SETTINGS_MAP" map of SettingsStore
 * ("switch", "interval" in seconds, "checkMins") and uses them to drive retries of pending
 * forwards. startAll does nothing unless the switch is on; when it is, it calls the retry entry
 * points of the wx, email, web, Telebot/webhook and net-push forwarders in a fixed order.
 * scheduleAlarm either registers a custom job plus a repeating wakeup alarm aimed at
 * SMSRetryAlarmReceiver2, or cancels that alarm. saveSettings only stores values, so a new switch
 * or interval takes effect the next time scheduleAlarm runs.
 */
package com.syvotec.wozhuan3.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.SMSRetryAlarmReceiver2;
import com.syvotec.wozhuan3.storage.SettingsStore;

public class RetryScheduler {

    /**
     * Returns 0 when the key is missing or is not an integer (for example "abc"); a negative value
     * such as "-5" is returned unchanged.
     */
    public static int getCheckMins(Context context) {
        String retryCheckMinString = SettingsStore.getInstance(context).getMapValue(context, "RETRY_SETTINGS_MAP", "checkMins");
        if (retryCheckMinString == null) {
            return 0;
        }
        try {
            return Integer.parseInt(retryCheckMinString);
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Value is in seconds, since scheduleAlarm multiplies it by 1000. Empty, unparsable or
     * non-positive values fall back to 300; for example "0" gives 300 and "60" gives 60.
     */
    public static int getInterval(Context context) {
        String sint = SettingsStore.getInstance(context).getMapValue(context, "RETRY_SETTINGS_MAP", "interval");
        if (TextUtils.isEmpty(sint)) {
            return 300;
        }
        int i = 300;
        try {
            i = Integer.parseInt(sint);
            if (i <= 0) {
                i = 300;
            }
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Only the exact lowercase string "true" enables retries; saveSettings writes it through
     * String.valueOf, so "TRUE" or a missing key both count as off.
     */
    public static boolean isEnabled(Context context) {
        String s = SettingsStore.getInstance(context).getMapValue(context, "RETRY_SETTINGS_MAP", "switch");
        if (s != null && s.equals("true")) {
            return true;
        }
        return false;
    }


    /**
     * Returns before touching any forwarder when the switch is off, so no retry work starts for a
     * disabled setting.
     */
    public static void startAll(Context context) {
        if (!isEnabled(context)) {
            return;
        }
        resetTimers(context);
        startMonitor(context);
        enableSmsRetry(context);
        startCleanup(context);
        pushFwdByNet(context);
    }

    /**
     * The interval and checkMins strings are stored without checks; the getters above apply the
     * fallbacks when reading them back.
     */
    public static void saveSettings(Context context, boolean enabled, String interval, String checkMins) {
        SettingsStore.getInstance(context).putMapValue(context, "RETRY_SETTINGS_MAP", "switch", String.valueOf(enabled));
        SettingsStore.getInstance(context).putMapValue(context, "RETRY_SETTINGS_MAP", "interval", interval);
        SettingsStore.getInstance(context).putMapValue(context, "RETRY_SETTINGS_MAP", "checkMins", checkMins);
    }


    public static void scheduleAlarm(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, SMSRetryAlarmReceiver2.class);
            // Request code 0 and the same Intent are used on both branches, so the cancel below
            // matches the PendingIntent that an earlier call registered.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (RetryScheduler.isEnabled(context)) {
                try {
                    JobSchedulerUtils.scheduleCustomJob(context);
                    // First trigger is 10 seconds after now and the alarm then repeats every
                    // interval; with the default 300 the period is 300000 ms. Elapsed realtime
                    // keeps it independent of wall-clock changes.
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + 10 * 1000,
                            RetryScheduler.getInterval(context) * 1000,
                            pendingIntent);
                    DebugLog.logInfo("schedule LanrenRetryService ok.");
                } catch (Exception e) {
                    // A failure here is logged, and the outer catch swallows any other exception,
                    // so the caller never sees an error.
                    DebugLog.logError("", e);
                }
            } else {
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
        }
    }

    private static void startMonitor(Context context) {
        EmailForwarder.retryTodoEmails(context);
    }

    private static void pushFwdByNet(Context context) {
        FwdByNetPushUtils.retryTodoTasks(context);
    }

    private static void enableSmsRetry(Context context) {
        WebForwarder.retryTodos(context, true);
    }

    private static void resetTimers(Context context) {
        WxForwardManager.retryPendingRequests(context);
    }

    private static void startCleanup(Context context) {
        TelebotForwarder.retryPendingTasks(context);
        WebhookForwarder.retryPendingTasks(context);
    }

}
