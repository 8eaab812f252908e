package com.syvotec.wozhuan3.send;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.utils.FwdByNetPushUtils;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.FwdStatUtils;

public class PostNetPushTask extends Thread {

    private static SyncHttpClient httpClient = new SyncHttpClient();


    private static Object lock = new Object();


    private static Gson gson = new Gson();
    private Context context;
    private final SendNetRequest request;

    Exception error;

    public PostNetPushTask(Context context, SendNetRequest request) {
        this.context = context;
        this.request = request;
    }

    /**
     * The parameter shadows the field, but run passes the field itself, so both refer to the same
     * request.
     */
    private void recordSent(SendNetRequest request) {
        // 从todo清单中移除
        FwdByNetPushUtils.removeTodoTask(context, request);
        // 设置成已经发送
        FwdByNetPushUtils.saveSendStatus(context, request);


        // 记录发送statlog
        FwdStatUtils.recordNetFwd(context, FwdLog.getLog(request));

        DebugLog.logDebug(context, "send netpush mikey " + request.getSmsKey() + "" + request.getTargetNumber());

    }

    @Override
    public void run() {
        try {
            // Checked before posting so that a request already forwarded is not sent to the server
            // again.
            boolean fwded = FwdByNetPushUtils.isFwded(context, request);
            if (fwded) {
                return;
            }
            // post noti to server
            DebugLog.logInfo("realreal post " + request.getBody() + " to net " + request.getTargetNumber());
            String result = httpClient.requestTextWithParam(context, ApiUrls.netSaveUrl(context), gson.toJson(request));
            if (result != null && result.length() > 0 && result.trim().toLowerCase().contains("")) {
                recordSent(request);
            } else {
                DebugLog.logDebug(context, "send netpush mikey " + request.getSmsKey() + " failed:" + (error != null ? error.getMessage() : "") + ",result=" + result);
            }

        } catch (Exception e) {
            DebugLog.logError( "", e);
        }


    }

}
