/*
 * Tracks which incoming messages have been handled and runs the per-message forwarding steps.
 * getInstance stores the latest non-null Context in a static field before the first construction,
 * because the private constructor reads that field to look up DbConnection and SettingsStore.
 * isProcessed checks for a "true" flag under the message key in MSG_PROCESSED_MAP and then checks
 * TodaySmsBuffer. markProcessed writes both of these and clears the MSG_PROCESSING_MAP entry.
 * process first removes the message's entries from MSG_PROCESSED_MAP and DB_TODAY_SMS_BUFFER_MAP,
 * then calls the four helpers in a fixed order.
 */
package com.syvotec.wozhuan3.storage;

import android.content.Context;

import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.EmailForwarder;
import com.syvotec.wozhuan3.utils.FwdByNetPushUtils;
import com.syvotec.wozhuan3.utils.TodaySmsBuffer;
import com.syvotec.wozhuan3.utils.WebForwarder;
import com.syvotec.wozhuan3.utils.WxForwardManager;

public class MessageProcessor {

    private static Context appContext;
    private static MessageProcessor instance;
    private static SettingsStore settings;
    private static DbConnection dbConnection;

    private MessageProcessor() {
        dbConnection = DbConnection.getInstance(appContext);
        settings = SettingsStore.getInstance(appContext);
    }

    /**
     * A null Context leaves appContext unchanged and returns the existing instance, or null if
     * none has been built yet.
     */
    public static MessageProcessor getInstance(Context pContext) {
        if (pContext != null) {
            appContext = pContext;
            if (instance == null) {
                instance = new MessageProcessor();
            }
        }
        return instance;
    }

    public void process(MessageIn msgIn) {

        // getKey indexes the processed map and getKey2 indexes the buffer map. Both entries are
        // removed before any helper runs.
        SettingsStore.getInstance(appContext).removeMapValue(appContext, "MSG_PROCESSED_MAP", msgIn.getKey());
        SettingsStore.getInstance(appContext).removeMapValue(appContext, "DB_TODAY_SMS_BUFFER_MAP", msgIn.getKey2());

        // Web转发
        WebForwarder.forward(appContext, msgIn);

        // 微信转发
        WxForwardManager.clearWxStatus(appContext, msgIn);

        // 邮箱转发
        EmailForwarder.forwardMatchedEmails(appContext, msgIn);

        // Fwd by 自带流量推送 fwd_by_net_push
        FwdByNetPushUtils.recordStatus(appContext, msgIn);
    }

    public boolean isProcessed(MessageIn msgIn) {
        // 判断是否已经处理过，避免重复处理。
        String processed = SettingsStore.getInstance(appContext).getMapValue(appContext, "MSG_PROCESSED_MAP", msgIn.getKey());
        // Only the stored text "true", in any case, counts here. A missing or different value
        // falls through to the TodaySmsBuffer check.
        boolean isProcessed = processed != null && Boolean.parseBoolean(processed);

        if (!isProcessed) {
            if (TodaySmsBuffer.contains(appContext, msgIn)) {
                isProcessed = true;
                DebugLog.logDebugToFile(appContext, "message " + msgIn.getFromAddress() +"," + msgIn.getBody() +  " already processed currentMin.");
            }
        }
        return isProcessed;
    }

    public void markProcessed(Context pContext, MessageIn in) {
        // 仅仅标记#在今在日已处理#的消息
        TodaySmsBuffer.add(pContext, in);
        // 标记已经处理
        SettingsStore.getInstance(pContext).putMapValue(pContext, "MSG_PROCESSED_MAP", in.getKey(), "true");
        // 处理完成后，删除正在处理标记
        SettingsStore.getInstance(pContext).removeMapValue(pContext, "MSG_PROCESSING_MAP", in.getKey());

    }
}
