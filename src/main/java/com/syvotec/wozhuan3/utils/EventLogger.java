package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Usage events of the screens. Each event is counted per name in EVENT_COUNT_MAP and written,
 * with its parameters, to the debug log.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEventSimple(Context context, String eventName) {
        logEventWithParams(context, eventName, null);
    }

    public static void logEventWithParam(Context context, String eventName, String key, String value) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put(key, value);
        logEventWithParams(context, eventName, params);
    }

    public static void logEvent(Context context, String eventName, String key, String value) {
        logEventWithParam(context, eventName, key, value);
    }

    public static void log(Context context, String eventName, String key, String value) {
        logEventWithParam(context, eventName, key, value);
    }

    public static void logEventWithTwoParams(Context context, String eventName, String key1, String value1,
                                             String key2, String value2) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put(key1, value1);
        params.put(key2, value2);
        logEventWithParams(context, eventName, params);
    }

    public static void logEventWithParams(Context context, String eventName, Map<String, ?> params) {
        if (context == null || eventName == null) {
            return;
        }
        try {
            SettingsStore store = SettingsStore.getInstance(context);
            synchronized (EventLogger.class) {
                String countStr = store.getMapValue(context, "EVENT_COUNT_MAP", eventName);
                long count = 0;
                if (countStr != null) {
                    try {
                        count = Long.parseLong(countStr);
                    } catch (NumberFormatException ignore) {
                    }
                }
                store.putMapValue(context, "EVENT_COUNT_MAP", eventName, String.valueOf(count + 1));
            }
            DebugLog.logDebugToFile(context, "event " + eventName + (params == null ? "" : " " + params));
        } catch (Exception e) {
            DebugLog.logError("log event " + eventName + " failed", e);
        }
    }
}
