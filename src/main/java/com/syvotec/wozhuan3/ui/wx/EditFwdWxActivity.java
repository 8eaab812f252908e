/*
 * Edits the wx forwarding settings: a main switch, a second switch, a discard-retry switch and its
 * numeric limit. Each control is filled from WxForwardManager when the screen is built. Nothing is
 * written until the save handler runs. It validates the limit, writes all four values, backs the
 * settings up and closes the screen.
 */
package com.syvotec.wozhuan3.ui.wx;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.SettingsHelper;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SubActivityChecker;
import com.syvotec.wozhuan3.utils.WxForwardManager;

public class EditFwdWxActivity extends BaseSubActivity {
    private CheckBox fwdSwitch = null;
    private CheckBox fwdByOldSwitch = null;

    private CheckBox discardRetrySwitch = null;
    private EditText discardRetryLimit = null;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected boolean isTitleEnabled() {
        return false;
    }

    @Override
    protected boolean isHomeEnabled() {
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_wx_settings);
        super.onCreate(savedInstanceState);
        initViews();

        setTitle(getString(R.string.navSMSFwdWx));
    }

    private void initViews() {
        fwdSwitch = (CheckBox) findViewById(R.id.cbFwdWxSwitch);
        fwdSwitch.setChecked(WxForwardManager.isWxOn(this));

        fwdByOldSwitch = (CheckBox) findViewById(R.id.cbFwdWxByOldSwitch);
        fwdByOldSwitch.setChecked(WxForwardManager.isRetryEnabled(this));
        // Only turning this switch on shows the warning dialog; turning it off shows nothing, and
        // either state is stored only on save.
        fwdByOldSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ChoiceDialog.showConfirm(
                            EditFwdWxActivity.this,
                            R.string.confirm_title,
                            R.string.confirm_wx_old,
                            new ChoiceDialog.ChoiceListener() {
                                @Override
                                public void onChoice(int which) {
                                    // the dialog is only a warning; the choice is not acted on
                                }
                            });
                };
            }
        });

        discardRetrySwitch = (CheckBox) findViewById(R.id.cbFwdWxDiscardRetrySwitch);
        discardRetrySwitch.setChecked(WxForwardManager.isDiscardRetryOn(this));

        discardRetryLimit = (EditText) findViewById(R.id.etFwdWxDiscardRetryLimit);
        // The stored limit is shown as plain text and parsed back in onSaveFwdWxSettings.
        discardRetryLimit.setText(String.valueOf(WxForwardManager.getDiscardRetryLimit(this)));
    }

    public void onHelpWx(View view) {
        Uri uri = Uri.parse("http://www.app-vendor.example?t=help_wx");

        // The channel check picks which of the two help pages is opened.
        if (SmsAppHelper.hasChannelPrefixB(this)) {
            uri = Uri.parse("https://www.app-vendor.example/en/?t=help_wx");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // startActivity throws when no app can handle the view intent; the toast reports that
        // instead of letting the exception escape.
        try {
            startActivity(intent);
        }catch (Exception e){
            Toast.makeText(this,R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    public void onManageNetNumbers(View v) {
        Intent myIntent = new Intent(this, EditFwdWxTargetsActivity.class);
        // Started without a result request, unlike in the chooser screen, so nothing here is
        // reloaded when the editor closes.
        this.startActivity(myIntent);
    }

    public void onSaveFwdWxSettings(View view) {
        String limitStr = discardRetryLimit.getText().toString().trim();
        // limit starts at -1 so text that Integer.parseInt rejects fails the check below: "abc"
        // leaves -1 and shows the toast, while "5" is saved as 5.
        int limit = -1;
        try {
            limit = Integer.parseInt(limitStr);
        } catch (NumberFormatException e) {
            // too large for an int: refused below like other bad text
        }
        if (!TextUtils.isNumeric(limitStr) || limit < 0) {
            Toast.makeText(this, R.string.invalid_number, Toast.LENGTH_SHORT).show();
            return;
        }

        // Settings are written only after the limit passes, so an invalid limit saves none of the
        // switches either.
        WxForwardManager.setWxSwitch(this, fwdSwitch.isChecked());

        WxForwardManager.setCheckTimeout(this, fwdByOldSwitch.isChecked());

        WxForwardManager.setDiscardRetry(this, discardRetrySwitch.isChecked());
        WxForwardManager.setDiscardRetryLimit(this, limit);

        // The backup runs after all the setters, so it includes the values just saved.
        BackupUtil.backupSettings(this);

        Toast.makeText(this, R.string.save_ok, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * @return the settingsHelper
     */
    @Override
    protected SettingsHelper getSettingsHelper() {
        // Supplies the shared SubActivityChecker instance as this screen's settings helper.
        return SubActivityChecker.getInstance();
    }
}
