/*
 * Shows the static VIP info layout under the app name title, setting the layout and title before
 * the base onCreate runs.
 */
package com.syvotec.wozhuan3.ui.vip;

import android.os.Bundle;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;

public class VipInfoActivity extends BaseSubActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip_info);
        setTitle(R.string.app_real_name);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
