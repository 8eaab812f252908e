/*
 * Settings screen for forwarding over the network. It holds a switch to enable forwarding, a
 * switch for the older push path, a switch for discarding retries, and the retry limit.
 * loadSettings looks up the views and fills them from FwdByNetPushUtils. onSaveFwdByNetSettings
 * checks the limit, writes all four values back in one call, backs up settings and broadcasts a
 * change notice. Other buttons open the target editor or a help page in a browser.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.FwdByNetPushUtils;

public class EditFwdByNetActivity extends BaseSubActivity {

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected boolean needsPermissions() {
        return false;
    }

    /**
     * These view fields are set only in loadSettings, so the save handler depends on onCreate
     * having run it.
     */
    private CheckBox fwdByNetSwitch;
    private CheckBox pushByOldSwitch;
    private CheckBox discardRetrySwitch;
    private EditText discardRetryLimit;

    private ProgressDialog progressDialog;

    private void loadSettings() {
        fwdByNetSwitch = (CheckBox) findViewById(R.id.cbFwdByNetSwitch);
        boolean enabled = FwdByNetPushUtils.canSend(this);
        fwdByNetSwitch.setChecked(enabled);

        pushByOldSwitch = (CheckBox) findViewById(R.id.cbFwdByNetPushByOldSwitch);
        pushByOldSwitch.setChecked(FwdByNetPushUtils.isCheckTimeout(this));
        // Checking this box shows a confirmation while unchecking shows none. The dialog's choice
        // leaves the box checked either way.
        pushByOldSwitch.setOnCheckedChangeListener((cb, isChecked) -> {
                    if (isChecked) {
                        ChoiceDialog.showConfirm(EditFwdByNetActivity.this,
                                R.string.confirm_title, R.string.confirm_wx_old,
                                new ChoiceDialog.ChoiceListener() {
                                    @Override
                                    public void onChoice(int choice) {

                                    }
                                });
                    }
                }
        );

        discardRetrySwitch = (CheckBox) findViewById(R.id.cbFwdByNetPushDiscardRetrySwitch);
        discardRetrySwitch.setChecked(FwdByNetPushUtils.isDiscardRetry(this));

        discardRetryLimit = (EditText) findViewById(R.id.etFwdByNetPushDiscardRetryLimit);
        // The stored limit is shown as decimal text, and it must pass the digit check again on
        // save.
        discardRetryLimit.setText(String.valueOf(FwdByNetPushUtils.getRetryLimit(this)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_fwdbynet);
        // The layout is set first, then the base onCreate runs, then loadSettings, which needs the
        // inflated views.
        super.onCreate(savedInstanceState);
        loadSettings();
        setTitle(getString(R.string.navFwdByNet));
    }

    public void onManageNetNumbers(View view) {
        Intent intent = new Intent(this, EditFwdByNetTargetsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void onRefreshFwdByNet(View view) {
    }

    public void onSaveFwdByNetSettings(View view) {
        String retryString = discardRetryLimit.getText().toString().trim();
        // When isDigits fails, nothing is saved and the screen stays open with an invalid_number
        // toast.
        if (!StringUtils.isDigits(retryString)) {
            Toast.makeText(this, R.string.invalid_number, Toast.LENGTH_SHORT).show();
            return;
        }
        FwdByNetPushUtils.saveConfig(this, fwdByNetSwitch.isChecked(), pushByOldSwitch.isChecked(),
                discardRetrySwitch.isChecked(), Integer.parseInt(retryString));
        // Settings are persisted first, then backed up, then the broadcast is sent, so receivers
        // see the new config before the screen confirms and closes.
        BackupUtil.backupSettings(this);
        BroadcastSender.sendBroadcast(this, "com.example.wozhuan3.NET_CONFIG_CHANGED");
        Toast.makeText(this, R.string.save_ok, Toast.LENGTH_LONG).show();
        finish();
    }

    public void onViewFwdByNetFAQ(View view) {
        Uri uri = Uri
                .parse("http://www.smsforward.example?t=help_ss");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws ActivityNotFoundException when nothing can view the link; any
        // exception here only shows openweb_failed.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG)
                    .show();

        }
    }


}
