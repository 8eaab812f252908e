package com.syvotec.wozhuan3.common.domain;

/**
 * Carries an encoded UnRegResponse.
 */
public class UnregUserWrapperResponse {
    private String response;

    public UnregUserWrapperResponse() {
    }

    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "UnregUserWrapperResponse{" +
                "response='" + response + '\'' +
                '}';
    }
}
