package com.syvotec.wozhuan3.send;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.FwdStatUtils;
import com.syvotec.wozhuan3.utils.SmsForwarder;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.TelebotForwarder;

/**
 * Posts one Telegram task to the bot relay. On success the task leaves the queue and is marked
 * sent for its usernames. TelebotForwarder calls run() directly, so the post runs on the caller's
 * thread.
 */
public class TelegramForwardThread extends Thread {

    private static SyncHttpClient httpClient = new SyncHttpClient();
    private static Gson gson = new Gson();

    private final Context context;
    private final WzBotTasks task;

    public TelegramForwardThread(Context context, WzBotTasks task) {
        this.context = context;
        this.task = task;
        this.setName("TelegramForwardThread");
    }

    /**
     * Returns the reply text, or null when the post failed or the task was already sent.
     */
    String post() {
        try {
            if (task.getKey() != null && TelebotForwarder.isTelegramSent(context, task)) {
                return null;
            }
            DebugLog.logInfo("realreal fwd telegram " + task.getMessageContent() + " to " + task.getTargetUsernames());
            String result = httpClient.requestTextWithParam(context, ApiUrls.wzbotSaveUrl(context), gson.toJson(task));
            if (result != null && result.length() > 0) {
                onSent();
                return result;
            }
            DebugLog.logDebug(context, "fwd telegram " + task.getKey() + " failed, result=" + result);
        } catch (Exception e) {
            DebugLog.logError("fwd telegram failed", e);
        }
        return null;
    }

    private void onSent() {
        if (task.getKey() != null) {
            TelebotForwarder.markTelegramSent(context, task);
            TelebotForwarder.removeTask(context, task);
            FwdStatUtils.recordWzBotFwd(context, FwdLog.getLog(task));
            String from = task.getOtherProps() != null ? task.getOtherProps().get("from") : null;
            SmsForwarder.notifyForwarded(context, from, task.getTargetUsernames(), task.getMessageContent(), "Telegram");
        }
        DebugLog.logDebug(context, "fwd telegram ok " + task.getKey() + " to " + task.getTargetUsernames());
    }

    @Override
    public void run() {
        post();
    }
}
