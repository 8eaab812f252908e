package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.storage.SettingsStore;

public class IncludeOwnerSettings {
    public static boolean isIncludeOwnerEnabled(Context context) {
        String v = SettingsStore.getInstance(context).getValue(context, "DB_FWD_INCLUDEOWNER_SWITCH");
        // An unset value, or any text other than "true" in any letter case, means disabled.
        return TextUtils.isNotEmpty(v) && Boolean.parseBoolean(v);
    }

    public static void setIncludeOwnerEnabled(Context context, boolean enabled) {
        SettingsStore.getInstance(context).setValue(context, "DB_FWD_INCLUDEOWNER_SWITCH", String.valueOf(enabled));
    }
}
