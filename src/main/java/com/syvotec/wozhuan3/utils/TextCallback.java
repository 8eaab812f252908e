package com.syvotec.wozhuan3.utils;

/**
 * Result of a text request (PostEmailTask): a success with the reply, an error, or an
 * intermediate message.
 */
public interface TextCallback {
    void onError(Exception e);

    void onSuccess(String result);

    void onInfo(String message);
}
