/*
 * Registers periodic JobScheduler jobs for LanrenJobService on API 23 and above. Each job carries
 * a "type" extra ("custom", "short" or "long") that identifies it to the service.
 */
package com.syvotec.wozhuan3.utils;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.syvotec.wozhuan3.LanrenJobService;

/**
 * The jobs on LanrenJobService each have their own job id (custom 0, short 1, long 2), so each
 * stays pending beside the others; scheduling one again replaces only itself.
 */
public final class JobSchedulerUtils {
    /**
     * Scheduled only when RetryScheduler is enabled. The period is 15 seconds plus the configured
     * interval in seconds; an interval of 60 gives 75,000 ms. When SmsAppHelper.isNotSupported()
     * is true, the period is a flat 60,000 ms instead.
     */
    @TargetApi(23)
    public static void scheduleCustomJob(Context context) {
        // @TargetApi only silences lint, so this public entry point checks the SDK level itself
        // before using the API 23 JobScheduler calls.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        if (RetryScheduler.isEnabled(context)) {
            ComponentName serviceName = new ComponentName(context,
                    LanrenJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
            if (SmsAppHelper.isNotSupported()) {
                builder.setPeriodic(60 * 1000);
            } else
                builder.setPeriodic(15 * 1000 + RetryScheduler.getInterval(context) * 1000);
            builder.setRequiresCharging(false);
            PersistableBundle pb = new PersistableBundle();
            pb.putString("type", "custom");
            builder.setExtras(pb);
            // getSystemService(Class) was added in API 23, which the guard above ensures.
            JobScheduler tm = context.getSystemService(JobScheduler.class);
            tm.schedule(builder.build());
        }
    }

    /**
     * Does nothing on Samsung devices. Elsewhere it schedules the short, long and custom jobs in
     * that order.
     */
    @TargetApi(23)
    public static void scheduleAllJobs(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        if (SmsAppHelper.isSamsungDevice(context)) {
            return;
        }
        // Each job is scheduled in its own try, so one failure does not stop the rest.
        try {
            scheduleShortJob(context);
        } catch (Exception ex) {
            DebugLog.logError("", ex);
        }

        try {
            scheduleLongJob(context);
        } catch (Exception ex) {
            DebugLog.logError("", ex);
        }

        try {
            scheduleCustomJob(context);
        } catch (Exception ex) {
            DebugLog.logError("", ex);
        }
    }

    /**
     * Runs every 12 hours (43,200,000 ms), or every 15 minutes when SmsAppHelper.isNotSupported()
     * is true.
     */
    @TargetApi(23)
    private static void scheduleLongJob(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        ComponentName serviceName = new ComponentName(context,
                LanrenJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(2, serviceName);
        if (SmsAppHelper.isNotSupported()) {
            builder.setPeriodic(15 * 60 * 1000);
        } else
            builder.setPeriodic(12 * 3600 * 1000);
        builder.setRequiresCharging(false);
        PersistableBundle pb = new PersistableBundle();
        pb.putString("type", "long");
        builder.setExtras(pb);
        JobScheduler tm = context.getSystemService(JobScheduler.class);
        tm.schedule(builder.build());
    }

    /**
     * Runs every 5 minutes (300,000 ms), or every 30 seconds when SmsAppHelper.isNotSupported() is
     * true.
     */
    @TargetApi(23)
    private static void scheduleShortJob(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        ComponentName serviceName = new ComponentName(context,
                LanrenJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(1, serviceName);
        if (SmsAppHelper.isNotSupported()) {
            builder.setPeriodic(30 * 1000);
        } else
            builder.setPeriodic(5 * 60 * 1000);
        builder.setRequiresCharging(false);
        PersistableBundle pb = new PersistableBundle();
        pb.putString("type", "short");
        builder.setExtras(pb);
        JobScheduler tm = context.getSystemService(JobScheduler.class);
        tm.schedule(builder.build());
    }
}
