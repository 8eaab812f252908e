package com.syvotec.wozhuan3.common.domain;

/**
 * Carries an encoded UnRegRequest.
 */
public class UnregUserWrapperRequest {
    private String request;

    public UnregUserWrapperRequest() {
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    @Override
    public String toString() {
        return "UnregUserWrapperRequest{" +
                "request='" + request + '\'' +
                '}';
    }
}
