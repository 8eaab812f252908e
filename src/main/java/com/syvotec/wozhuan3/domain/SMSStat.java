package com.syvotec.wozhuan3.domain;

/**
 * Forwarding counters shown on the main screen.
 */
public class SMSStat {
    private int totalSMS;
    private int totalFwded;
    private int smsFwdToday;
    private int smsFwdThisMonth;

    public SMSStat() {
    }

    public int getTotalSMS() {
        return totalSMS;
    }

    public void setTotalSMS(int totalSMS) {
        this.totalSMS = totalSMS;
    }

    public int getTotalFwded() {
        return totalFwded;
    }

    public void setTotalFwded(int totalFwded) {
        this.totalFwded = totalFwded;
    }

    public int getSmsFwdToday() {
        return smsFwdToday;
    }

    public void setSmsFwdToday(int smsFwdToday) {
        this.smsFwdToday = smsFwdToday;
    }

    public int getSmsFwdThisMonth() {
        return smsFwdThisMonth;
    }

    public void setSmsFwdThisMonth(int smsFwdThisMonth) {
        this.smsFwdThisMonth = smsFwdThisMonth;
    }

    @Override
    public String toString() {
        return "SMSStat{" +
                "totalSMS=" + totalSMS +
                ", totalFwded=" + totalFwded +
                ", smsFwdToday=" + smsFwdToday +
                ", smsFwdThisMonth=" + smsFwdThisMonth +
                '}';
    }
}
