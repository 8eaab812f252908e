/*
 * Gives a per-instance entry point for HttpRequester's text requests, passing each call straight
 * through.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class SyncHttpClient {
    private Gson gson = new Gson();

    public String requestText(Context context, String url) throws InterruptedException, ExecutionException, TimeoutException {
        return HttpRequester.requestText(context, url);
    }

    /**
     * Sends postParam with the request, and any checked exception reaches the caller unchanged.
     */
    public String requestTextWithParam(Context context, String url, String postParam) throws InterruptedException, ExecutionException, TimeoutException {
        return HttpRequester.requestTextWithParam(context, url, postParam);
    }
}
