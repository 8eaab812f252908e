package com.syvotec.wozhuan3.common.domain;

/**
 * The answer to a verification-code request.
 */
public class VerifyEmailResponse {
    private boolean successful;
    private int code;

    public VerifyEmailResponse() {
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "VerifyEmailResponse{" +
                "successful=" + successful +
                ", code=" + code +
                '}';
    }
}
