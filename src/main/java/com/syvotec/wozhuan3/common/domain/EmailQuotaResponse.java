package com.syvotec.wozhuan3.common.domain;

/**
 * The cloud-email quota of the month: mails allowed, mails used and the date the quota runs to.
 */
public class EmailQuotaResponse {
    private int quota;
    private int used;
    private String validUntilDate;

    public EmailQuotaResponse() {
    }

    public int getQuota() {
        return quota;
    }

    public int getUsed() {
        return used;
    }

    public String getValidUntilDate() {
        return validUntilDate;
    }

    @Override
    public String toString() {
        return "EmailQuotaResponse{" +
                "quota=" + quota +
                ", used=" + used +
                ", validUntilDate='" + validUntilDate + '\'' +
                '}';
    }
}
