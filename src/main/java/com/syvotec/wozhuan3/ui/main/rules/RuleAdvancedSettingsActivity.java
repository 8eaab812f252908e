/*
 * Shows the forwarder screen inside the rule advanced-settings screen: onCreate inflates the
 * layout, runs the base class setup, then places a ForwarderFragment into the content frame.
 */
package com.syvotec.wozhuan3.ui.main.rules;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.utils.FragmentUtils;
import com.syvotec.wozhuan3.ui.main.forwarder.ForwarderFragment;

public class RuleAdvancedSettingsActivity extends BaseSubActivity {
    ForwarderFragment forwarderFragment;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the views in this layout already exist
        // while the base class's onCreate runs.
        setContentView(R.layout.activity_ruleadvancedsettings);

        super.onCreate(savedInstanceState);
        // The field starts null for each new activity instance, so each instance builds its own
        // fragment here.
        if (forwarderFragment == null) {
            forwarderFragment = ForwarderFragment.newInstance();
        }

        FragmentUtils.showFragment(getSupportFragmentManager(), null, forwarderFragment, R.id.contentFrameOfRuleAdvancedSettings);
    }
}
