package com.syvotec.wozhuan3.common.domain;

/**
 * The relay's answer: whether the call succeeded, and a message (for some calls a JSON object
 * of its own).
 */
public class IFaceResponse {
    private boolean success;
    private String message;

    public IFaceResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IFaceResponse{" +
                "success=" + success +
                ", message='" + message + '\'' +
                '}';
    }
}
