package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.common.domain.WebhookTask;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.send.PostWebhookTask;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Forwarding to DingTalk (type 1) and Feishu (type 2) robot webhooks through the relay
 * (PostWebhookTask). Tasks wait as a JSON list under DB_WEBHOOK_TODO_TASKS; the WEBHOOK status
 * flag, keyed by message key and type, marks a task as done.
 */
public final class WebhookForwarder {

    public static final int TYPE_DINGDING = 1;
    public static final int TYPE_FEISHU = 2;

    private static final String TODO_KEY = "DB_WEBHOOK_TODO_TASKS";
    private static final String separator = "---";
    /** Tasks are retried for two days after they were first queued. */
    private static final long MAX_AGE_MS = 2 * 24 * 3600 * 1000L;

    private static final Object lock = new Object();

    private WebhookForwarder() {
    }

    private static String statusKey(String messageKey, int type) {
        return messageKey + "_" + type;
    }

    public static boolean getFwdStatus(Context context, String messageKey, int type) {
        if (messageKey == null) {
            return false;
        }
        return StatusUtils.hasStatusFlag(context, StatusType.WEBHOOK, statusKey(messageKey, type));
    }

    public static boolean isTaskSent(Context context, WebhookTask task) {
        return getFwdStatus(context, task.getKey(), task.getWebhookType());
    }

    public static void markTaskDone(Context context, WebhookTask task) {
        if (task.getKey() == null) {
            return;
        }
        StatusUtils.saveStatusFlag(context, StatusType.WEBHOOK, statusKey(task.getKey(), task.getWebhookType()), true);
    }

    public static void removeFromQueue(Context context, WebhookTask task) {
        synchronized (lock) {
            List<WebhookTask> tasks = loadTasks(context);
            if (tasks.remove(task)) {
                saveTasks(context, tasks);
            }
        }
    }

    /**
     * Forwards a rule-matched message to the DingTalk and Feishu webhooks the rule names.
     */
    public static void forwardSms(Context context, MessageIn mi, Rule rule) {
        if (mi == null || rule == null) {
            return;
        }
        if (rule.isFwdDingding() && notBlank(rule.getToDingdingUrl())) {
            dispatch(context, buildTask(context, mi, rule, TYPE_DINGDING, rule.getToDingdingUrl().trim()), false);
        }
        if (rule.isFwdFeishu() && notBlank(rule.getToFeishuUrl())) {
            dispatch(context, buildTask(context, mi, rule, TYPE_FEISHU, rule.getToFeishuUrl().trim()), false);
        }
    }

    /**
     * Sends every queued task again, after dropping the ones done or older than two days.
     */
    public static void retryPendingTasks(Context context) {
        List<WebhookTask> tasks;
        synchronized (lock) {
            tasks = loadTasks(context);
            boolean changed = false;
            long now = System.currentTimeMillis();
            for (Iterator<WebhookTask> it = tasks.iterator(); it.hasNext(); ) {
                WebhookTask t = it.next();
                if (isTaskSent(context, t) || now - t.getFirstTryTime() > MAX_AGE_MS) {
                    it.remove();
                    changed = true;
                }
            }
            if (changed) {
                saveTasks(context, tasks);
            }
        }
        for (WebhookTask t : tasks) {
            dispatch(context, t, true);
        }
    }

    private static WebhookTask buildTask(Context context, MessageIn mi, Rule rule, int type, String url) {
        WebhookTask task = new WebhookTask();
        String dateTxt = TimeUtil.formatDateTimeMillis(context, mi.getRecvDate());
        task.setMessageContent(SmsForwarder.buildForwardContent(context, mi.getBody(), mi.getFromAddress(), rule) + separator + dateTxt);
        task.setWebhookUrl(url);
        task.setWebhookType(type);
        task.setDeviceId(App.getDeviceId(context));
        task.setKey(mi.getKey());
        if (task.getOtherProps() == null) {
            task.setOtherProps(new HashMap<String, String>());
        }
        task.getOtherProps().put("from", mi.getFromAddress());
        task.getOtherProps().put("ruleName", rule.getDescription());
        SmsAppHelper.putAppInfo(context, task.getOtherProps());
        return task;
    }

    private static void dispatch(Context context, WebhookTask task, boolean isRetry) {
        if (isTaskSent(context, task)) {
            return;
        }
        if (!isRetry) {
            synchronized (lock) {
                List<WebhookTask> tasks = loadTasks(context);
                if (!tasks.contains(task)) {
                    task.setFirstTryTime(System.currentTimeMillis());
                    tasks.add(task);
                    saveTasks(context, tasks);
                }
            }
        }
        if (!ConnectivityUtils.isOnline(context)) {
            DebugLog.logDebugToFile(context, "not online now, webhook task " + task.getKey() + " kept for retry");
            return;
        }
        new PostWebhookTask(context, task).run();
    }

    private static List<WebhookTask> loadTasks(Context context) {
        String json = SettingsStore.getInstance(context).getValue(context, TODO_KEY);
        List<WebhookTask> list = null;
        if (json != null && json.length() > 0) {
            try {
                list = JsonConverters.webhookTasksFromJson(json);
            } catch (Exception e) {
                DebugLog.logError("", e);
            }
        }
        return list == null ? new ArrayList<WebhookTask>() : new ArrayList<WebhookTask>(list);
    }

    private static void saveTasks(Context context, List<WebhookTask> tasks) {
        SettingsStore.getInstance(context).setValue(context, TODO_KEY, JsonConverters.webhookTasksToJson(tasks));
    }

    private static boolean notBlank(String s) {
        return s != null && s.trim().length() > 0;
    }
}
