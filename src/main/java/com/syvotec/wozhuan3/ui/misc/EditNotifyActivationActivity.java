/*
 * Screen that sets up activation notification: a switch plus a target phone number and email.
 * initViews fills the fields from ActivationNotifier. onSave validates the input and stores it
 * through ActivationNotifier, asking for confirmation first when a phone number is given, and
 * onTest sends a test notification. Views and click handlers are bound through ButterKnife
 * annotations.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.utils.ActivationNotifier;
import com.syvotec.wozhuan3.utils.EmailForwarder;

public class EditNotifyActivationActivity extends BaseSubActivity {

    @BindView(R.id.etTargetPhone)
    EditText etTargetPhone;
    @BindView(R.id.etTargetEmail)
    EditText etTargetEmail;
    @BindView(R.id.cbFwddailySwitch)
    CheckBox cbFwddailySwitch;
    @BindView(R.id.tvSave)
    TextView tvSave;

    private void initViews() {
        cbFwddailySwitch.setChecked(ActivationNotifier.isSwitchOn(this));
        etTargetEmail.setText(ActivationNotifier.getTargetEmail(this));
        etTargetPhone.setText(ActivationNotifier.getTargetPhone(this));
    }

    @OnClick(R.id.tvSave)
    public void onSave() {
        final boolean enabled = cbFwddailySwitch.isChecked();
        final String email, phone;
        if (enabled) {
            phone = etTargetPhone.getText().toString().trim();
            email = etTargetEmail.getText().toString().trim();
            // With the switch on, at least one of phone or email must be non-empty, and an email,
            // if given, must pass isValidEmailAddress. Example: both fields blank after trimming
            // shows input_not_valid and nothing is saved.
            if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
                Toast.makeText(this, R.string.input_not_valid, Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isNotEmpty(email)) {
                if (!EmailForwarder.isValidEmailAddress(email)) {
                    Toast.makeText(this, R.string.bad_email_address, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } else {
            // Switching off saves only the switch through saveSwitch, skipping all validation of
            // the phone and email fields.
            ActivationNotifier.saveSwitch(this, enabled);
            Toast.makeText(this, R.string.act_notify_switched_off, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // A phone number brings up a confirmation dialog. Only choice 0 saves and closes; any
        // other choice leaves the screen open with nothing saved. Email-only input saves directly.
        if (!TextUtils.isEmpty(phone)) {
            ChoiceDialog.show(this, R.string.confirm_title, R.string.confirm_phone_not_self,
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int choice) {
                            if (choice == 0) {
                                ActivationNotifier.saveSettings(EditNotifyActivationActivity.this, enabled, phone, email);
                                finish();
                            }
                        }
                    });
        } else {
            ActivationNotifier.saveSettings(this, enabled, phone, email);
            finish();
        }
    }

    @OnClick(R.id.tvTest)
    public void onTest() {
        ActivationNotifier.notifyActivation(this, true);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_notifyactivation);
        // ButterKnife.bind must follow setContentView so the annotated views exist, and it runs
        // before initViews, which reads them.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.nav_activation_notify));
        initViews();
    }
}
