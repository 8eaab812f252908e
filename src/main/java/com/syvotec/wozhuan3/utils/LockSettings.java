/*
 * Reads the lock feature's settings from the SettingsStore singleton: email, phone and password
 * are keys in the DB_LOCK_SETTINGS_MAP map, while the on/off switch is the separate DB_LOCK_SWITCH
 * value.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.storage.SettingsStore;

public class LockSettings {
    public static String getLockEmail(Context context){
        SettingsStore ss = SettingsStore.getInstance(context);
        String email_address = ss.getMapValue(context, "DB_LOCK_SETTINGS_MAP", "email");
        return email_address;
    }
    public static String getLockPhone(Context context){
        SettingsStore ss = SettingsStore.getInstance(context);
        String phone_number = ss.getMapValue(context, "DB_LOCK_SETTINGS_MAP", "phone");
        return phone_number;
    }
    public static String getLockPasswd(Context context){
        SettingsStore ss = SettingsStore.getInstance(context);
        String lock_passwd = ss.getMapValue(context, "DB_LOCK_SETTINGS_MAP", "passwd");
        return lock_passwd;
    }
    public static boolean isLockSwitchOn(Context context){
        SettingsStore ss = SettingsStore.getInstance(context);
        String lock_switch = ss.getValue(context, "DB_LOCK_SWITCH");
        // A missing value counts as off, and only the exact lowercase string "true" counts as on.
        return lock_switch != null && lock_switch.equals("true");
    }
    public static boolean checkLockPasswd(Context context, String passwd){
        String lock_passwd = getLockPasswd(context);

        // Exact, case-sensitive comparison against the stored password.
        return lock_passwd.equals(passwd);
    }
}
