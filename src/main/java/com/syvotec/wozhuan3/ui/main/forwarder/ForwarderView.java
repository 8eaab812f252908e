/*
 * Screen operations that the forwarder presenter drives from its background loads and switch
 * changes.
 */
package com.syvotec.wozhuan3.ui.main.forwarder;

import android.app.Activity;

import com.lanrensms.base.BaseView;
import com.syvotec.wozhuan3.domain.SMSStat;

public interface ForwarderView extends BaseView<ForwarderPresenter> {
    void showSwitch(Boolean on);

    void showRemains(int smsFwdThisMonth, int left);

    void hideRemains(int count);

    /**
     * The presenter treats a null result as no screen and skips stat updates.
     */
    Activity getContextActivity();

    void showStat(SMSStat stat);

    void showRulesCount(Integer count);

}
