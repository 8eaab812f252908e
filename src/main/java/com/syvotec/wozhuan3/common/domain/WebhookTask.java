package com.syvotec.wozhuan3.common.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * A message for a webhook (a DingTalk or Feishu robot URL, or another hook) posted through the
 * relay. key is the message key; a task is the same task when key, URL and content match.
 */
public class WebhookTask {
    private String key;
    private String deviceId;
    private String webhookUrl;
    /**
     * Which kind of hook the URL is (set by the forwarder that builds the task).
     */
    private int webhookType;
    private String messageContent;
    private Map<String, String> otherProps = new HashMap<>();
    private long firstTryTime = System.currentTimeMillis();

    public WebhookTask() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getWebhookUrl() {
        return webhookUrl;
    }

    public void setWebhookUrl(String webhookUrl) {
        this.webhookUrl = webhookUrl;
    }

    public int getWebhookType() {
        return webhookType;
    }

    public void setWebhookType(int webhookType) {
        this.webhookType = webhookType;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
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

    private String identity() {
        return key + "|" + webhookType + "|" + webhookUrl + "|" + messageContent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WebhookTask)) return false;
        return identity().equals(((WebhookTask) o).identity());
    }

    @Override
    public int hashCode() {
        return identity().hashCode();
    }

    @Override
    public String toString() {
        return "WebhookTask{" +
                "key='" + key + '\'' +
                ", webhookUrl='" + webhookUrl + '\'' +
                ", messageContent='" + messageContent + '\'' +
                '}';
    }
}
