package com.syvotec.wozhuan3.common.domain;

/**
 * Carries an encoded VipResponse.
 */
public class VipResponseWrapper {
    private String vipResponseEncrypted;

    public VipResponseWrapper() {
    }

    public String getVipResponseEncrypted() {
        return vipResponseEncrypted;
    }

    @Override
    public String toString() {
        return "VipResponseWrapper{" +
                "vipResponseEncrypted='" + vipResponseEncrypted + '\'' +
                '}';
    }
}
