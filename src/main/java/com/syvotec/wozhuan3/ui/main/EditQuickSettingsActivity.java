/*
 * Collects quick-setup forwarding options and saves them: which events to forward (missed calls,
 * incoming SMS, low battery, notifications) and where to send them (a master phone, an email
 * address or both). Ticking an event checkbox requests that event's runtime permission. The save
 * button runs onSaveQuickSettings, which builds a QuickSettings from the widgets and validates it.
 * A passing result goes through a summary dialog in confirmSaveQuickSettings, then saveSettings,
 * then an offer to send a test message. Every finishing path ends in exitSetup, whose behaviour
 * depends on the fromInner flag. The quickSettings field is how the save button hands its result
 * to saveSettings and the test step.
 */
package com.syvotec.wozhuan3.ui.main;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.PermissionChecker;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.QuickSettings;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.EmailForwarder;
import com.syvotec.wozhuan3.utils.QuickSettingsApplier;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.TestMessageFactory;

import java.util.Date;
import java.util.List;

public class EditQuickSettingsActivity extends BaseActivity {


    /**
     * The four event checkboxes; their listeners in initViews request permissions and show or hide
     * the matching description view.
     */
    private CheckBox missCallCheckBox;
    private CheckBox incomingSmsCheckBox;
    private CheckBox lowBatteryCheckBox;
    private CheckBox notifCheckBox;
    private TextView missCallDescView;
    private TextView incomingSmsDescView;
    private TextView notifDescView;
    private TextView lowBatteryDescView;
    /**
     * Replaced by a new object on every save press and read later by saveSettings; it stays null
     * until the save button has been pressed once.
     */
    private QuickSettings quickSettings;
    /**
     * True only when the launching intent carries "startFromInner" as true; exitSetup reads it to
     * choose between finishing and opening the main activity.
     */
    private boolean fromInner;


    /**
     * Checked before incoming-SMS forwarding is allowed; READ_CONTACTS is also in the phone-state
     * set, so granting either set covers it.
     */
    private static final String[] smsPermissions = new String[]{Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS};


    private static final String[] phoneStatePermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS};


    /**
     * Runs when the missed-call box is ticked and does nothing if every permission is already
     * held. Otherwise it shows a toast and requests the whole set. Any refusal unticks the box,
     * which runs its listener again with false and hides the description. A full grant sends a
     * broadcast so other components can react.
     */
    private void checkCallLogPermission() {
        if (!PermissionChecker.hasPermissions(this, phoneStatePermissions)) {
            Toast.makeText(getApplicationContext(), R.string.phonestate_permission_not_granted, Toast.LENGTH_LONG).show();

            PermissionChecker.request(EditQuickSettingsActivity.this, new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    // A single refused permission counts as failure, even if the rest were
                    // granted.
                    if (!multiplePermissionsReport.areAllPermissionsGranted()) {
                        missCallCheckBox.setChecked(false);
                    } else {
                        BroadcastSender.sendBroadcast(EditQuickSettingsActivity.this, "com.example.app.BC_PERM_CALLLOG_GRANTED");
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                }
            }, phoneStatePermissions);
        }
    }

    /**
     * Returns at once if listener access is already enabled, otherwise asks SmsAppHelper to enable
     * it. The outcome is not awaited here; onSaveQuickSettings checks access again before saving.
     */
    private void checkNotifPermission() {
        if (SmsAppHelper.isNotificationListenerEnabled(this)) {
            return;
        }

        SmsAppHelper.enableNotificationListener(this);
        return;
    }

    /**
     * Same flow as checkCallLogPermission, but for the SMS set, and a refusal unticks the
     * incoming-SMS box.
     */
    private void checkSmsPermission() {
        if (!PermissionChecker.hasPermissions(this, smsPermissions)) {
            Toast.makeText(getApplicationContext(), R.string.sms_permission_not_granted, Toast.LENGTH_LONG).show();

            PermissionChecker.request(EditQuickSettingsActivity.this, new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    if (!multiplePermissionsReport.areAllPermissionsGranted()) {
                        incomingSmsCheckBox.setChecked(false);
                    } else {
                        BroadcastSender.sendBroadcast(EditQuickSettingsActivity.this, "com.example.app.BC_PERM_SMS_GRANTED");
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                }
            }, smsPermissions);
        }
    }

    /**
     * When SmsAppHelper reports a test SMS can't be sent, the dialog is skipped and setup exits
     * directly. Choice 0 runs the test; any other choice exits without testing.
     */
    private void confirmTestQuickSettings(final QuickSettings settings) {

        if (!SmsAppHelper.canSendTestSms(this)) {
            exitSetup();
            return;
        }
        ChoiceDialog.show(this,
                R.string.confirm_title,
                R.string.confirm_test_quicksettings,
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int position) {
                        if (position == 0) {
                            sendTestSms(settings);
                        } else {
                            exitSetup();
                        }
                    }
                });
    }


    /**
     * Chooses a summary template by which targets are filled. Example: phone "5551234" with an
     * empty email gives the phone-only template with the notification hint and "5551234". If both
     * are empty no branch matches and msg stays null; onSaveQuickSettings rejects that case before
     * calling here. Only choice 0 saves.
     */
    private void confirmSaveQuickSettings(final QuickSettings quickSettings) {
        String msg = null;

        if (quickSettings.getMasterPhone().length() > 0
                && quickSettings.getEmailNewTo().length() == 0) {
            msg = String.format(getString(R.string.confirm_qs_template_phone),
                    getNotifFwdHint(quickSettings),
                    quickSettings.getMasterPhone());

        } else if (quickSettings.getMasterPhone().length() == 0
                && quickSettings.getEmailNewTo().length() > 0) {
            msg = String.format(getString(R.string.confirm_qs_template_email),
                    getNotifFwdHint(quickSettings),
                    quickSettings.getEmailNewTo());

        } else if (quickSettings.getMasterPhone().length() > 0
                && quickSettings.getEmailNewTo().length() > 0) {
            msg = String
                    .format(getString(R.string.confirm_qs_template_both),
                            getNotifFwdHint(quickSettings),
                            quickSettings.getMasterPhone(),
                            quickSettings.getEmailNewTo());
        }
        ChoiceDialog.showMessage(this,
                getString(R.string.confirm_title),
                msg, new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int position) {
                        if (position == 0) {
                            saveSettings();
                        }
                    }
                });

    }

    /**
     * Applies the settings built by the last save press and tells App they changed, so
     * quickSettings must already be set. It then chains straight into the test offer.
     */
    private void saveSettings() {
        QuickSettingsApplier.applySettings(this, quickSettings);
        App.onSettingsChanged(this);
        Toast.makeText(getApplicationContext(),
                R.string.save_ok, Toast.LENGTH_LONG).show();
        // offer a test right after saving
        confirmTestQuickSettings(quickSettings);
    }

    /**
     * Supplies the first format argument of every summary template: the notification-forwarding
     * phrase when that option is on, and an empty string when it is off or settings are null.
     */
    private String getNotifFwdHint(QuickSettings quickSettings) {
        if (quickSettings != null) {
            if (quickSettings.isNotifFwdOn()) {
                return this.getString(R.string.fwd_notif_string);
            }
        }
        return "";
    }


    /**
     * When started from inside the app this only finishes, returning to the caller. Otherwise it
     * opens the main activity.
     */
    private void exitSetup() {
        if (!fromInner) {
            SmsAppHelper.openMainActivity(this);
        } else {
            finish();
        }
    }


    /**
     * Used for the simple channel to hide the email, missed-call and low-battery rows and their
     * headers. initViews calls showEmailItem afterwards, which makes the email row visible again.
     */
    private void hideOptionalItems() {
        RelativeLayout rlEmail = (RelativeLayout) findViewById(R.id.rlQSEmail);
        RelativeLayout rlMissCall = (RelativeLayout) findViewById(R.id.rlQSMissCall);
        TextView tvLowBattery = (TextView) findViewById(R.id.tvQSLowBattery);
        RelativeLayout rlLowBattery = (RelativeLayout) findViewById(R.id.rlQSLowBattery);
        TextView tvIncomingSMS = (TextView) findViewById(R.id.tvQSMissCall);
        TextView tvNotif = (TextView) findViewById(R.id.tvQSEmail);
        rlEmail.setVisibility(View.GONE);
        rlMissCall.setVisibility(View.GONE);
        tvLowBattery.setVisibility(View.GONE);
        rlLowBattery.setVisibility(View.GONE);
        tvIncomingSMS.setVisibility(View.GONE);
        tvNotif.setVisibility(View.GONE);
    }

    /**
     * Hides both the missed-call row and its header so neither takes space.
     */
    private void hideMissCallItem() {
        RelativeLayout rlMissCall = (RelativeLayout) findViewById(R.id.rlQSMissCall);
        TextView tvMissCall = (TextView) findViewById(R.id.tvQSMissCall);
        rlMissCall.setVisibility(View.GONE);
        tvMissCall.setVisibility(View.GONE);
    }

    /**
     * Looks up the views and wires the listeners; it must run after setContentView. The visibility
     * adjustments at the end run in a fixed order.
     */
    private void initViews() {
        notifCheckBox = (CheckBox) this.findViewById(R.id.cbQSNotif);
        missCallCheckBox = (CheckBox) this.findViewById(R.id.cbQSMissCall);
        incomingSmsCheckBox = (CheckBox) this.findViewById(R.id.cbQSIncomingSMS);
        lowBatteryCheckBox = (CheckBox) this.findViewById(R.id.cbQSLowBattery);

        incomingSmsDescView = (TextView) this.findViewById(R.id.tvQSIncomingSMSDesc);
        notifDescView = (TextView) this.findViewById(R.id.tvQSNotifDesc);
        lowBatteryDescView = (TextView) this.findViewById(R.id.tvQSLowBatteryDesc);
        missCallDescView = (TextView) this.findViewById(R.id.tvQSMissCallDesc);

        // Ticking starts the permission or access check, and the description follows the checked
        // state. Unticking only hides the description; it does not revoke anything.
        notifCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    checkNotifPermission();
                }
                notifDescView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        missCallCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    checkCallLogPermission();
                }
                missCallDescView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        incomingSmsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    checkSmsPermission();
                }
                incomingSmsDescView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Low-battery forwarding needs no permission, so this listener only toggles the
        // description.
        lowBatteryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                lowBatteryDescView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });


        // Defaults to false when the intent has no extras, so exitSetup then opens the main
        // activity.
        fromInner = false;
        if (getIntent().getExtras() != null) {
            fromInner = getIntent().getBooleanExtra("startFromInner", false);
        }

        if (SmsAppHelper.isProEnUltimate(this)) {
            hideMissCallItem();
        }
        if (SmsAppHelper.isSimpleChannel(this)
        ) {
            hideOptionalItems();
        }
        // Runs last so the email row is shown even after hideOptionalItems has hidden it.
        showEmailItem();
    }

    /**
     * Writes the string "true" under "SKIP_QS" in SettingsStore.
     */
    private void saveSkipFlag(Boolean b) {
        SettingsStore ss = SettingsStore.getInstance(this);
        ss.setValue(this, "SKIP_QS", String.valueOf(true));
    }

    /**
     * Builds the help address, using a different page when SmsAppHelper reports a foreign channel
     * prefix. If no activity can view the URI, startActivity throws and a toast is shown instead.
     */
    private void openHelpPage() {
        Uri helpUri = Uri.parse("http://www.forwarder.example?t=help");
        if(SmsAppHelper.hasForeignChannelPrefix(this)) {
            helpUri = Uri.parse("https://www.forwarder.example/en/?t=help_setup");
        }
        Intent web = new Intent(Intent.ACTION_VIEW, helpUri);
        try {
            this.startActivity(web);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    public void onHelp(View view) {
        openHelpPage();
    }

    /**
     * Has two paths. If sending is not possible yet, a dialog appears and the check is repeated
     * when the user picks any option: still blocked gives a failure toast, otherwise the message
     * is created. Both outcomes then exit. If sending is possible, the message is created at once
     * and a success dialog exits on any choice.
     */
    private void sendTestSms(QuickSettings settings) {
        final App app = (App) getApplication();
        if (!SmsAppHelper.canSendTestSms(this)) {

            ChoiceDialog.show(
                    this,
                    R.string.confirm_title,
                    R.string.permission_required_totest,
                    new ChoiceDialog.ChoiceListener() {


                        @Override
                        public void onChoice(int which) {
                            if (!SmsAppHelper.canSendTestSms(EditQuickSettingsActivity.this)) {
                                Toast.makeText(getApplicationContext(), R.string.test_failed, Toast.LENGTH_SHORT).show();
                                exitSetup();

                            } else {
                                // The body is the test template filled with the current Date's
                                // default string form.
                                Date enterKeyDate = new Date();
                                String testSMSBody = null;

                                testSMSBody = String.format(getBaseContext().getString(R.string.template_test_sms),
                                        String.valueOf(enterKeyDate));

                                // Passes the fixed sender string, the body and the App instance to
                                // TestMessageFactory.
                                TestMessageFactory.createSoChangedMessageWithBody(EditQuickSettingsActivity.this, "12345678", testSMSBody, app);

                                Toast.makeText(getApplicationContext(),
                                        R.string.test_ok, Toast.LENGTH_SHORT).show();

                                exitSetup();
                            }
                        }

                    });
        } else {
            Date enterKeyDate = new Date();
            String testSMSBody = null;

            testSMSBody = String.format(getBaseContext().getString(R.string.template_test_sms),
                    String.valueOf(enterKeyDate));

            TestMessageFactory.createSoChangedMessageWithBody(this, "12345678", testSMSBody, app);
            ChoiceDialog
                    .show(this,
                            R.string.confirm_title,
                            R.string.test_ok,
                            new ChoiceDialog.ChoiceListener() {


                                @Override
                                public void onChoice(int position) {
                                    exitSetup();
                                }
                            });
        }
    }

    private void showEmailItem() {
        RelativeLayout rlEmail = (RelativeLayout) findViewById(R.id.rlQSEmail);
        TextView tvEmail = (TextView) findViewById(R.id.tvQSEmail);
        rlEmail.setVisibility(View.VISIBLE);
        tvEmail.setVisibility(View.VISIBLE);
    }

    /**
     * Emits one value on the IO scheduler so the settings write runs off the main thread. Errors
     * are only logged, and the subscription is not kept.
     */
    private void markSkipQuickSettings() {
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .subscribe(r -> saveSkipFlag(r), e -> DebugLog.logError("", e));
    }

    /**
     * Returns false, and getRequiredPermissions returns null, because this screen requests
     * permissions per checkbox instead.
     */
    @Override
    protected boolean shouldCheckPermissions() {
        return false;
    }

    /**
     * Only choice 0 records the skip flag and leaves; any other choice keeps the user on this
     * screen.
     */
    @Override
    protected void onPermissionsDenied() {
        ChoiceDialog
                .show(this,
                        R.string.confirm_title,
                        R.string.confirm_not_enough_perms,
                        new ChoiceDialog.ChoiceListener() {

                            @Override
                            public void onChoice(int position) {

                                if (0 == position) {
                                    // yes
                                    markSkipQuickSettings();
                                    exitSetup();
                                }
                            }
                        });
    }

    /**
     * Saves straight after the base class handles the grant, relying on quickSettings having been
     * built already.
     */
    @Override
    protected void onPermissionsGranted() {
        super.onPermissionsGranted();
        saveSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, which looks up views in it.
        setContentView(R.layout.activity_edit_quick_settings);
        initViews();
        setTitle(getString(R.string.navQuickSettings));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // call back when save button was pressed.
    public void onSaveQuickSettings(View v) {
        // Runs before validation, so the skip flag is stored even when the save is rejected below.
        markSkipQuickSettings();
        EditText netEdit = (EditText) findViewById(R.id.etQsLocalPhone);
        EditText phoneEdit = (EditText) findViewById(R.id.etMasterPhone);
        CheckBox fwdOnCheckbox = (CheckBox) findViewById(R.id.cbQSFwdOn);
        // when user want to save a settings, set the quick settings forward
        // on.
        fwdOnCheckbox.setChecked(true);
        CheckBox fwdOnDeleteCheckBox = (CheckBox) findViewById(R.id.cbQSFwdDeleteOn);
        CheckBox fwdOnReadCheckBox = (CheckBox) findViewById(R.id.cbQSFwdReadOn);
        CheckBox fwdOnWorkDayOnCheckBox = (CheckBox) findViewById(R.id.cbQSFwdOnWorkDayOn);

        // This local shadows the field but uses the same view id, so both refer to one widget.
        CheckBox lowBatteryCheckBox = (CheckBox) findViewById(R.id.cbQSLowBattery);
        CheckBox popupCheckBox = (CheckBox) findViewById(R.id.cbQSPopup);
        EditText emailNewToTextBox = (EditText) findViewById(R.id.etQSEmail);
        CheckBox wifiSendEmailCheckBox = (CheckBox) findViewById(R.id.cbQSEmailWifi);
        CheckBox onlyFwdContactsCheckBox = (CheckBox) findViewById(R.id.cbQSFwdOnlyFwdContactsOn);
        CheckBox fwdByNetCheckBox = (CheckBox) findViewById(R.id.cbQSFwdByNetOn);
        CheckBox fwdNotLossCheckBox = (CheckBox) findViewById(R.id.cbQSFwdNotLossOn);

        // Filled from the widgets before validation, so a rejected press still replaces the
        // previous object.
        quickSettings = new QuickSettings();
        quickSettings.setFwdOn(fwdOnCheckbox.isChecked());
        quickSettings.setDeleteAfterFwdOn(fwdOnDeleteCheckBox.isChecked());
        quickSettings.setReadAfterFwdOn(fwdOnReadCheckBox.isChecked());
        quickSettings.setOnlyWorkdayFwdOn(fwdOnWorkDayOnCheckBox.isChecked());
        quickSettings.setLowBatteryFwdOn(lowBatteryCheckBox.isChecked());
        quickSettings.setMissedCallFwdOn(missCallCheckBox.isChecked());
        quickSettings.setIncomingSMSFwdOn(incomingSmsCheckBox.isChecked());
        quickSettings.setEmailNewTo(emailNewToTextBox.getText().toString());
        quickSettings.setMasterPhone(phoneEdit.getText().toString());
        quickSettings.setPopupNewOn(popupCheckBox.isChecked());
        quickSettings.setWifiSendEmailOn(wifiSendEmailCheckBox.isChecked());
        quickSettings.setOnlyFwdContacts(onlyFwdContactsCheckBox.isChecked());
        quickSettings.setFwdByNetOn(fwdByNetCheckBox.isChecked());
        quickSettings.setFwdNotLossOn(fwdNotLossCheckBox.isChecked());
        // Only the local phone is trimmed; the master phone and email are stored as typed.
        quickSettings.setLocalPhone(netEdit.getText().toString().trim());
        quickSettings.setNotifFwdOn(notifCheckBox.isChecked());
        // The email is validated only when something was typed, and the check uses the trimmed
        // text.
        if (emailNewToTextBox.getText().length() > 0) {
            if (!EmailForwarder.isValidEmailAddress(emailNewToTextBox.getText().toString().trim())) {
                Toast.makeText(getApplicationContext(),
                        R.string.bad_email_address, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // At least one event type must be ticked.
        if (!lowBatteryCheckBox.isChecked()
                && !missCallCheckBox.isChecked()
                && !incomingSmsCheckBox.isChecked()
                && !notifCheckBox.isChecked()
        ) {
            Toast.makeText(getApplicationContext(),
                    R.string.bad_qs_types, Toast.LENGTH_LONG).show();
            return;
        }

        // At least one target is required; this is what keeps confirmSaveQuickSettings from
        // getting a null message.
        if (phoneEdit.getText().length() == 0
                && emailNewToTextBox.getText().length() == 0) {
            Toast.makeText(getApplicationContext(),
                    R.string.bad_qs_targets, Toast.LENGTH_LONG).show();
            return;
        }

        // Missing notification access stops the save. The box is unticked, which also hides its
        // description, and the dialog's choice is ignored.
        if (notifCheckBox.isChecked() && !SmsAppHelper.isNotificationListenerEnabled(this)) {
            ChoiceDialog.show(this,
                    R.string.confirm_title,
                    R.string.permission_notif_required,
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int position) {
                        }
                    });

            notifCheckBox.setChecked(false);
            return;
        }

        // The missed-call and SMS checks form an else-if chain, so only the first failure is
        // reported per press. The box is unticked, nothing is re-requested, and the user must
        // press save again.
        if (missCallCheckBox.isChecked() && !PermissionChecker.hasPermissions(this, phoneStatePermissions)) {
            ChoiceDialog.show(this,
                    R.string.confirm_title,
                    R.string.permission_call_required,
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int position) {
                        }
                    });

            missCallCheckBox.setChecked(false);
        } else if (incomingSmsCheckBox.isChecked() && !PermissionChecker.hasPermissions(this, smsPermissions)) {
            ChoiceDialog.show(this,
                    R.string.confirm_title,
                    R.string.sms_permission_not_granted,
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int position) {
                        }
                    });
            incomingSmsCheckBox.setChecked(false);
        } else {
            confirmSaveQuickSettings(quickSettings);
        }
    }

    /**
     * Records the skip flag and leaves without building or saving any settings.
     */
    public void onSkipQuickSettings(View v) {
        markSkipQuickSettings();
        exitSetup();
    }

    @Override
    protected String[] getRequiredPermissions() {
        // No screen-wide permission list is declared.
        return null;
    }
}
