package com.syvotec.wozhuan3.utils;

/**
 * Holder kept by UpdateChecker; the update work itself is done there.
 */
public class UpdateHelper {

    public UpdateHelper() {
    }
}
