package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.EmailForwarder;
import com.syvotec.wozhuan3.utils.FwdDailyHelper;

/**
 * Settings of the daily forward: once a day, after the chosen hour, the day's messages go as one
 * mail to the chosen address (sent by StatService through FwdDailyHelper).
 */
public class EditFwdDailyActivity extends BaseSubActivity {

    /** The settings FwdDailyHelper reads: "switchOn", "hour" (default 20) and "targetEmail". */
    private static final String SETTINGS_MAP = "DB_FWD_DAILY_SETTINGS_MAP";
    private static final int DEFAULT_HOUR = 20;

    private CheckBox switchBox;
    private EditText hourInput;
    private EditText emailInput;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_fwddaily);
        super.onCreate(savedInstanceState);
        switchBox = findViewById(R.id.cbFwddailySwitch);
        hourInput = findViewById(R.id.etFwddailyHour);
        emailInput = findViewById(R.id.etTargetEmail);
        loadSettings();
    }

    private void loadSettings() {
        SettingsStore store = SettingsStore.getInstance(this);
        switchBox.setChecked(FwdDailyHelper.isDailyFwdEnabled(this));
        String hour = store.getMapValue(this, SETTINGS_MAP, "hour");
        hourInput.setText(hour != null && hour.trim().length() > 0 ? hour.trim() : String.valueOf(DEFAULT_HOUR));
        String email = store.getMapValue(this, SETTINGS_MAP, "targetEmail");
        if (email == null || email.trim().length() == 0) {
            email = store.getValue(this, "EMAIL_TO");
        }
        if (email != null) {
            emailInput.setText(email.trim());
        }
    }

    public void onSave(View view) {
        int hour;
        try {
            hour = Integer.parseInt(hourInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            hour = -1;
        }
        if (hour < 0 || hour > 23) {
            Toast.makeText(getApplicationContext(), R.string.input_not_valid, Toast.LENGTH_LONG).show();
            return;
        }
        String email = emailInput.getText().toString().trim();
        if (switchBox.isChecked() && !EmailForwarder.isValidEmailAddress(email)) {
            Toast.makeText(getApplicationContext(), R.string.bad_email_address, Toast.LENGTH_LONG).show();
            return;
        }
        SettingsStore store = SettingsStore.getInstance(this);
        store.putMapValue(this, SETTINGS_MAP, "hour", String.valueOf(hour));
        store.putMapValue(this, SETTINGS_MAP, "targetEmail", email);
        store.putMapValue(this, SETTINGS_MAP, "switchOn", String.valueOf(switchBox.isChecked()));
        Toast.makeText(getApplicationContext(), R.string.save_ok, Toast.LENGTH_SHORT).show();
        finish();
    }
}
