/*
 * Manages three boolean settings for incoming messages, stored in SettingsStore under
 * "fwd_delete_sms", "fwd_set_read" and "FWD_TO_SENTBOX" as the text "true" or "false". onCreate
 * loads all three. The first two are saved by onSwitchDeleteSMS and onSwitchSetRead, which receive
 * the checkbox as their view. The third saves itself through a listener attached after loading.
 * Each change is also logged as an event.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.AppLog;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.HashMap;
import java.util.Map;

public class EditMessageInActivity extends BaseSubActivity {

    private void loadDeleteSmsSwitch() {
        CheckBox cbDeleteSMS = (CheckBox) findViewById(R.id.cbDeleteSMS);
        if (cbDeleteSMS != null) {
            // Only the exact text "true" turns the box on; null or any other text turns it off.
            String switchVal = SettingsStore.getInstance(getBaseContext()).getValue(this, "fwd_delete_sms");
            if (switchVal == null || !switchVal.equals("true")) {
                cbDeleteSMS.setChecked(false);
            } else {
                cbDeleteSMS.setChecked(true);
            }
        }
    }

    private void loadSentBoxSwitch() {
        CheckBox cbSentBox = (CheckBox) findViewById(R.id.cbSaveFwdToSentBox);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitleSaveFwdToSentBox);
        tvTitle.setText(Html.fromHtml(getString(R.string.navSaveFwdToSentBox)));
        final String switchVal = SettingsStore.getInstance(this).getValue(this, "FWD_TO_SENTBOX");
        // Boolean.valueOf ignores case, so a stored "TRUE" counts as on here, whereas the other
        // two switches need exactly "true".
        if (switchVal == null || !Boolean.valueOf(switchVal)) {
            cbSentBox.setChecked(false);
        } else {
            cbSentBox.setChecked(true);
        }
        // The listener is attached after setChecked, so loading the saved state does not save it
        // again, show a toast or log an event.
        cbSentBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.getInstance(EditMessageInActivity.this).setValue(
                        EditMessageInActivity.this, "FWD_TO_SENTBOX", String.valueOf(isChecked));
                Toast.makeText(getApplicationContext(),
                        R.string.update_fwd_to_sentbox_ok, Toast.LENGTH_LONG).show();
                AppLog.logEvent("set_fwd_to_sentbox_" + isChecked);
            }
        });
    }

    private void loadSetReadSwitch() {
        CheckBox cbSetRead = (CheckBox) findViewById(R.id.cbSetRead);
        if (cbSetRead != null) {
            String switchVal = SettingsStore.getInstance(getBaseContext()).getValue(this, "fwd_set_read");
            if (switchVal == null || !switchVal.equals("true")) {
                cbSetRead.setChecked(false);
            } else {
                cbSetRead.setChecked(true);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_messagein);
        super.onCreate(savedInstanceState);
        loadSetReadSwitch();
        loadDeleteSmsSwitch();
        loadSentBoxSwitch();
        setTitle(getString(R.string.nav_fwd_messagein));
    }

    public void onSwitchDeleteSMS(View v) {
        // Reads the box's state as it stands after the click and stores it as "true" or "false".
        // The value is read back from SettingsStore only for the log line.
        boolean on = ((CheckBox) v).isChecked();
        if (on) {
            SettingsStore.getInstance(getBaseContext()).setValue(this, "fwd_delete_sms", Boolean.toString(true));
        } else {
            SettingsStore.getInstance(getBaseContext()).setValue(this, "fwd_delete_sms", Boolean.toString(false));
        }
        Map eventMap = new HashMap();
        eventMap.put("fwd_delete_sms", "" + on);
        AppLog.logEvent("fwd_delete_sms",
                eventMap);
        Log.i("WoZhuan2", "set fwd deletesms ok,now value=" + SettingsStore.getInstance(getBaseContext()).getValue(this, "fwd_delete_sms"));
    }


    public void onSwitchSetRead(View v) {
        // Follows the same pattern as onSwitchDeleteSMS, for the "fwd_set_read" key.
        boolean on = ((CheckBox) v).isChecked();
        if (on) {
            SettingsStore.getInstance(getBaseContext()).setValue(this, "fwd_set_read", Boolean.toString(true));
        } else {
            SettingsStore.getInstance(getBaseContext()).setValue(this, "fwd_set_read", Boolean.toString(false));
        }
        Map eventMap = new HashMap();
        eventMap.put("fwd_set_read", "" + on);
        AppLog.logEvent("fwd_set_read",
                eventMap);
        Log.i("WoZhuan2", "set fwd setread ok,now value=" + SettingsStore.getInstance(getBaseContext()).getValue(this, "fwd_set_read"));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

}
