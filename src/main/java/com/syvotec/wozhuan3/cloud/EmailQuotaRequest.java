package com.syvotec.wozhuan3.cloud;

/**
 * Asks for the cloud-email quota of a device.
 */
public class EmailQuotaRequest {
    private String deviceId;
    private long timestamp;

    public EmailQuotaRequest() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "EmailQuotaRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
