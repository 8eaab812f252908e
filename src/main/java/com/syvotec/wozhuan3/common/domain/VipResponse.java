package com.syvotec.wozhuan3.common.domain;

/**
 * The answer to a VIP activation: the registration answer as JSON and the licence text
 * ("failed" when refused).
 */
public class VipResponse {
    private String regResponseJson;
    private String vipResult;

    public VipResponse() {
    }

    public String getRegResponseJson() {
        return regResponseJson;
    }

    public String getVipResult() {
        return vipResult;
    }

    @Override
    public String toString() {
        return "VipResponse{" +
                "regResponseJson='" + regResponseJson + '\'' +
                ", vipResult='" + vipResult + '\'' +
                '}';
    }
}
