package com.syvotec.wozhuan3.utils;

import android.content.Context;

/**
 * Sets up the periodic work of the app: the repeating retry alarm (with its job) from the retry
 * settings, and the periodic jobs of LanrenJobService. Each part is tried on its own.
 */
public final class AlarmScheduler {

    private AlarmScheduler() {
    }

    public static void scheduleAlarms(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            JobSchedulerUtils.scheduleAllJobs(appContext);
        } catch (Exception e) {
            DebugLog.logError("schedule jobs failed", e);
        }
        try {
            RetryScheduler.scheduleAlarm(appContext);
        } catch (Exception e) {
            DebugLog.logError("schedule retry alarm failed", e);
        }
    }
}
