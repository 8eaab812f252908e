/*
 * Posts one WebhookTask as JSON on its own thread to the app's webhook save URL, not to the task's
 * own webhook URL, which is used only for logging and the stat entry. Tasks already reported sent
 * are skipped. On a passing response, the task is removed from the queue, marked done and given a
 * stat entry. Otherwise an error line is logged and the queued task stays. Exceptions are logged
 * and swallowed.
 */
package com.syvotec.wozhuan3.send;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.common.domain.WebhookTask;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.FwdStatUtils;
import com.syvotec.wozhuan3.utils.WebhookForwarder;

public class PostWebhookTask extends Thread {

    private static SyncHttpClient httpClient = new SyncHttpClient();
    private final WebhookTask task;

    private static Gson gson = new Gson();


    private static Object lock = new Object();

    private final String url;
    private Context context;

    Exception error;

    public PostWebhookTask(Context context, WebhookTask task) {
        this.context = context;
        this.task = task;
        // Captured once at construction, so later changes to the task's webhook URL do not affect
        // the log or stat entry.
        this.url = task.getWebhookUrl();
    }


    @Override
    public void run() {
        try {
            boolean succ = WebhookForwarder.isTaskSent(context, task);
            if (succ) {
                return;
            }
            // post noti to server
            DebugLog.logInfo("realreal fwd webhook " + task.getMessageContent() + "" + task.getWebhookUrl());
            // The whole task, including its webhook URL, goes in the body; the save URL comes from
            // ApiUrls, not from the task.
            String result = httpClient.requestTextWithParam(context, ApiUrls.webhookSaveUrl(context), gson.toJson(task));
            if (result != null && result.length() > 0 && result.trim().contains("")) {
                // The queue is cleared before the task is marked done, so an exception from
                // markTaskDone leaves the task dequeued but not marked.
                WebhookForwarder.removeFromQueue(context, task);
                WebhookForwarder.markTaskDone(context, task);
                FwdStatUtils.recordWebhookFwd(context, FwdLog.getLog(task, url));

                Log.i("WoZhuan2", "fwd telegram " + task.getMessageContent() + "" + url + "");
            } else {
                Log.e("WoZhuan2", "" + url + " failed", error);
            }
        } catch (Exception e) {
            DebugLog.logError( "", e);
        }


    }

}
