/*
 * Lets the user switch remote reply on or off and set its password, saving both only after the
 * password passes the checks. onCreate sets the layout before the base onCreate, then
 * initReplySwitch fills the checkbox and password field from RemoteReplyUtil. Turning the switch
 * on while WebForwarder holds no web account offers to open EditWebActivity.
 * onSaveRemoteReplySettings validates the password, stores it, makes a backup, sends a broadcast
 * and closes the screen.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.ActivityChecker;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.RemoteReplyUtil;
import com.syvotec.wozhuan3.utils.SubActivityChecker;
import com.syvotec.wozhuan3.utils.WebForwarder;

public class EditRemoteCmdActivity extends BaseSubActivity {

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

    private void initReplySwitch() {
        CheckBox cbReplySwitch = (CheckBox) findViewById(R.id.cbRemoteReplySwitch);
        // The stored state is applied before the listener is attached, so loading a checked switch
        // does not pop up the web-account dialog.
        cbReplySwitch.setChecked(RemoteReplyUtil.isEnabled(this));
        cbReplySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning the switch on with an empty web account prompts; declining the
                // dialog leaves the box checked.
                if (isChecked && TextUtils.isEmpty(WebForwarder.getWebAccount((EditRemoteCmdActivity.this)))){
                    // must config web
                    com.lanrensms.base.util.ChoiceDialog.show(EditRemoteCmdActivity.this, R.string.confirm_title, R.string.confirm_set_web, new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int which) {
                            // Only choice index 0 opens the web settings screen; any other index
                            // does nothing here.
                            if (which == 0) {
                                Intent intent = new Intent(getBaseContext(), EditWebActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                            }
                        }
                    });
                }
            }
        });
        loadReplyPassword();
    }

    private void loadReplyPassword() {
        EditText etRemoteReplyPasswd = (EditText) findViewById(R.id.etRemoteReplyPasswd);
        etRemoteReplyPasswd.setText(RemoteReplyUtil.getPassword(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must exist before super.onCreate and before initReplySwitch, which looks its
        // views up with findViewById.
        setContentView(R.layout.activity_edit_remotereply_settings);
        super.onCreate(savedInstanceState);

        initReplySwitch();

        this.setTitle(this.getString(R.string.navRemoteReply));
    }


    public void onSaveRemoteReplySettings(View view) {
        EditText etRemoteReplyPasswd = (EditText) findViewById(R.id.etRemoteReplyPasswd);
        CheckBox cbRemoteReplySwitch = (CheckBox) findViewById(R.id.cbRemoteReplySwitch);
        // The text is trimmed, so input of spaces only counts as empty and hits the first toast.
        String passwdSet = etRemoteReplyPasswd.getText().toString().trim();
        if (TextUtils.isEmpty(passwdSet)) {
            Toast.makeText(getApplicationContext(), R.string.bad_remote_reply_params, Toast.LENGTH_LONG).show();
            return;
        }
        // The length is measured after trimming: " 12345 " becomes "12345", five characters, and
        // is rejected, while "123456" passes.
        if (passwdSet.length() < 6) {
            Toast.makeText(getApplicationContext(), R.string.bad_remote_reply_params_too_short, Toast.LENGTH_LONG).show();
            return;
        }
        // The settings are saved before the backup and the broadcast, so whatever runs after them
        // can read the new values.
        RemoteReplyUtil.save(this, passwdSet, cbRemoteReplySwitch.isChecked());
        boolean remoteReplyAllowd = cbRemoteReplySwitch.isChecked();
        BackupUtil.backup(this);
        // Other components listening for this action string are told that the configuration has
        // changed.
        BroadcastSender.sendBroadcast(this, "com.example.smsrelay.NET_CONFIG_CHANGED");
        Toast.makeText(getApplicationContext(), R.string.save_ok, Toast.LENGTH_LONG).show();
        // close activity
        finish();
    }
}
