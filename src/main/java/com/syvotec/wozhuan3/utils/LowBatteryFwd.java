/*
 * Persists where low-battery alerts are forwarded, as an IncludeTargetsBean turned into JSON by
 * Gson under DB_LOW_BATTERY_FWD_TARGETS, and rate-limits those alerts with a stored last-notify
 * time and an interval in minutes. saveLowBatteryTargets reads the current bean, merges new SMS
 * and email targets into it and writes it back through storeLowBatteryTargets.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.IncludeTargetsBean;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.validation.StringUtils;

public class LowBatteryFwd {
    private static Gson gson = new Gson();

    public static IncludeTargetsBean getLowBatteryTargets(Context ctx) {
        String lowBatteryTargets = SettingsStore.getInstance(ctx).getValue(ctx, "DB_LOW_BATTERY_FWD_TARGETS");
        if (TextUtils.isNotEmpty(lowBatteryTargets)) {
            IncludeTargetsBean includeTargetsBean = gson.fromJson(lowBatteryTargets, IncludeTargetsBean.class);
            return includeTargetsBean;
        }
        return null;
    }

    /**
     * Returns false only while less than the interval has passed since the stored time, e.g.
     * interval "30" and a last notice 10 minutes ago gives 600,000 < 1,800,000 ms. A missing time
     * or interval, or either one failing to parse as a number, allows notifying.
     */
    public static boolean canNotifyLowBattery(Context ctx) {
        String lastTime = SettingsStore.getInstance(ctx).getValue(ctx, "DB_LOW_BATTERY_NOTIFYTIME");
        boolean can = true;
        if (TextUtils.isNotEmpty(lastTime)) {
            String notifyIntervalMinuteStr = SettingsStore.getInstance(ctx).getValue(ctx, "DB_LOW_BATTERY_INTERVAL");
            if (TextUtils.isNotEmpty(notifyIntervalMinuteStr)) {
                try {
                    if (System.currentTimeMillis() - Long.parseLong(lastTime) < Long.parseLong(notifyIntervalMinuteStr) * 60 * 1000) {
                        can = false;
                    }
                } catch (Exception e) {
                }
            }
        }
        return can;
    }

    /**
     * Blank arguments leave the stored targets and their on flags as they were; this method only
     * ever turns forwarding on, never off.
     */
    public static void saveLowBatteryTargets(Context ctx, String newTarget, String newEmailTarget) {
        IncludeTargetsBean includeTargetsBean = getLowBatteryTargets(ctx);
        if (includeTargetsBean == null) {
            includeTargetsBean = new IncludeTargetsBean();
        }
        if (newTarget != null && StringUtils.isNotBlank(newTarget)) {
            includeTargetsBean.setFwdToSMS(true);
            includeTargetsBean.setFwdToSMSTargets(newTarget);
        }
        if (newEmailTarget != null && StringUtils.isNotBlank(newEmailTarget)) {
            includeTargetsBean.setFwdToEmail(true);
            includeTargetsBean.setFwdToEmailTargets(newEmailTarget);
        }
        storeLowBatteryTargets(ctx, includeTargetsBean);
    }

    public static void storeLowBatteryTargets(Context ctx, IncludeTargetsBean includeTargetsBean) {
        SettingsStore.getInstance(ctx).setValue(ctx, "DB_LOW_BATTERY_FWD_TARGETS", gson.toJson(includeTargetsBean));
    }
}
