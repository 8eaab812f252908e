/*
 * Keeps a login flag as the text "true" or "false" under DB_LOGIN_STATE in SettingsStore; any
 * other or missing value reads as logged out.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.storage.SettingsStore;

public final class DbLoginState {

    public static boolean isLoggedIn(Context ctx) {
        String debug = SettingsStore.getInstance(ctx).getValue(ctx, "DB_LOGIN_STATE");
        return debug != null && debug.equals("true");
    }

    public static void setLoggedIn(Context ctx, boolean b) {
        SettingsStore.getInstance(ctx).setValue(ctx, "DB_LOGIN_STATE", String.valueOf(b));
    }
}
