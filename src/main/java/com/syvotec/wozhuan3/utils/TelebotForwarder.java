package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.validation.Digest;
import com.syvotec.wozhuan3.validation.ListUtils;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps Telegram forward tasks as a JSON list under DB_TELEBOT_TODO_REQS. A task counts as done
 * per message key plus target usernames.
 */
public class TelebotForwarder {
    private static String separator = "---";
    private static Object lock = new Object();

    /**
     * When offline the task is only logged and skipped. It is still sent later if it was stored
     * earlier. Calling run() rather than start() makes the send execute on the caller's thread.
     */
    private static void sendOrQueue(Context appContext, WzBotTasks telebotReq) {
        if (!ConnectivityUtils.isOnline(appContext)) {
            DebugLog.logDebugToFile(appContext, "not online now,fwd telebot mi" + telebotReq.getKey() + " abort");
            return;
        } else {
            new com.syvotec.wozhuan3.send.TelegramForwardThread(appContext, telebotReq).run();
        }
    }

    private static void dispatchTask(Context appContext, WzBotTasks telebotReq, boolean isRetry) {
        if (telebotReq == null) {
            return;
        }
        // A first attempt is stored before sending, so an offline or failed send stays queued.
        // Retries come from the stored list and must not be added again.
        if (!isRetry) {
            enqueueTask(appContext, telebotReq);
        }
        sendOrQueue(appContext, telebotReq);
    }

    /**
     * Returns the space-separated usernames already sent for this message, or "" when none are
     * recorded.
     */
    public static String getSentTargets(Context appContext, MessageIn mi) {
        String key = mi.getKey();
        String value = SettingsStore.getInstance(appContext).getMapValue(appContext, "DB_TELEBOT_SENT_MAP2", key);
        if (StringUtils.isBlank(value)) {
            value = "";
        }
        return value;
    }

    public static boolean isTelegramSent(Context appContext, WzBotTasks task) {
        try {
            String smsKey = task.getKey();
            // The key digest covers the message key plus the usernames. The same message to a
            // different set of users therefore counts as not sent.
            String smsKey2 = Digest.getInstance().digest(smsKey + task.getTargetUsernames());
            return StatusUtils.hasStatusFlag(appContext, StatusType.TELEGRAM, smsKey2);
        } catch (Exception e) {
            // Any failure reads as not sent, so the task stays eligible for retry.
            return false;
        }
    }

    /**
     * Drops tasks whose sent flag is set. Storage is rewritten only when at least one task was
     * removed.
     */
    private static void removeForwardedTasks(Context appContext) {
        String listTxt = SettingsStore.getInstance(appContext).getValue(appContext, "DB_TELEBOT_TODO_REQS");
        List<WzBotTasks> todoReqs = new ArrayList<>();
        if (TextUtils.isNotEmpty(listTxt)) {
            todoReqs = JsonConverters.wzBotTasksFromJson(listTxt);
        }
        boolean foundSent = false;
        for (Iterator<WzBotTasks> iterator = todoReqs.iterator(); iterator.hasNext(); ) {
            WzBotTasks task = iterator.next();
            boolean sent = isTelegramSent(appContext, task);
            if (sent) {
                DebugLog.logDebug(appContext, "found fwded telegram req:" + task);
                iterator.remove();
                foundSent = true;
            }
        }
        if (foundSent) {
            SettingsStore.getInstance(appContext).setValue(appContext, "DB_TELEBOT_TODO_REQS", JsonConverters.wzBotTasksToJson(todoReqs));
        }
    }

    private static void removeOutOfDateTasks(Context appContext) {
        String listTxt = SettingsStore.getInstance(appContext).getValue(appContext, "DB_TELEBOT_TODO_REQS");
        List<WzBotTasks> todoReqs = new ArrayList<>();
        if (TextUtils.isNotEmpty(listTxt)) {
            todoReqs = JsonConverters.wzBotTasksFromJson(listTxt);
        }
        boolean found = false;
        for (Iterator<WzBotTasks> iterator = todoReqs.iterator(); iterator.hasNext(); ) {
            WzBotTasks task = iterator.next();
            long firstTryTime = task.getFirstTryTime();
            // 24 * 3600 * 1000 = 86,400,000 ms (one day), which fits in an int. The age is counted
            // from the task's first enqueue.
            if (System.currentTimeMillis() - firstTryTime > 24 * 3600 * 1000) {
                DebugLog.logDebug(appContext, "found out of date telebot req:" + task);
                iterator.remove();
                found = true;
            }
        }
        if (found) {
            SettingsStore.getInstance(appContext).setValue(appContext, "DB_TELEBOT_TODO_REQS", JsonConverters.wzBotTasksToJson(todoReqs));
        }
    }

    private static void removeTooOldTasks(Context appContext) {
        String listTxt = SettingsStore.getInstance(appContext).getValue(appContext, "DB_TELEBOT_TODO_REQS");
        List<WzBotTasks> todoReqs = new ArrayList<>();
        if (TextUtils.isNotEmpty(listTxt)) {
            todoReqs = JsonConverters.wzBotTasksFromJson(listTxt);
        }
        boolean found = false;
        for (Iterator<WzBotTasks> iterator = todoReqs.iterator(); iterator.hasNext(); ) {
            WzBotTasks task = iterator.next();
            long firstTryTime = task.getFirstTryTime();
            // 2 * 24 * 3600 * 1000 = 172,800,000 ms (two days), still below Integer.MAX_VALUE, so
            // the int product does not overflow.
            if (System.currentTimeMillis() - firstTryTime > 2 * 24 * 3600 * 1000) {
                DebugLog.logDebug(appContext, "found too old telebot req:" + task);
                iterator.remove();
                found = true;
            }
        }
        if (found) {
            SettingsStore.getInstance(appContext).setValue(appContext, "DB_TELEBOT_TODO_REQS", JsonConverters.wzBotTasksToJson(todoReqs));
        }
    }

    public static void retryPendingTasks(Context appContext) {
        // Offline only logs here. Pruning still runs, and sendOrQueue then skips each task on its
        // own online check.
        if (!ConnectivityUtils.isOnline(appContext)) {
            DebugLog.logDebugToFile(appContext, "net offline,retry telegram aborted.");
        }
        // Pruning runs before the list is read, so expired or sent tasks are never resent. Each
        // step reads and writes storage on its own.
        removeOutOfDateTasks(appContext);
        removeTooOldTasks(appContext);
        removeForwardedTasks(appContext);

        String listTxt = SettingsStore.getInstance(appContext).getValue(appContext, "DB_TELEBOT_TODO_REQS");
        if (TextUtils.isNotEmpty(listTxt)) {
            List<WzBotTasks> todoReqs = JsonConverters.wzBotTasksFromJson(listTxt);
            if (ListUtils.isNotEmpty(todoReqs)) {
                for (WzBotTasks todoReq : todoReqs) {
                    sendOrQueue(appContext, todoReq);
                }
            }
        }
    }

    private static void enqueueTask(Context appContext, WzBotTasks task) {
        // Tasks already marked sent are never queued.
        if (isTelegramSent(appContext, task)) {
            return;
        }
        String listTxt = SettingsStore.getInstance(appContext).getValue(appContext, "DB_TELEBOT_TODO_REQS");
        List<WzBotTasks> todoReqs = new ArrayList<>();
        if (TextUtils.isNotEmpty(listTxt)) {
            todoReqs = JsonConverters.wzBotTasksFromJson(listTxt);
        }
        // Matching depends on WzBotTasks.equals. A task that is already queued keeps its stored
        // firstTryTime, so its age runs from the first enqueue. The list is written back even when
        // it is unchanged.
        if (!todoReqs.contains(task)) {
            task.setFirstTryTime(System.currentTimeMillis());
            todoReqs.add(task);
        }
        SettingsStore.getInstance(appContext).setValue(appContext, "DB_TELEBOT_TODO_REQS", JsonConverters.wzBotTasksToJson(todoReqs));
    }

    public static void forwardToTelegram(Context appContext, MessageIn mi, String userNames, Rule rule) {
        // A null message or blank usernames queue nothing.
        if (mi == null || StringUtils.isBlank(userNames)) {
            DebugLog.logDebug(appContext, "invalid telegram params");
            return;
        }
        WzBotTasks telebotReq = new WzBotTasks();
        String dateTxt = TimeUtil.formatDateTimeMillis(appContext, mi.getRecvDate());
        // The content is the forward text, then "---", then the formatted receive time.
        telebotReq.setMessageContent(SmsForwarder.buildForwardContent(appContext, mi.getBody(), mi.getFromAddress(), rule) + separator + dateTxt);
        telebotReq.setTargetUsernames(userNames);
        telebotReq.setDeviceId(App.getDeviceId(appContext));
        telebotReq.setKey(mi.getKey());
        if (telebotReq.getOtherProps() == null) {
            telebotReq.setOtherProps(new HashMap<>());
        }
        telebotReq.getOtherProps().put("from", mi.getFromAddress());
        if (rule != null) {
            telebotReq.getOtherProps().put("ruleName", rule.getDescription());
        }
        dispatchTask(appContext, telebotReq, false);
    }

    /**
     * Records two things. The digest flag is read by isTelegramSent. The per-message union of
     * usernames is read by getSentTargets.
     */
    public static void markTelegramSent(Context appContext, WzBotTasks task) {
        try {
            String smsKey = task.getKey();
            String smsKey2 = Digest.getInstance().digest(smsKey + task.getTargetUsernames());
            StatusUtils.saveStatusFlag(appContext, StatusType.TELEGRAM, smsKey2, true);
            String key = task.getKey();

            // merge the already sent user names with the new ones
            String old = SettingsStore.getInstance(appContext).getMapValue(appContext, "DB_TELEBOT_SENT_MAP2", key);
            if (StringUtils.isBlank(old)) {
                SettingsStore.getInstance(appContext).putMapValue(appContext, "DB_TELEBOT_SENT_MAP2", key, task.getTargetUsernames());
            } else {
                // Union of space-separated names. For example, old "a b" and new "b c" give a, b
                // and c once each. HashSet order makes the joined order unspecified.
                Set<String> all = new HashSet<>();
                String[] oldArray = old.split(" ");
                String[] newArray = task.getTargetUsernames().split(" ");
                for (String s : oldArray) {
                    all.add(s);
                }
                for (String s : newArray) {
                    all.add(s);
                }
                StringBuffer sb = new StringBuffer();
                for (String s : all) {
                    sb.append(s + " ");
                }
                SettingsStore.getInstance(appContext).putMapValue(appContext, "DB_TELEBOT_SENT_MAP2", key, sb.toString().trim());
            }
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
    }

    /**
     * Matches by equals and rewrites storage only when a task was removed. All errors are
     * swallowed.
     */
    public static void removeTask(Context context, WzBotTasks task) {
        try {
            String listTxt = SettingsStore.getInstance(context).getValue(context, "DB_TELEBOT_TODO_REQS");
            List<WzBotTasks> tasks = new ArrayList<>();
            boolean found = false;
            if (listTxt != null) {
                tasks = JsonConverters.wzBotTasksFromJson(listTxt);
                if (tasks != null && tasks.size() > 0) {
                    found = tasks.remove(task);
                }
            }
            if (found) {
                String json = JsonConverters.wzBotTasksToJson(tasks);
                SettingsStore.getInstance(context).setValue(context, "DB_TELEBOT_TODO_REQS", json);
            }
        } catch (Exception e) {
        }
    }
}
