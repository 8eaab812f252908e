/*
 * Sends one NetGroupRequest as JSON on its own thread to the group action URL selected by the
 * request's action type. It decodes the reply in two layers: the body as an IFaceResponse, then
 * that response's message string as a NetGroupResponse. No caller is notified and nothing is
 * retried; every outcome, including exceptions, ends in a log line.
 */
package com.syvotec.wozhuan3.send;

import android.content.Context;

import com.google.gson.Gson;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.common.domain.IFaceResponse;
import com.syvotec.wozhuan3.common.domain.NetGroupRequest;
import com.syvotec.wozhuan3.common.domain.NetGroupResponse;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.DebugLog;

public class PostNetGroupTask extends Thread {

    private static SyncHttpClient httpClient = new SyncHttpClient();


    private static Object lock = new Object();


    private static Gson gson = new Gson();
    private Context context;
    private final NetGroupRequest request;

    public PostNetGroupTask(Context context, NetGroupRequest netGroupRequest) {
        this.context = context;
        this.request = netGroupRequest;
    }

    @Override
    public void run() {
        try {
            DebugLog.logInfo("start post netgroup " + request.getActionType() + " to server");
            // The endpoint depends on getActionType, so each action type posts to its own group
            // action URL.
            String result = httpClient.requestTextWithParam(context, ApiUrls.groupActionUrl(request.getActionType()), gson.toJson(request));

            if (TextUtils.isNotEmpty(result)) {
                DebugLog.logInfo("post netgroup done," + result);
                // A non-JSON body makes fromJson throw, which the catch below logs; the success
                // flag is only logged and does not stop the message from being decoded.
                IFaceResponse iFaceResponse = gson.fromJson(result, IFaceResponse.class);
                DebugLog.logInfo("post netgroup done,ifaceresp success=" + iFaceResponse.isSuccess());
                String message = iFaceResponse.getMessage();
                if (TextUtils.isNotEmpty(message)) {
                    // The message field carries JSON itself, so it is decoded a second time into
                    // the group response.
                    NetGroupResponse response = gson.fromJson(message, NetGroupResponse.class);
                    handleResponse(response);
                    DebugLog.logInfo("post netgroup done, got netgroupresponse " + response);
                }
            } else {
                DebugLog.logInfo("post netgroup done,empty result");
            }
        } catch (Exception e) {
            DebugLog.logError("", e);
        }


    }

    private void handleResponse(NetGroupResponse response) {
    }

}
