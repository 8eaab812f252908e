/*
 * Stores the debug switch and the moment it was turned on as two entries of the DEBUG_STATE_MAP
 * setting map, and manages the DEBUG_FILE text that logging appends to while the switch is on.
 * setDebugOn writes both entries, isDebugOn reads the switch, and isDebugExpired compares the
 * stored time with now.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.storage.SettingsStore;

/**
 * 调试开关，打开后，日志会写入 DEBUG_FILE 设置项，供以后分析。
 */
public final class DebugSwitch {
    private DebugSwitch() {
    }

    public static void clearDebugFile(Context ctx) {
        SettingsStore.getInstance(ctx).setValue(ctx, "DEBUG_FILE", "");
    }

    public static String getDebugFile(Context ctx) {
        try {
            return SettingsStore.getInstance(ctx).getValue(ctx, "DEBUG_FILE");
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 判断调试开关是否已打开超过 8 天
     *
     * @param ctx 上下文
     * @return 时间条件满足返回 true，否则返回 false
     */
    public static boolean isDebugExpired(Context ctx) {
        if (isDebugOn(ctx)) {
            // Needs the switchOnTime that setDebugOn stores when turning the switch on; an empty
            // or missing value makes Long.parseLong throw. Eight days is 691,200,000 ms.
            long onTime = Long.parseLong(SettingsStore.getInstance(ctx).getMapValue(ctx, "DEBUG_STATE_MAP", "switchOnTime"));
            return System.currentTimeMillis() - onTime > 8 * 24 * 60 * 60 * 1000L;
        }
        return false;
    }

    public static boolean isDebugOn(Context ctx) {
        String debug = SettingsStore.getInstance(ctx).getMapValue(ctx, "DEBUG_STATE_MAP", "switch");
        return debug != null && debug.equals("true");
    }

    public static void setDebugOn(Context ctx, boolean b) {
        SettingsStore.getInstance(ctx).putMapValue(ctx, "DEBUG_STATE_MAP", "switch", String.valueOf(b));
        if (b) {
            SettingsStore.getInstance(ctx).putMapValue(ctx, "DEBUG_STATE_MAP", "switchOnTime", String.valueOf(System.currentTimeMillis()));
        } else {
            SettingsStore.getInstance(ctx).putMapValue(ctx, "DEBUG_STATE_MAP", "switchOnTime", "");
        }
    }
}
