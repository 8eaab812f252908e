/*
 * Sends one SendWebRequest on its own thread, skipping keys already reported as sent to web. By
 * default the request goes as JSON to the app's web save URL. When a custom URL is enabled, a copy
 * goes there instead, with the device id encrypted and encoded and the extra properties, key and
 * user name cleared. Either success runs onSent. The finally block clears the request's
 * sending-by-web mark on every exit, including the early return.
 */
package com.syvotec.wozhuan3.send;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.domain.SendWebRequest;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.validation.CryptoUtil;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.StatusType;
import com.syvotec.wozhuan3.utils.StringEncoder;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.SmsForwarder;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.JsonConverters;
import com.syvotec.wozhuan3.utils.FwdStatUtils;
import com.syvotec.wozhuan3.utils.StatusUtils;
import com.syvotec.wozhuan3.utils.WebForwardHelper;
import com.syvotec.wozhuan3.utils.WebForwarder;

import java.util.ArrayList;
import java.util.List;

public class PostWebTask extends Thread {

    private static SyncHttpClient httpClient = new SyncHttpClient();
    private final SendWebRequest request;

    private static Gson gson = new Gson();


    private static Object lock = new Object();

    private final String sender;
    private Context context;

    Exception error;

    public PostWebTask(Context context, SendWebRequest request) {
        this.context = context;
        this.request = request;
        this.sender = request.getSmsFrom();
        // Naming the thread lets it be picked out in thread dumps and logs.
        this.setName("PostWebTask2");
    }

    private void onSent() {
        // 从todo清单中移除
        removeFromTodos(request);
        // 设置成已经发送
        updateStatus(request);
        // 记录发送statlog
        FwdStatUtils.recordWebFwd(context, FwdLog.getLog(request));

        SmsForwarder.notifyForwarded(context, request.getSmsFrom(), "Web", request.getBody(), "Web");

        Log.i("WoZhuan2", "send WEB from " + sender + "");
    }

    private void updateStatus(SendWebRequest request) {
        // The WEB status flag is keyed by the message's sms key, so other channels' status for the
        // same message is untouched.
        StatusUtils.saveStatusFlag(context, StatusType.WEB, request.getSmsKey(), true);
    }

    /**
     * Reads the JSON list stored under FWD_WEB_TODOS, removes the first entry equal to the request
     * and writes the list back only if one was removed; matching depends on how SendWebRequest
     * defines equals.
     */
    private void removeFromTodos(SendWebRequest request) {
        try {
            SettingsStore store = SettingsStore.getInstance(context);
            String todoListJson = store.getValue(context, "FWD_WEB_TODOS");
            List<SendWebRequest> todoList = new ArrayList<>();
            boolean changed = false;
            if (todoListJson != null) {
                todoList = JsonConverters.sendWebRequestsFromJson(todoListJson);
                // A null or empty parsed list leaves changed false, so nothing is written back.
                if (todoList != null && todoList.size() > 0) {
                    changed = todoList.remove(request);
                }
            }
            // update local
            if (changed) {
                String newJson = JsonConverters.sendWebRequestsToJson(todoList);
                store.setValue(context, "FWD_WEB_TODOS", newJson);
            }
        } catch (Exception e) {
            DebugLog.logError( "", e);
        }
    }

    @Override
    public void run() {
        try {
            // An exception here still reaches the finally block, so the sending mark is cleared
            // even if the sent check fails.
            boolean fwded = WebForwarder.isSmsSentToWeb(context, request.getSmsKey());
            if (fwded) {
                return;
            }
            DebugLog.logDebug(context,"web req "+request.getSmsKey()+" not fwded yet,start post");
            String result;
            if (!WebForwarder.isCustomUrlEnabled(context)) {
                // post noti to server
                DebugLog.logInfo("realreal send web " + request.getBody());
                result = httpClient.requestTextWithParam(context, ApiUrls.webSaveUrl(context), gson.toJson(request));
                if (result != null && result.length() > 0 && result.trim().contains("")) {
                    onSent();
                } else {
                    if (error != null) {
                        DebugLog.logDebug(context, "send WEB from " + sender + " failed:" + error.getMessage());
                    }
                }
            } else {
                // send request to custom url
                String customUrl = WebForwarder.getCustomUrl(context);
                if (customUrl != null) {
                    // Works on a copy so the original keeps its sms key and device id, which
                    // onSent and the finally block still use after the custom post.
                    SendWebRequest customRequest = SendWebRequest.copyOf(request);
                    String deviceid = customRequest.getDeviceId();
                    customRequest.setDeviceId(StringEncoder.getInstance().encode(CryptoUtil.encrypt(deviceid,"")));
                    customRequest.setOtherProps(null);
                    customRequest.setSmsKey(null);
                    customRequest.setUserName(null);

                    DebugLog.logInfo("realreal send custom web " + request.getBody() + "" + customUrl);
                    result = httpClient.requestTextWithParam(context, customUrl, gson.toJson(customRequest));
                    DebugLog.logDebug(context, "send WEB custom url ok," + result);
                    if (result != null && result.length() > 0) {
                        // 为了清空todos
                        onSent();
                    } else {
                        if (error != null) {
                            DebugLog.logDebug(context, "send WEB from " + sender + " failed:" + error.getMessage());
                        }
                    }
                } else {
                    DebugLog.logDebug(context, "customurl is null");
                }
            }
        } catch (Exception e) {
            DebugLog.logError( "", e);
        } finally {
            // Clearing here on every path means a failed or skipped send never leaves the request
            // marked as in progress.
            WebForwardHelper.clearSendingByWeb(context, request);
        }


    }

}
