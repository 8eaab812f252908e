package com.syvotec.wozhuan3.utils;

/**
 * Result of a request that answers with text (PostCallbackTask, BackupUtil downloads).
 */
public interface ResultCallback {
    void onSuccess(String result);

    void onError(Exception e);
}
