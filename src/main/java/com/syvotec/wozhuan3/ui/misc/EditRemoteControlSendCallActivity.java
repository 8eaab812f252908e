/*
 * Sets up the remote command that places a phone call: an on/off switch and a password kept by
 * RemoteControlUtil, with help text showing the message format and an example. Saving checks the
 * password and READ_PHONE_STATE, stores the values and makes a backup. The test button asks for
 * confirmation and then feeds a made-up incoming message to TestMessageFactory, using the password
 * as typed rather than the saved one. The activity also declares CALL_PHONE as required and runs
 * App.init in prepare.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.ActivityChecker;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.utils.PermissionChecker;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.RemoteControlUtil;
import com.syvotec.wozhuan3.utils.SubActivityChecker;
import com.syvotec.wozhuan3.utils.TestMessageFactory;

public class EditRemoteControlSendCallActivity extends BaseSubActivity {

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

    private void loadSwitchAndFormats() {
        CheckBox cbSwitch = (CheckBox) findViewById(R.id.cbRemoteControlSendCallSwitch);
        cbSwitch.setChecked(RemoteControlUtil.isSendCallEnabled((EditRemoteControlSendCallActivity.this)));

        TextView tvFormat = (TextView) findViewById(R.id.tvRemoteControlSmsFormat);
        TextView tvExample = (TextView) findViewById(R.id.tvRemoteControlSmsExample);
        // The format and example strings are rendered as HTML, so their markup shows as styled
        // text.
        tvFormat.setText(Html.fromHtml(String.format(getString(R.string.RemoteControlSendCallFormat_desc))));
        tvExample.setText(Html.fromHtml(String.format(getString(R.string.RemoteControlSendCallExample_desc))));
        loadPassword();
    }

    private void loadPassword() {
        EditText etPassword = (EditText) findViewById(R.id.etRemoteControlSendCallPasswd);
        etPassword.setText(RemoteControlUtil.getSendCallPassword(EditRemoteControlSendCallActivity.this));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_remotecontrol_sendcall_settings);
        super.onCreate(savedInstanceState);

        loadSwitchAndFormats();

        this.setTitle(this.getString(R.string.navRemoteControlSendCall));
    }

    public void onSaveRemoteControlSendCallSettings(View view) {
        EditText etPasswordToCall = (EditText) findViewById(R.id.etRemoteControlSendCallPasswd);
        CheckBox cbPasswdSwitch = (CheckBox) findViewById(R.id.cbRemoteControlSendCallSwitch);

        // Empty input and input shorter than six characters after trimming get different toasts;
        // either one stops the save.
        String passwdSet = etPasswordToCall.getText().toString().trim();
        if (TextUtils.isEmpty(passwdSet)) {
            Toast.makeText(getApplicationContext(), R.string.bad_remote_control_sendsms_passwd, Toast.LENGTH_LONG).show();
            return;
        }
        if (passwdSet.length() < 6) {
            Toast.makeText(getApplicationContext(), R.string.bad_remote_control_params_too_short, Toast.LENGTH_LONG).show();
            return;
        }
        // The check runs straight after the request in the same call, so the save only goes ahead
        // if READ_PHONE_STATE is already held at this moment; otherwise a toast is shown and
        // nothing is stored.
        PermissionChecker.request(EditRemoteControlSendCallActivity.this, android.Manifest.permission.READ_PHONE_STATE);
        if (!PermissionChecker.hasPermissions(this, new String[] {android.Manifest.permission.READ_PHONE_STATE})) {
            Toast.makeText(getApplicationContext(), R.string.phonestate_permission_not_granted, Toast.LENGTH_LONG).show();
            return;
        }
        // The settings are saved before the backup, so the backup includes the new password and
        // switch.
        RemoteControlUtil.saveSendCall(this, passwdSet, cbPasswdSwitch.isChecked());
        BackupUtil.backup(this);
        Toast.makeText(getApplicationContext(), R.string.save_ok, Toast.LENGTH_LONG).show();
        // close activity
        finish();
    }

    /**
     * The test message is only sent after confirmation, and only for choice index 0.
     */
    public void onTestRemoteControlSendCallSettings(View view) {
        com.lanrensms.base.util.ChoiceDialog.show(EditRemoteControlSendCallActivity.this, R.string.confirm_title, R.string.confirm_test_sms2call, new com.lanrensms.base.util.ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                if (which == 0) {
                    sendTestSms();
                }
            }
        });
    }

    /**
     * The test uses the values on the screen, not the saved ones: the switch must be checked and
     * the password non-empty, but the six-character minimum is not enforced here.
     */
    private void sendTestSms() {
        EditText etPassword = (EditText) findViewById(R.id.etRemoteControlSendCallPasswd);
        boolean isChecked = ((CheckBox) findViewById(R.id.cbRemoteControlSendCallSwitch)).isChecked();
        if (!isChecked) {
            Toast.makeText(getApplicationContext(), R.string.switch_not_turnon, Toast.LENGTH_LONG).show();
            return;
        }
        // The simulated body joins a command word, the trimmed password and a code with "@@@"
        // between them, and it is passed on together with a fixed sender and the App instance.
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), R.string.bad_remote_control_sendsms_passwd, Toast.LENGTH_LONG).show();
            return;
        }
        // simulate an incoming command SMS carrying the configured password
        TestMessageFactory.createSoChangedMessageRaw((EditRemoteControlSendCallActivity.this), "111111111", "sms_call@@@" + password + "@@@*#06#", (App) EditRemoteControlSendCallActivity.this.getApplication());
    }

    /**
     * App.init runs after the base prepare, with this activity as its argument.
     */
    @Override
    protected void prepare() {
        super.prepare();
        App.init(EditRemoteControlSendCallActivity.this);
    }

    /**
     * CALL_PHONE is the only permission declared as required; READ_PHONE_STATE is requested
     * separately when saving.
     */
    @Override
    protected String[] getRequiredPermissions() {
        return new String[] {
                android.Manifest.permission.CALL_PHONE
        };
    }
}
