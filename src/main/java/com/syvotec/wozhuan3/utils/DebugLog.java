/*
 * Routes app log messages to logcat and, while DebugSwitch reports debug mode on, appends them
 * with timestamps or stack traces to the DEBUG_FILE setting in SettingsStore. Debug text goes
 * through logDebugToFile, errors through logErrorToFile or logError, which share
 * stackTraceToString, and info goes to logcat only. The appends run on RxJava's single shared
 * scheduler, so they leave the caller's thread and run one at a time in the order they were
 * submitted.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class DebugLog {

    public static void logDebug(Context context, String phrase) {
        logDebugToFile(context, phrase);
    }

    private static void writeLog(String phrase) {
        // no-op
    }

    /**
     * Empty phrases are dropped. Any exception here, including one from the debug-switch lookup,
     * is swallowed so logging never disturbs the caller; the append itself runs later on the
     * scheduler, outside this try block.
     */
    public static void logDebugToFile(Context context, String phrase) {
        try {
            if (!TextUtils.isEmpty(phrase)) {
                String dateFormatted = TimeUtil.formatMillis(System.currentTimeMillis());
                writeLog(dateFormatted + ":" + phrase);
                if (DebugSwitch.isDebugOn(context)) {
                    Observable.just(phrase).observeOn(Schedulers.single()).subscribe(s ->
                            SettingsStore.getInstance(context).appendValue(context, "DEBUG_FILE", dateFormatted + ":: " + phrase + "\n",
                            300));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Nothing is logged when t is null. The stored entry holds the phrase, the exception message
     * and the full stack trace on separate lines, and a failure while appending is passed to
     * logError.
     */
    public static void logErrorToFile(Context context, String phrase, Throwable t) {
        if (t != null) {
            Log.e("WoZhuan2", phrase, t);
            if (DebugSwitch.isDebugOn(context)) {
                Observable.just(phrase).observeOn(Schedulers.single()).subscribe(s -> {
                            SettingsStore.getInstance(context).appendValue(context, "DEBUG_FILE", phrase + "\n" + t.getMessage() + "\n" + stackTraceToString(t), 300);
                        },
                        error -> logError("", error));
            }
        }
    }

    public static int getLogCount() {
        return 0;
    }

    public static List<String> getLogEntries() {
        return null;
    }

    public static void logInfo(String phrase) {
        // just output to logcat
        Log.i("WoZhuan2", phrase);
    }

    public static void logError(String phrase, Throwable t) {
        if (t != null) {
            Log.e("WoZhuan2", phrase, t);
            writeLog(phrase + "," + t.getMessage() + "," + stackTraceToString(t));
        }
    }



    private static String stackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }


}
