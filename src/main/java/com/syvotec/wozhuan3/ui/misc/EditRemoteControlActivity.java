/*
 * Edits the remote control settings: an on-password, an off-password and three flags kept by
 * RemoteControlUtil. onCreate sets the layout, calls the base onCreate, then loadSwitches, which
 * also calls loadPasswords, fills every field from storage. onSaveRemoteControlSettings reads the
 * same five views, rejects bad passwords with a toast and otherwise saves everything in one call,
 * logs an event and closes the screen.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.ActivityChecker;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.utils.EventLogger;
import com.syvotec.wozhuan3.utils.RemoteControlUtil;
import com.syvotec.wozhuan3.utils.SubActivityChecker;

public class EditRemoteControlActivity extends BaseSubActivity {

    @Override
    protected ActivityChecker getChecker() {
        return SubActivityChecker.getInstance();
    }

    @Override
    protected boolean useChecker() {
        return true;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    private void loadSwitches() {
        CheckBox cbRemoteControlSwitch = (CheckBox) findViewById(R.id.cbRemoteControlSwitch);
        CheckBox cbAllEqual = (CheckBox) findViewById(R.id.cbRemoteControlAllEqual);
        CheckBox cbAllowNumber = (CheckBox) findViewById(R.id.cbRemoteControlAllowNumber);
        // Each flag is read on its own, so the three boxes show whatever is stored, in any
        // combination.
        cbRemoteControlSwitch.setChecked(RemoteControlUtil.isEnabled(this));
        cbAllEqual.setChecked(RemoteControlUtil.isAllEqual(this));
        cbAllowNumber.setChecked(RemoteControlUtil.isAllowNumber(this));
        loadPasswords();
    }

    private void loadPasswords() {
        EditText etPasswordOn = (EditText) findViewById(R.id.etRemoteControlPasswdOn);
        EditText etPasswordOff = (EditText) findViewById(R.id.etRemoteControlPasswdOff);
        etPasswordOn.setText(RemoteControlUtil.getPasswordOn(this));
        etPasswordOff.setText(RemoteControlUtil.getPasswordOff(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_remotecontrol_settings);
        super.onCreate(savedInstanceState);

        loadSwitches();

        this.setTitle(this.getString(R.string.navRemoteControl));
    }

    public void onSaveRemoteControlSettings(View view) {
        EditText etPasswordOn = (EditText) findViewById(R.id.etRemoteControlPasswdOn);
        EditText etPasswordOff = (EditText) findViewById(R.id.etRemoteControlPasswdOff);
        CheckBox cbRemoteControlSwitch = (CheckBox) findViewById(R.id.cbRemoteControlSwitch);
        CheckBox cbAllEqual = (CheckBox) findViewById(R.id.cbRemoteControlAllEqual);
        CheckBox cbAllowNumber = (CheckBox) findViewById(R.id.cbRemoteControlAllowNumber);

        // Both passwords are trimmed before any check and are stored trimmed.
        String passwordOn = etPasswordOn.getText().toString().trim();
        String passwordOff = etPasswordOff.getText().toString().trim();

        // The checks run in order and stop at the first failure: both passwords present, each at
        // least six characters, then different from each other.
        if (TextUtils.isEmpty(passwordOn) || TextUtils.isEmpty(passwordOff)) {
            Toast.makeText(this, R.string.bad_remote_control_params, Toast.LENGTH_LONG).show();
            return;
        }
        if (passwordOn.length() < 6 || passwordOff.length() < 6) {
            Toast.makeText(this, R.string.bad_remote_control_params_too_short, Toast.LENGTH_LONG).show();
            return;
        }
        // Example: "123456" for both passes the length check but is refused here, because on and
        // off would be the same command.
        if (passwordOff.equals(passwordOn)) {
            Toast.makeText(this, R.string.bad_remote_control_params_all_equal, Toast.LENGTH_LONG).show();
            return;
        }
        // The three box states are saved as they are; none of them is checked against the
        // passwords.
        RemoteControlUtil.save(this, passwordOn, passwordOff, cbRemoteControlSwitch.isChecked(), cbAllEqual.isChecked(), cbAllowNumber.isChecked());

        Toast.makeText(this, R.string.save_ok, Toast.LENGTH_LONG).show();
        // Only the main switch state goes into the event log, never the passwords.
        EventLogger.log(this, "remoteControlSaved", "switch", String.valueOf(cbRemoteControlSwitch.isChecked()));

        finish();
    }

}
