package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.storage.SettingsStore;

/**
 * Detects repeats by getKey2, storing the last receive time per key.
 */
public final class TodaySmsBuffer {
    private TodaySmsBuffer() {
    }

    /**
     * Only checks and never records. Callers must call add for later checks to match.
     */
    public static boolean contains(Context appContext, MessageIn mi) {
        String todayKey = mi.getKey2();

        boolean dup = false;

        try {
            String recvDateTxt = SettingsStore.getInstance(appContext).getMapValue(appContext, "DB_TODAY_SMS_BUFFER_MAP", todayKey);
            if (TextUtils.isNotEmpty(recvDateTxt)) {
                long recvDate = Long.parseLong(recvDateTxt);
                // Duplicate when within 10,000 ms either way, e.g. stored 1,000 vs new 9,500 gives
                // 8,500, a duplicate. Errors such as non-numeric stored text count as not
                // duplicate.
                if (Math.abs(recvDate - mi.getRecvDate()) < 10 * 1000) {
                    DebugLog.logDebugToFile(appContext, "tsb find too close mi:" + mi.getKey() + "," + recvDate + "," + mi.getRecvDate());
                    dup = true;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                cleanupBuffer(appContext);
            } catch (Exception e) {
            }
        }

        return dup;
    }

    private static void cleanupBuffer(Context appContext) {
    }

    public static void add(Context appContext, MessageIn mi) {
        String recvDateTxt = String.valueOf(mi.getRecvDate());
        try {
            String todayKey = mi.getKey2();
            // Overwrites any earlier time for the same key. Errors are swallowed.
            SettingsStore.getInstance(appContext).putMapValue(appContext, "DB_TODAY_SMS_BUFFER_MAP",
                    todayKey, recvDateTxt);
        } catch (Exception e) {
        }
    }
}
