package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.domain.SendWebRequest;
import com.syvotec.wozhuan3.storage.SettingsStore;

/**
 * Marks a web request as being sent, so a retry does not post it a second time while the first
 * post is still running. A mark older than two minutes (a process killed mid-send) no longer
 * counts.
 */
public final class WebForwardHelper {

    private static final String SENDING_MAP = "DB_FWD_WEB_SENDING_STATEMAP";
    private static final long SENDING_TTL_MS = 2 * 60 * 1000L;

    private WebForwardHelper() {
    }

    public static void markSendingByWeb(Context context, SendWebRequest request) {
        try {
            SettingsStore.getInstance(context).putMapValue(context, SENDING_MAP, request.getKey(),
                    String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
    }

    public static boolean isSendingByWeb(Context context, SendWebRequest request) {
        try {
            String since = SettingsStore.getInstance(context).getMapValue(context, SENDING_MAP, request.getKey());
            if (since == null || since.length() == 0) {
                return false;
            }
            return System.currentTimeMillis() - Long.parseLong(since) < SENDING_TTL_MS;
        } catch (Exception e) {
            return false;
        }
    }

    public static void clearSendingByWeb(Context context, SendWebRequest request) {
        try {
            SettingsStore.getInstance(context).removeMapValue(context, SENDING_MAP, request.getKey());
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
    }
}
