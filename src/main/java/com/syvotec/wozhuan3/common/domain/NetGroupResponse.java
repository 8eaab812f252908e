package com.syvotec.wozhuan3.common.domain;

import java.util.Map;

/**
 * The answer to a net-group action; properties carries "groupId" for a created group.
 */
public class NetGroupResponse {
    private boolean success;
    private int errorCode;
    private Map<String, Object> properties;

    public NetGroupResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "NetGroupResponse{" +
                "success=" + success +
                ", errorCode=" + errorCode +
                ", properties=" + properties +
                '}';
    }
}
