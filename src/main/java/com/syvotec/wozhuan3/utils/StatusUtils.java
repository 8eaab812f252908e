/*
 * Manages status flags kept in StatusMapStore by date, type and key. It writes a flag for today or
 * a given date, reads a flag, and deletes entries by date range, by type or by single key. Store
 * errors in the delete paths are logged and swallowed, while reading and writing flags lets them
 * propagate.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.storage.StatusMapStore;

public final class StatusUtils {

    private StatusUtils() {
    }

    /**
     * 按日期清除从 fromDaysAgo 天前起共 count 天的状态记录。
     */
    public static void resendStatuses(Context context, int fromDaysAgo, int count) {
        // Walks count consecutive days; for example, fromDaysAgo 2 and count 3 clear the dates 2,
        // 3 and 4 days ago. A count of zero or less does nothing, and a day whose date cannot be
        // formatted is skipped.
        for (int i = 0; i < count; i++) {
            String dateDaysAgo;
            try {
                dateDaysAgo = TimeUtil.formatDaysAgo(context, fromDaysAgo + i);
            } catch (Exception e) {
                continue;
            }

            if (!TextUtils.isEmpty(dateDaysAgo)) {
                try {
                    StatusMapStore.getInstance(context).deleteByDate(context, dateDaysAgo);
                } catch (Exception e) {
                    DebugLog.logError("", e);
                }
            }
        }
    }

    public static void saveStatus(Context context, StatusType statusType, String key) {
        try {
            // Removes today's entry for this type and key; nothing is written.
            StatusMapStore.getInstance(context).deleteStatus(context, TimeUtil.todayDate(), statusType.toString(), key);
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
    }

    public static void clearStatus(Context context, StatusType statusType) {
        try {
            StatusMapStore.getInstance(context).deleteByType(context, statusType.toString());
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
    }

    /**
     * 读取指定状态标志。
     */
    public static boolean hasStatusFlag(Context context, StatusType statusType, String key) {
        // A null context or empty key returns false without touching the store; otherwise only a
        // stored "true", in any case, counts.
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        String statusStr = StatusMapStore.getInstance(context).getStatusValue(context, statusType.toString(), key);
        return statusStr != null && Boolean.parseBoolean(statusStr);
    }

    /**
     * 保存状态标志。
     */
    public static void saveStatusFlag(Context context, StatusType statusType, String key, boolean value) {
        saveStatusFlagForDate(context, TimeUtil.todayDate(), statusType, key, value);
    }

    /**
     * 指定日期保存状态标志。
     */
    public static void saveStatusFlagForDate(Context context, String date, StatusType statusType, String key, boolean value) {
        // Silently ignores a null context or empty key. The flag is stored as the string "true" or
        // "false".
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        StatusMapStore.getInstance(context).saveStatus(context, date, statusType.toString(), key, String.valueOf(value));
    }
}
