package com.syvotec.wozhuan3.common.domain;

import java.util.Map;

/**
 * A VIP activation or unbinding request: the device, the encoded code (vp), the time, and for
 * one path the user record (reg3ReqJson).
 */
public class VipRequest {
    private String deviceId;
    private String vp;
    private long theTime;
    private String reg3ReqJson;
    private Map<String, String> otherProps;

    public VipRequest() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVp() {
        return vp;
    }

    public void setVp(String vp) {
        this.vp = vp;
    }

    public long getTheTime() {
        return theTime;
    }

    public void setTheTime(long theTime) {
        this.theTime = theTime;
    }

    public String getReg3ReqJson() {
        return reg3ReqJson;
    }

    public void setReg3ReqJson(String reg3ReqJson) {
        this.reg3ReqJson = reg3ReqJson;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    @Override
    public String toString() {
        return "VipRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", vp='" + vp + '\'' +
                ", theTime=" + theTime +
                ", reg3ReqJson='" + reg3ReqJson + '\'' +
                ", otherProps=" + otherProps +
                '}';
    }
}
