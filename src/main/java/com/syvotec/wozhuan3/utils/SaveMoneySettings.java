/*
 * Reads and writes a number of seconds kept as text under DB_SAVEMONEY_SECONDS, defaulting to 15
 * when unset.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.storage.SettingsStore;

public class SaveMoneySettings {
    public static int getSaveMoneySeconds(Context ctx) {
        // Non-numeric stored text makes Integer.parseInt throw NumberFormatException, and
        // setSaveMoneySeconds stores whatever string it gets.
        String SAVE_MONEY_PATTERN_IN_SETTINGSTORE = SettingsStore.getInstance(ctx).getValue(ctx, "DB_SAVEMONEY_SECONDS");
        if (TextUtils.isEmpty(SAVE_MONEY_PATTERN_IN_SETTINGSTORE))
            return 15;
        else
            return Integer.parseInt(SAVE_MONEY_PATTERN_IN_SETTINGSTORE);
    }

    public static void setSaveMoneySeconds(Context ctx, String seconds) {
        SettingsStore.getInstance(ctx).setValue(ctx, "DB_SAVEMONEY_SECONDS", seconds);
    }
}
