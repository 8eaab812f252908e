/*
 * Screen that edits missed-call forwarding: the on/off switch, whether it applies only to callers
 * in contacts, whether hang-up forwarding is enabled, and where forwards go. onCreate inflates the
 * layout and calls initViews, which fills the three checkboxes from SettingsStore and
 * MissedCallUtils and loads the saved targets into the inherited views helper. Nothing is stored
 * while the user edits. onSaveFwdMissedCallSettings checks the targets and the call-log
 * permission, writes every value back, runs a backup and closes the screen.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.utils.PermissionChecker;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.IncludeTargetsBean;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.MissedCallUtils;

public class EditMissedCallFwdSettingsActivity2 extends MyBaseTargetsActivity {

    CheckBox missedCallFwdCheck;
    CheckBox missedCallOnlyInContactCheck;
    CheckBox missedCallHangupCheck;

    private void initViews() {
        missedCallFwdCheck = (CheckBox) findViewById(R.id.cbMissedCallFwd);
        if (missedCallFwdCheck != null) {
            // A missing value counts as off. Stored text is read with Boolean.parseBoolean, so
            // only a case-insensitive "true" checks the box.
            String missedCallSwitch = SettingsStore.getInstance(this).getValue(this, "MISSED_CALL_FWD_SWITCH");
            if (missedCallSwitch == null) {
                missedCallSwitch = "false";
            }
            boolean missedCallSwitchVal = Boolean.parseBoolean(missedCallSwitch);
            missedCallFwdCheck.setChecked(missedCallSwitchVal);
        }
        if (App.isAppDisabled(this)) {
            missedCallFwdCheck.setEnabled(false);
        }
        missedCallOnlyInContactCheck = (CheckBox) findViewById(R.id.cbMissedCallOnlyInContact);
        String missedCallOnlyInContact = SettingsStore.getInstance(this).getValue(this, "DB_MISSED_CALL_ONLY_IN_CONTACT");
        // When the key is missing or empty, the checkbox keeps its layout default instead of being
        // forced off.
        if (TextUtils.isNotEmpty(missedCallOnlyInContact)) {
            missedCallOnlyInContactCheck.setChecked(Boolean.parseBoolean(missedCallOnlyInContact));
        }
        missedCallHangupCheck = (CheckBox) findViewById(R.id.cbMissedCallHangup);
        missedCallHangupCheck.setChecked(MissedCallUtils.isHangupForwardEnabled(this));
        // The targets helper is bound to this layout's target section before it is given the saved
        // targets; a null result from MissedCallUtils leaves it as setup left it.
        views.setup(this, R.id.notifFwdMissedCallTargets);
        IncludeTargetsBean targets = MissedCallUtils.getMissedCallTargets(this);
        if (targets != null) {
            views.setTargets(targets);
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void refreshState() {
        super.refreshState();
        App.startServices(this);
    }

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.READ_CALL_LOG};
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
        // The layout is set before super.onCreate so the views already exist when the base class
        // initialises, and initViews runs last because it looks them up.
        setContentView(R.layout.activity_settings_missed_call_fwd2);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.nav_missed_call_fwd_settings));
        initViews();
    }

    public void onSaveFwdMissedCallSettings(View view) {
        if (!views.isValid()) {
            Toast.makeText(getApplicationContext(), R.string.invalid_targets, Toast.LENGTH_LONG).show();
            return;
        }
        String[] permission = {Manifest.permission.READ_CALL_LOG};
        // The permission is requested and then checked straight away; if READ_CALL_LOG is not held
        // at that moment, nothing is saved and the screen stays open.
        PermissionChecker.requestPermission(this, Manifest.permission.READ_CALL_LOG);
        if (!PermissionChecker.hasPermissions(this, permission)) {
            Toast.makeText(getApplicationContext(), R.string.phonestate_permission_not_granted, Toast.LENGTH_LONG).show();
            return;
        }
        // The switch-on broadcast is sent only when the box is ticked, before the value is stored;
        // turning forwarding off sends nothing here.
        if (missedCallFwdCheck.isChecked()) {
            BroadcastSender.sendBroadcast(this, "com.syvotec.wozhuan3.BC_MISSEDCALL_SWITCH_ON");
        }
        // Booleans are stored as "true"/"false" strings, the form initViews parses back.
        SettingsStore.getInstance(this).setValue(this, "MISSED_CALL_FWD_SWITCH",
                String.valueOf(missedCallFwdCheck.isChecked()));
        SettingsStore.getInstance(this).setValue(this, "DB_MISSED_CALL_ONLY_IN_CONTACT",
                String.valueOf(missedCallOnlyInContactCheck.isChecked()));
        MissedCallUtils.setHangupEnabled(this, missedCallHangupCheck.isChecked());
        MissedCallUtils.saveTargetsBean(this, views.getTargets());
        BackupUtil.backup(this);
        Toast.makeText(getApplicationContext(), R.string.save_fwd_missed_call_settings_ok, Toast.LENGTH_LONG).show();
        finish();
    }
}
