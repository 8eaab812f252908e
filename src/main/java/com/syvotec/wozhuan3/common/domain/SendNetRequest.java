package com.syvotec.wozhuan3.common.domain;

import com.syvotec.wozhuan3.validation.Digest;

import java.util.HashMap;
import java.util.Map;

/**
 * A message pushed to another device running the app. Its key is the digest of the message key
 * plus the target number (and the group id of a group push), the key under which a push to a
 * number is marked sent; two requests with the same key are the same request.
 */
public class SendNetRequest {
    private String deviceId;
    private String body;
    private String realBody;
    private String smsKey;
    private long smsRecvTime;
    private String smsFrom;
    private String smsFromName;
    private String targetNumber;
    private Map<String, String> otherProps = new HashMap<>();
    /**
     * When the request was made; pending requests older than the retry limit are dropped.
     */
    private long firstTryTime = System.currentTimeMillis();

    public SendNetRequest() {
    }

    public String getKey() {
        String groupId = otherProps != null ? otherProps.get("group_ids") : null;
        String raw = smsKey + targetNumber + (groupId != null ? groupId : "");
        try {
            return Digest.getInstance().digest(raw);
        } catch (Exception e) {
            return String.valueOf(raw.hashCode());
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getRealBody() {
        return realBody;
    }

    public void setRealBody(String realBody) {
        this.realBody = realBody;
    }

    public String getSmsKey() {
        return smsKey;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public long getSmsRecvTime() {
        return smsRecvTime;
    }

    public void setSmsRecvTime(long smsRecvTime) {
        this.smsRecvTime = smsRecvTime;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public String getSmsFromName() {
        return smsFromName;
    }

    public void setSmsFromName(String smsFromName) {
        this.smsFromName = smsFromName;
    }

    public String getTargetNumber() {
        return targetNumber;
    }

    public void setTargetNumber(String targetNumber) {
        this.targetNumber = targetNumber;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public long getFirstTryTime() {
        return firstTryTime;
    }

    public void setFirstTryTime(long firstTryTime) {
        this.firstTryTime = firstTryTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SendNetRequest)) return false;
        return getKey().equals(((SendNetRequest) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return "SendNetRequest{" +
                "smsKey='" + smsKey + '\'' +
                ", targetNumber='" + targetNumber + '\'' +
                ", smsFrom='" + smsFrom + '\'' +
                ", body='" + body + '\'' +
                ", firstTryTime=" + firstTryTime +
                '}';
    }
}
