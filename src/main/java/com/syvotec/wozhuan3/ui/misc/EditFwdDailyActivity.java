package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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
        setContentView(buildContent());
        super.onCreate(savedInstanceState);
        loadSettings();
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        root.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(this);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        form.setPadding(pad, pad, pad, pad);
        scroll.addView(form);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        switchBox = new CheckBox(this);
        switchBox.setText("Forward the day's messages by email once a day");
        form.addView(switchBox);

        TextView hourLabel = new TextView(this);
        hourLabel.setText("Send after hour (0-23)");
        hourLabel.setPadding(0, dp(12), 0, 0);
        form.addView(hourLabel);
        hourInput = new EditText(this);
        hourInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        form.addView(hourInput);

        emailInput = new EditText(this);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setHint(R.string.fwdtargethint_email);
        form.addView(emailInput);

        Button saveButton = new Button(this);
        saveButton.setText(android.R.string.ok);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        root.addView(saveButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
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

    private void onSave() {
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

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
