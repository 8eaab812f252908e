/*
 * Edits the retry settings: an on/off switch, a retry interval and a check period in minutes, all
 * kept by RetryScheduler. onCreate sets the layout, calls the base onCreate, then loadSwitch,
 * which also shows the stored numbers through loadIntervals. onSaveRetrySettings checks both
 * numbers, saves them, reschedules the alarm and closes the screen. Unlike the remote control
 * screens, this one turns the checker off.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.utils.RetryScheduler;

public class EditRetryActivity extends BaseSubActivity {

    /**
     * Returning false means this activity has no getChecker override, unlike the other
     * sub-screens.
     */
    @Override
    protected boolean useChecker() {
        return false;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    private void loadSwitch() {
        CheckBox cbRetrySwitch = (CheckBox) findViewById(R.id.cbRetrySwitch);
        cbRetrySwitch.setChecked(RetryScheduler.isEnabled(this));
        loadIntervals();
    }

    private void loadIntervals() {
        EditText etRetryInterval = (EditText) findViewById(R.id.etRetryInterval);
        EditText etRetryCheckMins = (EditText) findViewById(R.id.etRetryCheckMins);
        // The stored numbers are shown as plain decimal text so that they can be edited and saved
        // again.
        etRetryInterval.setText(String.valueOf(RetryScheduler.getInterval(this)));
        etRetryCheckMins.setText(String.valueOf(RetryScheduler.getCheckMins(this)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_retry_settings);
        super.onCreate(savedInstanceState);

        loadSwitch();

        this.setTitle(this.getString(R.string.navRetry));
    }

    public void onSaveRetrySettings(View view) {
        EditText etRetryInterval = (EditText) findViewById(R.id.etRetryInterval);
        EditText etRetryCheckMins = (EditText) findViewById(R.id.etRetryCheckMins);
        CheckBox cbRetrySwitch = (CheckBox) findViewById(R.id.cbRetrySwitch);
        // smsTemplate holds the retry interval text and mac holds the check-minutes text.
        String smsTemplate = etRetryInterval.getText().toString().trim();
        String mac = etRetryCheckMins.getText().toString().trim();

        // A failed parse leaves 0, which then fails the minimum check: "abc" gives 0 and is
        // refused, and a digit string too large for an int also gives 0 and is refused.
        int intervalTmp = 0;
        try {
            intervalTmp = Integer.parseInt(smsTemplate);
        } catch (Exception e) {
            // ignore
        }
        // The interval must be numeric and at least 10: "9" is refused, "10" is accepted.
        if (TextUtils.isEmpty(smsTemplate) || !TextUtils.isNumeric(smsTemplate) || intervalTmp < 10) {
            Toast.makeText(getApplicationContext(), R.string.bad_retry_params, Toast.LENGTH_LONG).show();
            return;
        }
        int checkMinsTmp = 0;
        try {
            checkMinsTmp = Integer.parseInt(mac);
        } catch (Exception e) {
            // ignore
        }
        // The check period must be numeric and at least 5.
        if (TextUtils.isEmpty(mac) || !TextUtils.isNumeric(mac) || checkMinsTmp < 5) {
            Toast.makeText(getApplicationContext(), R.string.bad_retry_params, Toast.LENGTH_LONG).show();
            return;
        } else {
            // The trimmed strings are saved, not the parsed ints, and scheduleAlarm runs only
            // after the save, so scheduling code that reads the stored settings sees the new
            // values.
            RetryScheduler.saveSettings(this, cbRetrySwitch.isChecked(), smsTemplate, mac);
            RetryScheduler.scheduleAlarm(this);
            Toast.makeText(getApplicationContext(), R.string.save_ok, Toast.LENGTH_LONG).show();
            // close activity
            finish();
        }
    }

}
