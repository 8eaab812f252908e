package com.syvotec.wozhuan3.common.domain;

import java.util.Map;

/**
 * Registration of a new web user; otherProps holds "email" and "emailCode".
 */
public class RegAllRequest {
    private String userName;
    private String userPasswd;
    private String deviceId;
    private String phoneNumber;
    private String nickName;
    private Map<String, String> otherProps;

    public RegAllRequest() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPasswd() {
        return userPasswd;
    }

    public void setUserPasswd(String userPasswd) {
        this.userPasswd = userPasswd;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    @Override
    public String toString() {
        return "RegAllRequest{" +
                "userName='" + userName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", nickName='" + nickName + '\'' +
                ", otherProps=" + otherProps +
                '}';
    }
}
