package com.syvotec.wozhuan3.domain;

/**
 * A missed call: the caller's number and the call time in epoch milliseconds.
 */
public class MissedCall {
    private String fromNumber;
    private long callTime;

    public MissedCall() {
    }

    public MissedCall(String fromNumber, long callTime) {
        this.fromNumber = fromNumber;
        this.callTime = callTime;
    }

    public String getFromNumber() {
        return fromNumber;
    }

    public void setFromNumber(String fromNumber) {
        this.fromNumber = fromNumber;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    @Override
    public String toString() {
        return "MissedCall{" +
                "fromNumber='" + fromNumber + '\'' +
                ", callTime=" + callTime +
                '}';
    }
}
