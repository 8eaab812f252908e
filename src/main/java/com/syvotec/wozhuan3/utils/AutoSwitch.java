package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.storage.SettingsStore;

/**
 * The master forwarding switch, stored as "true"/"false" under "autoswitch". While it is off
 * nothing is forwarded.
 */
public final class AutoSwitch {

    private AutoSwitch() {
    }

    public static boolean isAutoSwitchOn(Context context) {
        return SmsAppHelper.isAutoSwitchOn(context);
    }

    /**
     * Stores the new state and returns whether the stored state now equals it.
     */
    public static boolean setAutoSwitch(boolean on, Context context) {
        SettingsStore.getInstance(context).setValue(context, "autoswitch", String.valueOf(on));
        DebugLog.logDebug(context, "auto switch set to " + on);
        return isAutoSwitchOn(context) == on;
    }
}
