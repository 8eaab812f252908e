/*
 * Posts feedback text on an AsyncTask, with urls[0] as the endpoint and urls[1] as the body. When
 * the response check passes on the main thread, the stored feedback setting is overwritten.
 * Failures are not reported anywhere: the exception is kept in error and the setting is left as it
 * was.
 */
package com.syvotec.wozhuan3.send;

import android.content.Context;
import android.os.AsyncTask;

import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.SyncHttpClient;

public class PostFeedbackTask extends AsyncTask<String, Void, String> {

    private static SyncHttpClient httpClient = new SyncHttpClient();

    private Context context;

    Exception error;

    public PostFeedbackTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... urls) {
        String result;
        try {
            // Needs two arguments; with fewer, the index exception is caught and the task ends
            // with a null result.
            String content = urls[1];
            result = httpClient.requestTextWithParam(context, urls[0], content);
        } catch (Exception e) {
            error = e;
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null && result.length() > 0 && result.trim().equals("")) {
            // 发送成功
            SettingsStore store = SettingsStore.getInstance(context);
            store.setValue(context, "feedback", "");

        }
    }
}
