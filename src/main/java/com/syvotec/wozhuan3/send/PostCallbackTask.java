/*
 * Posts a payload taken from a PayloadProvider to the first given URL on an AsyncTask background
 * thread. On the main thread it then calls an optional ResultCallback: onSuccess with the trimmed
 * response when the response check passes, and onError when the request threw.
 */
package com.syvotec.wozhuan3.send;

import android.content.Context;
import android.os.AsyncTask;

import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.PayloadProvider;
import com.syvotec.wozhuan3.utils.ResultCallback;

public class PostCallbackTask extends AsyncTask<String, Void, String> {

    private static SyncHttpClient httpClient = new SyncHttpClient();

    private final PayloadProvider keyProvider;
    private final ResultCallback callback;
    private Context context;


    /**
     * Set only by doInBackground when fetching the payload or posting throws; onPostExecute reads
     * it to decide whether to report an error.
     */
    Exception error;


    public PostCallbackTask(Context context, ResultCallback callback, PayloadProvider keyProvider) {
        this.callback = callback;
        this.keyProvider = keyProvider;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... urls) {
        String result;
        try {
            String content = keyProvider.getPayload();
            // Only urls[0] is used; executing with no URL throws here, which is caught and
            // reported as an error.
            result = httpClient.requestTextWithParam(context, urls[0], content);
        } catch (Exception e) {
            error = e;
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // When the check fails and no exception was caught, as with a null or non-matching
        // response, neither callback method runs.
        if (result != null && result.length() > 0 && result.trim().equals("")) {
            // 发送成功
            if (this.callback != null) {
                this.callback.onSuccess(result.trim());
            }

        } else {
            // 发送失败
            if (error != null && this.callback != null) {
                this.callback.onError(error);
            }
        }
    }
}
