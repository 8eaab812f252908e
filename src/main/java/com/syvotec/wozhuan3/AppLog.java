package com.syvotec.wozhuan3;

import android.util.Log;

import java.util.Map;

/**
 * The app's usage log: events (with optional parameters) and plain lines go to logcat.
 */
public final class AppLog {
    private static final String TAG = "WoZhuan2";

    private AppLog() {
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void logEvent(String event, Map<String, ?> params) {
        Log.i(TAG, "event " + event + (params == null ? "" : " " + params));
    }

    public static void logError(String what, String msg, Throwable t) {
        Log.e(TAG, what + ": " + msg, t);
    }
}
