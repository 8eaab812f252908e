package com.syvotec.wozhuan3.send;

import android.content.Context;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.SmsForwarder;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.FwdStatUtils;
import com.syvotec.wozhuan3.utils.WxForwardManager;

public class PostWxTask extends Thread {

    private static SyncHttpClient httpClient = new SyncHttpClient();


    private static Object lock = new Object();


    private static Gson gson = new Gson();
    private Context context;
    private final SendWxRequest request;

    Exception error;

    public PostWxTask(Context context, SendWxRequest request) {
        this.context = context;
        this.request = request;
    }


    private void onSent() {
        // 从todo清单中移除
        WxForwardManager.removeTodoRequest(context, request);
        // 设置成已经发送
        WxForwardManager.markSent(context, request);
        // 记录发送statlog
        FwdStatUtils.recordWxFwd(context, FwdLog.getLog(request));

        // The channel label comes from a string resource, so the notification follows the device
        // language.
        SmsForwarder.notifyForwarded(context, request.getSmsFrom(), request.getWxNumber(),  request.getBody(), context.getString(R.string.wechat));
        DebugLog.logInfo( "send wx mikey " + request.getSmsKey() + "" + request.getBody());

    }

    @Override
    public void run() {
        try {

            // Keyed by both sms key and WeChat number, so one message sent to two numbers is
            // tracked, and skipped, separately for each.
            boolean fwded = WxForwardManager.isNumberSent(context, request.getSmsKey(),request.getWxNumber());
            if (fwded) {
                return;
            }
            // post noti to server
            DebugLog.logInfo("realreal send wx " + request.getBody() + "" + request.getWxNumber());
            // An exception from the post skips onSent and is caught below, so the request stays
            // pending and is not marked sent.
            String result = httpClient.requestTextWithParam(context, ApiUrls.wxfwSaveUrl(context), gson.toJson(request));
            if (result != null && result.length() > 0 && result.trim().contains("")) {
                onSent();
            } else {
                DebugLog.logDebug(context, "send wx mikey " + request.getSmsKey() + " failed:" + (error != null ? error.getMessage() : "") + ",result=" + result);
            }

        } catch (Exception e) {
            DebugLog.logError( "", e);
        }


    }

}
