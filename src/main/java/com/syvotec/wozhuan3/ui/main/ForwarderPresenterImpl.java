/*
 * Presenter for the forwarder screen that keeps its view and registers itself with that view as
 * soon as it is constructed, so the view can call its load and update methods.
 */
package com.syvotec.wozhuan3.ui.main;

public class ForwarderPresenterImpl implements ForwarderPresenter {
    private final ForwarderView view;

    public ForwarderPresenterImpl(ForwarderView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadSwitchState() {
    }

    @Override
    public void loadSmsStat() {
    }

    @Override
    public void loadRemains() {
    }

    @Override
    public void updateSwitch(boolean on) {
    }
}
