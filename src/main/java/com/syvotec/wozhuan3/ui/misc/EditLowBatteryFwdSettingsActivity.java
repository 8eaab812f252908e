/*
 * Edits low-battery forwarding: a rate threshold, a name, an interval, an on/off switch and a list
 * of forward targets. The scalar values live as strings in SettingsStore, while the targets go
 * through LowBatteryFwd and the inherited views helper. On save, the input is checked and written,
 * then BackupUtil backs up the settings before the screen closes.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.IncludeTargetsBean;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.LowBatteryFwd;

public class EditLowBatteryFwdSettingsActivity extends MyBaseTargetsActivity {

    EditText rateInput;
    EditText nameInput;
    EditText intervalInput;
    CheckBox fwdSwitchBox;

    private void loadSettings() {
        rateInput = (EditText) findViewById(R.id.etLowBatteryRate);
        // When no rate is stored yet, 15 is both written to the settings and shown, so this
        // default is saved even if the user never presses save.
        String rate = SettingsStore.getInstance(this).getValue(this, "DB_LOW_BATTERY_RATE");
        if (TextUtils.isNotEmpty(rate)) {
            rateInput.setText(rate);
        } else {
            SettingsStore.getInstance(this).setValue(this, "DB_LOW_BATTERY_RATE", "15");
            rateInput.setText("15");
        }
        nameInput = (EditText) findViewById(R.id.etLowBatteryName);
        String name = SettingsStore.getInstance(this).getValue(this, "DB_LOW_BATTERY_NAME");
        if (TextUtils.isNotEmpty(name)) {
            nameInput.setText(name);
        }
        intervalInput = (EditText) findViewById(R.id.etLowBatteryInterval);
        String interval = SettingsStore.getInstance(this).getValue(this, "DB_LOW_BATTERY_INTERVAL");
        if (TextUtils.isNotEmpty(interval)) {
            intervalInput.setText(interval);
        }
        // The targets view must be set up before setTargets can fill it. When LowBatteryFwd
        // returns null, setTargets is skipped.
        views.setupTargets(this, R.id.notifFwdLowBatteryTargets);
        IncludeTargetsBean tb = LowBatteryFwd.getLowBatteryTargets(this);
        if (tb != null) {
            views.setTargets(tb);
        }

        this.loadFwdSwitch();
    }

    private void loadFwdSwitch() {
        fwdSwitchBox = (CheckBox) findViewById(R.id.cbLowBatteryFwd);
        if (fwdSwitchBox != null) {
            String switchData = SettingsStore.getInstance(this).getValue(this, "LOW_BATTERY_FWD_SWITCH");
            // A missing value counts as off. parseBoolean treats any text other than "true",
            // ignoring case, as false.
            boolean switchOn = Boolean.parseBoolean(switchData == null ? "false" : switchData);
            fwdSwitchBox.setChecked(switchOn);
        }
        // When the app is disabled, the switch still shows its state but cannot be toggled.
        if (App.isAppDisabled(this)) {
            fwdSwitchBox.setEnabled(false);
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_low_battery_fwd);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.nav_low_battery_fwd_settings));

        // Load existing settings
        loadSettings();
    }

    // save changes
    public void onSaveFwdLowBatterySettings(View v) {
        // Targets are checked first, so an invalid set stops the save before any value is written.
        if (!views.isValid()) {
            Toast.makeText(this, R.string.invalid_targets, Toast.LENGTH_LONG).show();
            return;
        }
        String rate = rateInput.getText().toString().trim();
        if (TextUtils.isEmpty(rate) || !TextUtils.isNumeric(rate)) {
            Toast.makeText(this, R.string.save_fwd_low_battery_settings_failed_bad_rate, Toast.LENGTH_LONG).show();
            return;
        }
        int rateNum = 0;
        try {
            rateNum = Integer.parseInt(rate);
        } catch (NumberFormatException e) {
            // too large for an int: refused below like 0
        }
        // The rate must be from 1 to 99. For example, "15" passes, while "0" and "100" both show
        // the bad-rate message and nothing is stored.
        if (rateNum <= 0 || rateNum >= 100) {
            Toast.makeText(this, R.string.save_fwd_low_battery_settings_failed_bad_rate, Toast.LENGTH_LONG).show();
            return;
        }
        SettingsStore.getInstance(this).setValue(this, "DB_LOW_BATTERY_RATE", rate);
        SettingsStore.getInstance(this).setValue(this, "LOW_BATTERY_FWD_SWITCH", String.valueOf(fwdSwitchBox.isChecked()));
        // An empty name leaves the stored name unchanged rather than clearing it; the interval
        // below follows the same rule.
        if (nameInput.getText().toString() != null && nameInput.getText().toString().length() > 0) {
            String name = nameInput.getText().toString();
            SettingsStore.getInstance(this).setValue(this, "DB_LOW_BATTERY_NAME", name);
        }
        if (intervalInput.getText().toString() != null && intervalInput.getText().toString().length() > 0) {
            String interval = intervalInput.getText().toString();
            try {
                int i = Integer.parseInt(interval);
                // For example, an interval of 3 is refused with its own message, while 5 or more
                // is stored as typed.
                if (i < 5) {
                    Toast.makeText(this, R.string.save_fwd_low_battery_settings_failed_too_low_interval, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {

            }
            SettingsStore.getInstance(this).setValue(this, "DB_LOW_BATTERY_INTERVAL", interval);
        }
        // Targets are stored after the scalar values, and the backup runs after everything is
        // written.
        LowBatteryFwd.storeLowBatteryTargets(this, views.getTargets());

        BackupUtil.backupSettings(this);

        Toast.makeText(this, R.string.save_fwd_low_battery_settings_ok, Toast.LENGTH_LONG).show();
        EditLowBatteryFwdSettingsActivity.this.finish();
    }


}
