package com.syvotec.wozhuan3.utils;

import android.content.Context;

/**
 * Callbacks of a background URL query (send.UrlQueryTask).
 */
public interface ProgressListener {

    void onStart();

    void onResult(Context context, String result);

    void onError(Exception exception);
}
