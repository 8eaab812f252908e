package com.syvotec.wozhuan3.domain;

import java.util.Map;

/**
 * A backup of the app's settings: the stored key/value pairs (the rule list "user.rules"
 * included), when and from which device they were taken, and the web user they belong to.
 */
public class BackupSettings {
    private long backupTime;
    private String deviceId;
    private String userName;
    private Map<String, String> settings;

    public BackupSettings() {
    }

    public long getBackupTime() {
        return backupTime;
    }

    public void setBackupTime(long backupTime) {
        this.backupTime = backupTime;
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

    public Map<String, String> getSettings() {
        return settings;
    }

    public void setSettings(Map<String, String> settings) {
        this.settings = settings;
    }

    @Override
    public String toString() {
        return "BackupSettings{" +
                "backupTime=" + backupTime +
                ", deviceId='" + deviceId + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
