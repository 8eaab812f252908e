package com.syvotec.wozhuan3.domain;

/**
 * The server's answer to a device registration.
 */
public class RegResponse {
    private boolean successful;
    private int code;
    private String message;

    public RegResponse() {
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RegResponse{" +
                "successful=" + successful +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
