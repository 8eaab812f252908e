/*
 * Operations a forwarder screen's view calls to load and change forwarding state.
 */
package com.syvotec.wozhuan3.ui.main.forwarder;

public interface ForwarderPresenter {
    void loadSwitchState();

    void loadSmsStat();

    void loadRemains();

    void updateSwitch(boolean newState);

}
