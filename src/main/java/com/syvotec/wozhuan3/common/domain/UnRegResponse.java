package com.syvotec.wozhuan3.common.domain;

/**
 * The answer to a user removal.
 */
public class UnRegResponse {
    private boolean successful;
    private int code;

    public UnRegResponse() {
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "UnRegResponse{" +
                "successful=" + successful +
                ", code=" + code +
                '}';
    }
}
