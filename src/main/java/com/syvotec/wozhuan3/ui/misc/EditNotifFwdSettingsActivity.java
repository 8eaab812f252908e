/*
 * Screen that edits which app notifications are forwarded, the include and exclude keyword
 * filters, the master switch and the forwarding targets. initViews looks up the twelve source
 * checkboxes, the "all" and switch checkboxes and the two filter fields, and fills them from the
 * stored FwdNotifSettings. It then wires listeners: "all" greys out the individual sources, and
 * turning the switch on may offer to enable notification access. updateSourceVisibility hides one
 * of two groups of six sources depending on SmsAppHelper.hasChannelPrefixB. Edits stay in the
 * views until onSaveFwdNotifSettings validates them, stores a new FwdNotifSettings, backs up,
 * broadcasts a rule change and finishes.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.domain.FwdNotifSettings;
import com.syvotec.wozhuan3.domain.IncludeTargetsBean;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.FwdNotifSettingsStore;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

public class EditNotifFwdSettingsActivity extends MyBaseTargetsActivity {

    // Show only the notification sources that belong to this app variant.
    private void updateSourceVisibility() {
        // Hiding only changes visibility: the hidden group's checked states are still loaded,
        // counted by the save-time check and saved. With the B prefix the first six sources listed
        // here are hidden; otherwise the other six are.
        if (SmsAppHelper.hasChannelPrefixB(this)) {
            wechatCheck.setVisibility(View.GONE);
            qqCheck.setVisibility(View.GONE);
            wxentCheck.setVisibility(View.GONE);
            dingdingCheck.setVisibility(View.GONE);
            feishuCheck.setVisibility(View.GONE);
            zhifubaoCheck.setVisibility(View.GONE);
        } else {
            telegramCheck.setVisibility(View.GONE);
            whatsappCheck.setVisibility(View.GONE);
            facebookCheck.setVisibility(View.GONE);
            lineCheck.setVisibility(View.GONE);
            instagramCheck.setVisibility(View.GONE);
            messengerCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Each source checkbox maps to one isFwd/setFwd pair of FwdNotifSettings, read in initViews
     * and written in onSaveFwdNotifSettings.
     */
    CheckBox wechatCheck;
    CheckBox qqCheck;
    CheckBox telegramCheck;
    CheckBox facebookCheck;
    CheckBox lineCheck;
    CheckBox instagramCheck;
    CheckBox messengerCheck;
    CheckBox wxentCheck;
    CheckBox dingdingCheck;
    CheckBox feishuCheck;
    CheckBox zhifubaoCheck;
    CheckBox whatsappCheck;

    /**
     * switchCheck holds the overall on/off for notification forwarding and allCheck selects every
     * source. The two text fields hold the include and exclude filters, which are saved trimmed.
     */
    CheckBox switchCheck;
    CheckBox allCheck;
    EditText filterContentEdit;
    EditText excludeContentEdit;

    private void initViews() {
        wechatCheck = (CheckBox) findViewById(R.id.cbNotifWechat);
        qqCheck = (CheckBox) findViewById(R.id.cbNotifQQ);
        telegramCheck = (CheckBox) findViewById(R.id.cbNotifTelegram);
        whatsappCheck = (CheckBox) findViewById(R.id.cbNotifWhatsapp);
        allCheck = (CheckBox) findViewById(R.id.cbNotifAll);
        switchCheck = (CheckBox) findViewById(R.id.cbNotifSwitch);
        filterContentEdit = (EditText) findViewById(R.id.etNotifFwdFilterContent);
        excludeContentEdit = (EditText) findViewById(R.id.etNotifFwdExcludeContent);

        // The target helper is set up before the settings are read, because setTargets is called
        // on it further down.
        views.setup(this, R.id.notifFwdTargets);

        facebookCheck = (CheckBox) findViewById(R.id.cbNotifFacebook);
        lineCheck = (CheckBox) findViewById(R.id.cbNotifLine);
        instagramCheck = (CheckBox) findViewById(R.id.cbNotifInstagram);
        messengerCheck = (CheckBox) findViewById(R.id.cbNotifMessenger);

        wxentCheck = (CheckBox) findViewById(R.id.cbNotifWxent);
        dingdingCheck = (CheckBox) findViewById(R.id.cbNotifDingding);
        feishuCheck = (CheckBox) findViewById(R.id.cbNotifFeishu);
        zhifubaoCheck = (CheckBox) findViewById(R.id.cbNotifZhifubao);

        FwdNotifSettings notifSettings = FwdNotifSettingsStore.getSettings(this);
        // With no stored settings, every view keeps its layout default and setSourcesDisabled is
        // not called, so the sources start enabled.
        if (notifSettings != null) {
            wechatCheck.setChecked(notifSettings.isFwdWx());
            qqCheck.setChecked(notifSettings.isFwdQQ());
            telegramCheck.setChecked(notifSettings.isFwdTelegram());
            whatsappCheck.setChecked(notifSettings.isFwdWhatsApp());
            facebookCheck.setChecked(notifSettings.isFwdFacebook());
            lineCheck.setChecked(notifSettings.isFwdLine());
            instagramCheck.setChecked(notifSettings.isFwdInstagram());
            messengerCheck.setChecked(notifSettings.isFwdMessenger());
            wxentCheck.setChecked(notifSettings.isFwdWxent());
            dingdingCheck.setChecked(notifSettings.isFwdDingding());
            feishuCheck.setChecked(notifSettings.isFwdFeishu());
            zhifubaoCheck.setChecked(notifSettings.isFwdZhifubao());
            allCheck.setChecked(notifSettings.isFwdAll());
            switchCheck.setChecked(notifSettings.isSwitchOn());
            filterContentEdit.setText(notifSettings.getFilterContent());
            excludeContentEdit.setText(notifSettings.getExcludeContent());
            views.setTargets(notifSettings.getTargets());
            // The listener on allCheck is not attached yet, so the initial disabled state is
            // applied by hand here.
            setSourcesDisabled(allCheck.isChecked());
        }
        // Listeners go on after the stored values are applied, so loading a saved switch-on state
        // does not open the notification-access dialog.
        allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSourcesDisabled(isChecked);
            }
        });
        switchCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSwitchChanged(isChecked);
            }
        });
        updateSourceVisibility();
    }

    private void onSwitchChanged(boolean isChecked) {
        // Only switching on matters. The dialog appears only when notification access is not yet
        // enabled, and choice 0 starts enabling it. Switching off, or any other choice, changes
        // nothing here; the switch value itself is stored only on save.
        if (isChecked && !SmsAppHelper.isNotificationListenerEnabled(this)) {
            ChoiceDialog.show(EditNotifFwdSettingsActivity.this,
                    R.string.confirm_title,
                    R.string.confirm_check_accessibility,
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int choice) {
                            if (choice == 0) {
                                SmsAppHelper.enableNotificationListener(EditNotifFwdSettingsActivity.this);
                            }
                        }
                    });
        }
    }


    /**
     * Enables or disables all twelve source checkboxes together and leaves their checked states
     * alone, so sources ticked under "all" are still saved as ticked.
     */
    private void setSourcesDisabled(boolean disabled) {
        if (disabled) {
            qqCheck.setEnabled(false);
            telegramCheck.setEnabled(false);
            whatsappCheck.setEnabled(false);
            wechatCheck.setEnabled(false);
            facebookCheck.setEnabled(false);
            lineCheck.setEnabled(false);
            instagramCheck.setEnabled(false);
            messengerCheck.setEnabled(false);
            wxentCheck.setEnabled(false);
            dingdingCheck.setEnabled(false);
            feishuCheck.setEnabled(false);
            zhifubaoCheck.setEnabled(false);
        } else {
            qqCheck.setEnabled(true);
            whatsappCheck.setEnabled(true);
            wechatCheck.setEnabled(true);
            telegramCheck.setEnabled(true);
            facebookCheck.setEnabled(true);
            lineCheck.setEnabled(true);
            instagramCheck.setEnabled(true);
            messengerCheck.setEnabled(true);
            wxentCheck.setEnabled(true);
            dingdingCheck.setEnabled(true);
            feishuCheck.setEnabled(true);
            zhifubaoCheck.setEnabled(true);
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

    public void onCheckSystemFwdNotif(View view) {
        // Manual entry point for notification access. It reports that access is already granted,
        // or asks first and on choice 0 calls enableNotificationListener, the same path
        // onSwitchChanged uses.
        if (SmsAppHelper.isNotificationListenerEnabled(this)) {
            Toast.makeText(this, R.string.already_granted_accessibility, Toast.LENGTH_SHORT).show();
        } else {
            ChoiceDialog.show(EditNotifFwdSettingsActivity.this,
                    R.string.confirm_title,
                    R.string.confirm_turn_on_accessibility,
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int choice) {
                            if (choice == 0) {
                                SmsAppHelper.enableNotificationListener(EditNotifFwdSettingsActivity.this);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class and initViews both find the
        // inflated views.
        setContentView(R.layout.activity_settings_notif_fwd);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.nav_notif_fwd_settings));
        initViews();
    }

    public void onHelpFwdNotif(View view) {
        Uri uri = Uri.parse("https://www.smsfwd.example?t=help_fwdnotif");
        // The help page address is picked by the same channel check that picks the visible
        // sources.
        if (SmsAppHelper.hasChannelPrefixB(this)) {
            uri = Uri.parse("https://www.smsfwd.example/en/?t=help_fwdnotif");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Any failure to start the viewer, such as no app handling the intent, becomes a toast
        // instead of a crash.
        try {
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    public void onSaveFwdNotifSettings(View view) {
        // At least one source, or "all", must be ticked, and hidden or disabled boxes count too.
        // Example: if only a now-hidden source is ticked from an earlier save, this check passes.
        if (!allCheck.isChecked() && !qqCheck.isChecked() && !wechatCheck.isChecked() &&
                !whatsappCheck.isChecked() && !telegramCheck.isChecked() && !facebookCheck.isChecked() && !lineCheck.isChecked() && !instagramCheck.isChecked() && !messengerCheck.isChecked() && !wxentCheck.isChecked() && !dingdingCheck.isChecked() && !feishuCheck.isChecked() && !zhifubaoCheck.isChecked()) {
            Toast.makeText(getApplicationContext(), R.string.invalid_notif_sources, Toast.LENGTH_SHORT).show();
            return;
        }
        // Targets are checked only after the source check, so an empty source selection reports
        // its own error first.
        if (!views.isValid()) {
            Toast.makeText(getApplicationContext(), R.string.invalid_targets, Toast.LENGTH_LONG).show();
            return;
        }
        IncludeTargetsBean targets = views.getTargets();
        boolean isFwdAll = allCheck.isChecked();
        boolean isFwdQQ = qqCheck.isChecked();
        boolean isFwdTg = telegramCheck.isChecked();
        boolean isFwdWx = wechatCheck.isChecked();
        boolean isFwdWhatsApp = whatsappCheck.isChecked();
        boolean isFwdFb = facebookCheck.isChecked();
        boolean isFwdLine = lineCheck.isChecked();
        boolean isFwdIns = instagramCheck.isChecked();
        boolean isFwdMsg = messengerCheck.isChecked();
        boolean isFwdWxent = wxentCheck.isChecked();
        boolean isFwdDingding = dingdingCheck.isChecked();
        boolean isFwdFeishu = feishuCheck.isChecked();
        boolean isFwdZhifubao = zhifubaoCheck.isChecked();
        boolean isSwitchOn = switchCheck.isChecked();
        // Filters are trimmed, so input made only of whitespace is stored as an empty string.
        String filterContent = filterContentEdit.getText().toString().trim();
        String excludeContent = excludeContentEdit.getText().toString().trim();

        // A fresh object is filled from the views, so nothing from the stored settings survives
        // except what the views carried.
        FwdNotifSettings notifSettings = new FwdNotifSettings();
        notifSettings.setFwdQQ(isFwdQQ);
        notifSettings.setFwdWx(isFwdWx);
        notifSettings.setFwdWhatsApp(isFwdWhatsApp);
        notifSettings.setFwdTelegram(isFwdTg);
        notifSettings.setFwdFacebook(isFwdFb);
        notifSettings.setFwdLine(isFwdLine);
        notifSettings.setFwdInstagram(isFwdIns);
        notifSettings.setFwdMessenger(isFwdMsg);
        notifSettings.setFwdWxent(isFwdWxent);
        notifSettings.setFwdDingding(isFwdDingding);
        notifSettings.setFwdFeishu(isFwdFeishu);
        notifSettings.setFwdZhifubao(isFwdZhifubao);
        notifSettings.setSwitchOn(isSwitchOn);
        notifSettings.setFwdAll(isFwdAll);
        notifSettings.setFilterContent(filterContent);

        notifSettings.setTargets(targets);
        notifSettings.setExcludeContent(excludeContent);

        // The settings are stored first, then backed up, then announced, so the stored value is
        // already updated when the rule-change broadcast goes out.
        FwdNotifSettingsStore.saveSettings(this, notifSettings);
        BackupUtil.backup(this);
        BroadcastSender.sendBroadcast(this, "com.syvotec.wozhuan3.SYSNOTIF_RULE_CHANGED");
        Toast.makeText(getApplicationContext(), R.string.save_ok, Toast.LENGTH_SHORT).show();
        finish();
    }

}
