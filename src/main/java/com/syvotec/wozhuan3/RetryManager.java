package com.syvotec.wozhuan3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.AutoSwitch;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.RetryScheduler;
import com.syvotec.wozhuan3.utils.SmsForwarder3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The retry machinery. init (from WoZhuanService) schedules the retry alarm and job and listens
 * for the sent results of the app's SMS ("com.wozhuan.SMS_SENT", the last part carries LAST_PART,
 * message and toPhoneNumber): a failed SMS is queued in SMS_RETRY_TODOS and sent again by
 * retryAll, at most 3 times and within a day. retryAll also retries the network channels
 * (RetryScheduler.startAll). Nothing is retried while forwarding or the retry switch is off.
 */
public class RetryManager {
    private static final String TODO_KEY = "SMS_RETRY_TODOS";
    private static final int MAX_TRIES = 3;
    private static final long MAX_AGE = 24 * 3600 * 1000L;
    private static final Gson gson = new Gson();
    private static RetryManager instance;

    private Context appContext;
    private BroadcastReceiver smsSentReceiver;

    static class SmsRetryTask {
        String to;
        String message;
        long firstTryTime;
        int tries;
    }

    private RetryManager() {
    }

    public static synchronized RetryManager getInstance() {
        if (instance == null) {
            instance = new RetryManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        Context newContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (smsSentReceiver != null && newContext != appContext) {
            try {
                appContext.unregisterReceiver(smsSentReceiver);
            } catch (Exception ignore) {
            }
            smsSentReceiver = null;
        }
        appContext = newContext;
        if (smsSentReceiver == null) {
            smsSentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    onSmsSent(ctx, intent, getResultCode());
                }
            };
            IntentFilter filter = new IntentFilter("com.wozhuan.SMS_SENT");
            if (Build.VERSION.SDK_INT >= 33) {
                appContext.registerReceiver(smsSentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(smsSentReceiver, filter);
            }
        }
        RetryScheduler.scheduleAlarm(appContext);
    }

    private void onSmsSent(Context context, Intent intent, int resultCode) {
        if (!"true".equals(intent.getStringExtra("LAST_PART"))) {
            return;
        }
        String to = intent.getStringExtra("toPhoneNumber");
        String message = intent.getStringExtra("message");
        if (TextUtils.isEmpty(to) || TextUtils.isEmpty(message)) {
            return;
        }
        synchronized (RetryManager.class) {
            List<SmsRetryTask> todos = loadTodos(context);
            SmsRetryTask task = find(todos, to, message);
            if (resultCode == Activity.RESULT_OK) {
                if (task != null) {
                    todos.remove(task);
                    saveTodos(context, todos);
                }
                return;
            }
            DebugLog.logDebug(context, "sms to " + to + " failed with code " + resultCode + ", queued for retry");
            if (task == null) {
                task = new SmsRetryTask();
                task.to = to;
                task.message = message;
                task.firstTryTime = System.currentTimeMillis();
                task.tries = 1;
                todos.add(task);
            }
            saveTodos(context, todos);
        }
    }

    private static SmsRetryTask find(List<SmsRetryTask> todos, String to, String message) {
        for (SmsRetryTask t : todos) {
            if (to.equals(t.to) && message.equals(t.message)) {
                return t;
            }
        }
        return null;
    }

    private static List<SmsRetryTask> loadTodos(Context context) {
        String json = SettingsStore.getInstance(context).getValue(context, TODO_KEY);
        List<SmsRetryTask> todos = null;
        if (TextUtils.isNotEmpty(json)) {
            try {
                todos = gson.fromJson(json, new TypeToken<ArrayList<SmsRetryTask>>() {
                }.getType());
            } catch (Exception e) {
                DebugLog.logError("bad sms retry list", e);
            }
        }
        return todos == null ? new ArrayList<SmsRetryTask>() : todos;
    }

    private static void saveTodos(Context context, List<SmsRetryTask> todos) {
        SettingsStore.getInstance(context).setValue(context, TODO_KEY, gson.toJson(todos));
    }

    /**
     * Sends the queued failed SMS again. Blocking; call it off the main thread.
     */
    public void retryFailedSms(Context context) {
        List<SmsRetryTask> toSend = new ArrayList<>();
        synchronized (RetryManager.class) {
            List<SmsRetryTask> todos = loadTodos(context);
            long now = System.currentTimeMillis();
            for (Iterator<SmsRetryTask> it = todos.iterator(); it.hasNext(); ) {
                SmsRetryTask t = it.next();
                if (t.tries >= MAX_TRIES || now - t.firstTryTime > MAX_AGE) {
                    DebugLog.logDebug(context, "sms retry to " + t.to + " given up");
                    it.remove();
                } else {
                    t.tries++;
                    toSend.add(t);
                }
            }
            saveTodos(context, todos);
        }
        for (SmsRetryTask t : toSend) {
            SmsForwarder3.sendSms(context, t.to, t.message, null);
        }
    }

    /**
     * One retry round: the network channels' todo lists, then the failed SMS. Blocking; call it
     * off the main thread.
     */
    public void retryAll(Context context) {
        if (!AutoSwitch.isAutoSwitchOn(context) || !RetryScheduler.isEnabled(context)) {
            return;
        }
        try {
            RetryScheduler.startAll(context);
        } catch (Exception e) {
            DebugLog.logError("retry network forwards failed", e);
        }
        try {
            retryFailedSms(context);
        } catch (Exception e) {
            DebugLog.logError("retry sms failed", e);
        }
    }
}
