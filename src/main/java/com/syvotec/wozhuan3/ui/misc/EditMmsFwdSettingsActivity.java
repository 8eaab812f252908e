/*
 * Screen with a single checkbox that turns MMS forwarding on or off, saving each change to
 * SettingsStore at once under DB_MMS_FWD_SWITCH with no separate save step.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.storage.SettingsStore;

public class EditMmsFwdSettingsActivity extends BaseSubActivity {
    CheckBox mmsSwitch;

    private void initSwitchState() {
        // The listener is attached before the stored state is applied, so applying a checked state
        // that differs from the layout default fires it and writes the same value back.
        mmsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.getInstance(EditMmsFwdSettingsActivity.this).setValue(
                        EditMmsFwdSettingsActivity.this, "DB_MMS_FWD_SWITCH",
                        String.valueOf(isChecked));
            }
        });
        String mmsFwdSwitch = SettingsStore.getInstance(this).getValue(this, "DB_MMS_FWD_SWITCH");
        // Missing, empty or non-"true" values leave the box unchecked.
        if (TextUtils.isNotEmpty(mmsFwdSwitch) && Boolean.parseBoolean(mmsFwdSwitch)) {
            mmsSwitch.setChecked(true);
        } else {
            mmsSwitch.setChecked(false);
        }
    }


    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_mms);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.nav_MmsFwdSettings));
        this.mmsSwitch = (CheckBox) findViewById(R.id.cbMmsFwdSwitch);
        initSwitchState();
    }

}
