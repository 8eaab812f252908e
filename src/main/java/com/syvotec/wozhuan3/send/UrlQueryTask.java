package com.syvotec.wozhuan3.send;

import android.content.Context;
import android.os.AsyncTask;

import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.ProgressListener;
import com.syvotec.wozhuan3.utils.SyncHttpClient;

/**
 * GETs the first URL given to execute() and hands the reply text to the listener on the main
 * thread: onStart before the request, then onResult with the text or onError with the failure.
 */
public class UrlQueryTask extends AsyncTask<String, Void, String> {

    private static SyncHttpClient httpClient = new SyncHttpClient();

    private final Context context;
    private final ProgressListener listener;

    private Exception error;

    public UrlQueryTask(Context context, ProgressListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        if (urls == null || urls.length == 0 || urls[0] == null) {
            error = new IllegalArgumentException("no url");
            return null;
        }
        try {
            return httpClient.requestText(context, urls[0]);
        } catch (Exception e) {
            error = e;
            DebugLog.logError("query " + urls[0] + " failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener == null) {
            return;
        }
        if (error != null) {
            listener.onError(error);
        } else {
            listener.onResult(context, result);
        }
    }
}
