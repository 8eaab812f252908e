package com.syvotec.wozhuan3.common.domain;

/**
 * Asks for a verification code mailed to an address.
 */
public class VerifyEmailRequest {
    private String theEmailAddress;
    private String deviceId;
    private String token;
    private boolean fromEn;

    public VerifyEmailRequest() {
    }

    public String getTheEmailAddress() {
        return theEmailAddress;
    }

    public void setTheEmailAddress(String theEmailAddress) {
        this.theEmailAddress = theEmailAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isFromEn() {
        return fromEn;
    }

    public void setFromEn(boolean fromEn) {
        this.fromEn = fromEn;
    }

    @Override
    public String toString() {
        return "VerifyEmailRequest{" +
                "theEmailAddress='" + theEmailAddress + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", token='" + token + '\'' +
                ", fromEn=" + fromEn +
                '}';
    }
}
