package com.syvotec.wozhuan3.common.domain;

/**
 * The answer to a registration.
 */
public class RegAllResponse {
    private boolean successful;
    private int code;

    public RegAllResponse() {
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "RegAllResponse{" +
                "successful=" + successful +
                ", code=" + code +
                '}';
    }
}
