/*
 * Callbacks through which the forwarder presenter pushes switch state, remaining quota, monthly
 * stats and the rule count into the screen.
 */
package com.syvotec.wozhuan3.ui.main;

import com.lanrensms.base.BaseView;
import com.syvotec.wozhuan3.domain.SMSStat;

public interface ForwarderView extends BaseView<ForwarderPresenter> {

    void showSwitch(Boolean onOrOff);

    void showRemains(int remainMode, int remains);

    void hideRemains(int remainMode);

    void showStat(SMSStat smsStat);

    void showRulesCount(Integer count);
}
