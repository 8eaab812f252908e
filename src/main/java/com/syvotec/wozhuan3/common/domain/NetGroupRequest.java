package com.syvotec.wozhuan3.common.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * A net-group action (add, delete, join, leave, import) with its properties, such as
 * "group_name" (Base64) and "group_id".
 */
public class NetGroupRequest {
    private NetGroupActionType actionType;
    private String deviceId;
    private String userName;
    private Map<String, String> properties = new HashMap<>();

    public NetGroupRequest() {
    }

    public NetGroupActionType getActionType() {
        return actionType;
    }

    public void setActionType(NetGroupActionType actionType) {
        this.actionType = actionType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public void setProperty(String name, String value) {
        if (properties == null) {
            properties = new HashMap<>();
        }
        properties.put(name, value);
    }

    @Override
    public String toString() {
        return "NetGroupRequest{" +
                "actionType=" + actionType +
                ", deviceId='" + deviceId + '\'' +
                ", userName='" + userName + '\'' +
                ", properties=" + properties +
                '}';
    }
}
