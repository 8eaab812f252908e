/*
 * Contract for the forwarder screen's presenter: loading switch state, monthly stats and remaining
 * quota, and changing the switch.
 */
package com.syvotec.wozhuan3.ui.main;

public interface ForwarderPresenter {
    void loadSwitchState();

    void loadSmsStat();

    void loadRemains();

    void updateSwitch(boolean on);
}
