/*
 * Edits the remote command that sends SMS: an on/off switch and a password kept by
 * RemoteControlUtil, with example and format help rendered from HTML strings. onCreate sets the
 * layout, calls the base onCreate, then loadSwitchAndExamples, which also loads the password.
 * onSaveRemoteControlSendSmsSettings checks the password, stores it with the switch state, makes a
 * backup and closes the screen.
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
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.RemoteControlUtil;
import com.syvotec.wozhuan3.utils.SubActivityChecker;

public class EditRemoteControlSendSMSActivity extends BaseSubActivity {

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

    private void loadSwitchAndExamples() {
        CheckBox cbSwitch = (CheckBox) findViewById(R.id.cbRemoteControlSmsSwitch);
        // The switch shows the stored state; no listener is attached, so changing it has no effect
        // until save.
        cbSwitch.setChecked(RemoteControlUtil.isSendSmsEnabled((EditRemoteControlSendSMSActivity.this)));

        TextView tvExample = (TextView) findViewById(R.id.tvRemoteControlSmsExample);
        // The resource text goes through String.format without arguments and then Html.fromHtml,
        // so its markup shows as styled text.
        tvExample.setText(Html.fromHtml(String.format(getString(R.string.RemoteControlSmsExample_desc))));

        TextView tvFormat = (TextView) findViewById(R.id.tvRemoteControlSmsFormat);
        tvFormat.setText(Html.fromHtml(String.format(getString(R.string.RemoteControlSmsFormat_desc))));
        loadPassword();
    }

    private void loadPassword() {
        EditText etPassword = (EditText) findViewById(R.id.etRemoteControlSmsPasswd);
        etPassword.setText(RemoteControlUtil.getSendSmsPassword(EditRemoteControlSendSMSActivity.this));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_remotecontrol_sendsms_settings);
        super.onCreate(savedInstanceState);

        loadSwitchAndExamples();

        this.setTitle(this.getString(R.string.navRemoteControlSendSms));
    }

    public void onSaveRemoteControlSendSmsSettings(View view) {
        EditText etPasswordToSms = (EditText) findViewById(R.id.etRemoteControlSmsPasswd);
        CheckBox cbSmsSwitch = (CheckBox) findViewById(R.id.cbRemoteControlSmsSwitch);
        // The password is trimmed, so input of only spaces counts as empty and gets the
        // missing-password toast.
        String smsPasswdSet = etPasswordToSms.getText().toString().trim();
        if (TextUtils.isEmpty(smsPasswdSet)) {
            Toast.makeText(EditRemoteControlSendSMSActivity.this, R.string.bad_remote_control_sendsms_passwd, Toast.LENGTH_LONG).show();
            return;
        }
        // After trimming, fewer than six characters is refused: "abc12" fails, "abc123" passes.
        if (smsPasswdSet.length() < 6) {
            Toast.makeText(EditRemoteControlSendSMSActivity.this, R.string.bad_remote_control_params_too_short, Toast.LENGTH_LONG).show();
            return;
        }
        // The settings are saved before the backup, so the backup holds the new values.
        RemoteControlUtil.saveSendSms(this, smsPasswdSet, cbSmsSwitch.isChecked());
        BackupUtil.backup(this);
        Toast.makeText(EditRemoteControlSendSMSActivity.this, R.string.save_ok, Toast.LENGTH_LONG).show();
        // close activity
        finish();
    }

}
