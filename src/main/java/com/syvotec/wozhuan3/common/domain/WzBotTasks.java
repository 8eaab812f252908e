package com.syvotec.wozhuan3.common.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * A message for Telegram users (space-separated user names) sent through the relay bot. key is
 * the message key; a task is the same task when key, users and content match.
 */
public class WzBotTasks {
    private String key;
    private String deviceId;
    private String targetUsernames;
    private String messageContent;
    private Map<String, String> otherProps = new HashMap<>();
    private long firstTryTime = System.currentTimeMillis();

    public WzBotTasks() {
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

    public String getTargetUsernames() {
        return targetUsernames;
    }

    public void setTargetUsernames(String targetUsernames) {
        this.targetUsernames = targetUsernames;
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
        return key + "|" + targetUsernames + "|" + messageContent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WzBotTasks)) return false;
        return identity().equals(((WzBotTasks) o).identity());
    }

    @Override
    public int hashCode() {
        return identity().hashCode();
    }

    @Override
    public String toString() {
        return "WzBotTasks{" +
                "key='" + key + '\'' +
                ", targetUsernames='" + targetUsernames + '\'' +
                ", messageContent='" + messageContent + '\'' +
                ", firstTryTime=" + firstTryTime +
                '}';
    }
}
