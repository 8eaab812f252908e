package com.syvotec.wozhuan3.common.domain;

/**
 * A licence: type 3 timed, 4 lifetime; status 6 active; activateTime in epoch milliseconds;
 * validateDays the length of a timed licence.
 */
public interface ILicense {
    int getType();

    int getStatus();

    long getActivateTime();

    long getValidateDays();
}
