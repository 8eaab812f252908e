/*
 * Edits the lock settings: an on/off switch stored as "DB_LOCK_SWITCH", plus a password, email and
 * phone stored under the map key "DB_LOCK_SETTINGS_MAP" in SettingsStore. onCreate loads the saved
 * values into the views, and a second checkbox toggles whether the password is shown as clear
 * text. onSaveLockSettings validates the input, writes all four values, logs an event and closes
 * the screen. Unlike the other screens here, it asks for the activity check and supplies
 * SubActivityChecker for it.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.ActivityChecker;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.EventLogger;
import com.syvotec.wozhuan3.utils.SubActivityChecker;

public class EditLockSettingsActivity extends BaseSubActivity {

    private void setupLockViews() {
        CheckBox profileCheckBox = findViewById(R.id.cbLockSwitch);
        loadLockSwitch(profileCheckBox);
        CheckBox clearTextCheckBox = findViewById(R.id.cbLockPasswdClearText);
        EditText passwdView = findViewById(R.id.etLockPasswd);
        // Checked shows the password as plain text; unchecked adds the password variation, which
        // masks the characters. The listener changes only the display, never the stored value.
        clearTextCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    passwdView.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        loadLockSettings();
    }



    /**
     * The box is only ever set on here, never cleared. Any value other than exactly "true",
     * including null, leaves it as the layout defines it.
     */
    private void loadLockSwitch(CheckBox cb) {
        String switchVal = SettingsStore.getInstance(this).getValue(this, "DB_LOCK_SWITCH");
        if (switchVal != null && switchVal.equals("true")) {
            cb.setChecked(true);
        }
    }

    private void loadLockSettings() {
        EditText passwdView = findViewById(R.id.etLockPasswd);
        EditText emailView = findViewById(R.id.etLockEmail);
        EditText phoneView = findViewById(R.id.etLockPhone);

        passwdView.setText(SettingsStore.getInstance(this).getMapValue(this, "DB_LOCK_SETTINGS_MAP", "passwd"));
        emailView.setText(SettingsStore.getInstance(this).getMapValue(this, "DB_LOCK_SETTINGS_MAP", "email"));
        phoneView.setText(SettingsStore.getInstance(this).getMapValue(this, "DB_LOCK_SETTINGS_MAP", "phone"));
    }

    @Override
    protected boolean needsActivityCheck() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_lock_settings);
        super.onCreate(savedInstanceState);
        setupLockViews();
        setTitle(getString(R.string.navLock));
    }

    public void onSaveLockSettings(View view) {
        EditText passwdView = findViewById(R.id.etLockPasswd);
        CheckBox cb = findViewById(R.id.cbLockSwitch);
        String passwd = passwdView.getText().toString();
        // The length check uses the trimmed text, so "  abc " counts as 3 characters and is
        // refused; at least 4 are needed.
        if (passwd == null || passwd.trim().length() < 4) {
            Toast.makeText(this, R.string.bad_lock_passwd, Toast.LENGTH_LONG).show();
            return;
        }
        EditText emailView = findViewById(R.id.etLockEmail);
        String email = emailView.getText().toString();

        EditText phoneView = findViewById(R.id.etLockPhone);
        String phone = phoneView.getText().toString();
        // At least one of email or phone must be given, and either one alone is enough.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.bad_lock_backups, Toast.LENGTH_LONG).show();
            return;
        }



        // Nothing is written until both checks pass, so a refused save leaves the earlier settings
        // as they were.
        SettingsStore.getInstance(this).setValue(this, "DB_LOCK_SWITCH",
                String.valueOf(cb.isChecked()));

        SettingsStore.getInstance(this).putMapValue(this,
                "DB_LOCK_SETTINGS_MAP", "passwd", passwd);
        SettingsStore.getInstance(this).putMapValue(this,
                "DB_LOCK_SETTINGS_MAP", "email", email);
        SettingsStore.getInstance(this).putMapValue(this,
                "DB_LOCK_SETTINGS_MAP", "phone", phone);


        Toast.makeText(this, R.string.save_lock_settings_ok, Toast.LENGTH_LONG).show();

        EventLogger.logEvent(this, "lockSaved", "switch", String.valueOf(cb.isChecked()));

        // The screen closes only after a successful save; failed checks return early and keep it
        // open.
        finish();
    }

    @Override
    protected ActivityChecker getActivityChecker() {
        return SubActivityChecker.getInstance();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
