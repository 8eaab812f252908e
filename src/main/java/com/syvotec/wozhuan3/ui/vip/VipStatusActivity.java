/*
 * Hosts the VIP status fragment. After binding views and running the base setup, it creates a
 * VipFragment and shows it in the contentFrameOfVipStatus container under the app name title.
 */
package com.syvotec.wozhuan3.ui.vip;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.utils.FragmentUtils;
import com.syvotec.wozhuan3.ui.main.vip.VipFragment;

public class VipStatusActivity extends BaseSubActivity  {

    VipFragment vipStatusFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip_status);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        // The field starts null on each new instance, so every onCreate, including one after
        // recreation, builds a fresh fragment.
        if (vipStatusFragment == null) {
            vipStatusFragment = VipFragment.newInstance();
        }
        setTitle(R.string.app_real_name);
        FragmentUtils.showFragment(getSupportFragmentManager(), null, vipStatusFragment, R.id.contentFrameOfVipStatus);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
