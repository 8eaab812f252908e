package com.syvotec.wozhuan3.common.domain;

/**
 * Carries the encoded user record sent with a VIP activation.
 */
public class Reg3Req {
    private String reqJson;

    public Reg3Req() {
    }

    public String getReqJson() {
        return reqJson;
    }

    public void setReqJson(String reqJson) {
        this.reqJson = reqJson;
    }

    @Override
    public String toString() {
        return "Reg3Req{" +
                "reqJson='" + reqJson + '\'' +
                '}';
    }
}
