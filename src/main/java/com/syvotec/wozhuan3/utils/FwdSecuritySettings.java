/*
 * Reads and writes forwarding-security options as string entries in one SettingsStore map.
 * Booleans are written with String.valueOf and read back by exact comparison with "true", so a
 * missing entry reads as false. The per-month flags use keys suffixed with
 * FwdStatUtils.monthKey(), so a new month starts with both flags unset without any explicit reset,
 * while the previous months' keys stay in the map.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.storage.SettingsStore;

public class FwdSecuritySettings {
    public static String getEmail(Context context) {

        return SettingsStore.getInstance(context).getMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "email");
    }

    public static String getPhone(Context context) {

        return SettingsStore.getInstance(context).getMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "phone");
    }

    /**
     * A missing or non-numeric count, such as null or "abc", yields 0 because the parse exception
     * is swallowed; "25" yields 25.
     */
    public static int getDailyLimit(Context context) {
        String countInStr = SettingsStore.getInstance(context).getMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "count");
        int dailyLimit = 0;
        try {
            dailyLimit = Integer.parseInt(countInStr);
        } catch (Exception ignored) {

        }

        return dailyLimit;
    }

    public static boolean isAutoControlEnabled(Context context) {
        String autoControlSwitchStr = SettingsStore.getInstance(context).getMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "autoControlSwitch");
        return autoControlSwitchStr == null? false : autoControlSwitchStr.equals("true");
    }

    /**
     * Only the key for the current month is checked, so a mark written last month is not seen now.
     */
    public static boolean isClosedThisMonth(Context context) {
        String month = FwdStatUtils.monthKey();

        String autoControlSwitchStr = SettingsStore.getInstance(context).getMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "close_" + month);
        return autoControlSwitchStr == null? false : autoControlSwitchStr.equals("true");
    }

    public static boolean isNotifiedThisMonth(Context context) {
        String month = FwdStatUtils.monthKey();

        String notifySwitchStr = SettingsStore.getInstance(context).getMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "notify_" + month);
        return notifySwitchStr == null? false : notifySwitchStr.equals("true");
    }

    public static boolean isNotifySwitchOn(Context context) {
        String autoControlSwitchStr = SettingsStore.getInstance(context).getMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "notifySwitch");
        return autoControlSwitchStr == null? false : autoControlSwitchStr.equals("true");
    }

    /**
     * Writes the five entries one by one and leaves the close_ and notify_ monthly flags
     * untouched, so saving settings does not reopen a month already marked closed or notified.
     */
    public static void saveSettings(Context context,int dailyLimit, String email, String phone,boolean autoControlSwitch,boolean notifySwitch) {

        SettingsStore.getInstance(context).putMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "autoControlSwitch", String.valueOf(autoControlSwitch));
        SettingsStore.getInstance(context).putMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "email",email);
        SettingsStore.getInstance(context).putMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "phone",phone);
        SettingsStore.getInstance(context).putMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "count",String.valueOf(dailyLimit));
        SettingsStore.getInstance(context).putMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "notifySwitch",String.valueOf(notifySwitch));
    }

    /**
     * Must produce the same month key as isClosedThisMonth; a mark made just before the month
     * changes is not seen after it.
     */
    public static void markClosedThisMonth(Context context) {
        String month = FwdStatUtils.monthKey();
        SettingsStore.getInstance(context).putMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "close_" + month, "true");
    }

    public static void markNotifiedThisMonth(Context context) {
        String month = FwdStatUtils.monthKey();
        SettingsStore.getInstance(context).putMapValue(context, "FWD_SECURITY_SETTINGS_MAP", "notify_" + month, "true");
    }
}
