package com.syvotec.wozhuan3.common.domain;

/**
 * The licence as stored: type 3 timed, 4 lifetime; status 6 active; activateTime in epoch
 * milliseconds; validateDays the length of a timed licence.
 */
public class DefaultLicense implements ILicense {
    private int type;
    private int status;
    private long activateTime;
    private long validateDays;

    public DefaultLicense() {
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getActivateTime() {
        return activateTime;
    }

    public long getValidateDays() {
        return validateDays;
    }

    @Override
    public String toString() {
        return "DefaultLicense{" +
                "type=" + type +
                ", status=" + status +
                ", activateTime=" + activateTime +
                ", validateDays=" + validateDays +
                '}';
    }
}
