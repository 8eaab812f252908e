/*
 * Screen for notification preferences: the notification method (notif or none), vibration, and the
 * NOTIFY_FWDSMS_STATE and FWDSMS_ONGOING_STATE switches. onCreate sets up each control from
 * SettingsStore. After that, every change is written at once, either by the spinner listener or by
 * the public onSwitch handlers, which receive the tapped CheckBox as their view. Only the
 * ongoing-state switch also sends a local broadcast carrying the new value.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.AppLog;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditNotifyActivity extends BaseSubActivity {
    Spinner notifyMethodSpinner;

    /**
     * Sends within the app only, through LocalBroadcastManager, reusing the action name as the
     * boolean extra key. Any exception is swallowed, so a failed broadcast leaves the stored value
     * changed but unannounced.
     */
    private void sendOngoingStateBroadcast(boolean value) {
        try {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED");
            intent.putExtra("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED", value);
            lbm.sendBroadcast(intent);
        } catch (Exception e) {

        }
    }

    private void initNotifyMethodSpinner() {
        String notifyMethod = SettingsStore.getInstance(this).getValue(EditNotifyActivity.this, "notify_method");
        notifyMethodSpinner = (Spinner) findViewById(R.id.spinnerNotifyMethod);
        // List order fixes the mapping used both here and in the listener: position 0 is "notif"
        // and position 1 is "none".
        List<String> data_list = new ArrayList<String>();
        data_list.add(getString(R.string.notify_method_notif));
        data_list.add(getString(R.string.notify_method_none));
        ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        notifyMethodSpinner.setAdapter(arr_adapter);
        // A missing value selects position 0. Any other unknown string selects nothing explicitly,
        // so the spinner stays on its first item.
        if (notifyMethod == null) {
            notifyMethodSpinner.setSelection(0);
        } else {
            if (notifyMethod.equals("notif")) {
                notifyMethodSpinner.setSelection(0);
            }
            if (notifyMethod.equals("none")) {
                notifyMethodSpinner.setSelection(1);
            }
        }
        // Each selection is written straight to SettingsStore; with two items, positions other
        // than 0 and 1 cannot occur.
        notifyMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    SettingsStore.getInstance(EditNotifyActivity.this).setValue(EditNotifyActivity.this, "notify_method", "none");
                } else if (position == 0) {
                    SettingsStore.getInstance(EditNotifyActivity.this).setValue(EditNotifyActivity.this, "notify_method", "notif");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initSmsFwdOngoingState() {
        CheckBox cb = (CheckBox) findViewById(R.id.cbSMSFwdOngoingState);
        // A layout without this checkbox is tolerated, and the step is skipped.
        if (cb != null) {
            String smsState = SettingsStore.getInstance(getBaseContext()).getValue(EditNotifyActivity.this, "FWDSMS_ONGOING_STATE");
            // Only the exact string "true" checks the box; null, "false" or any other text leaves
            // it unchecked. The two init methods below use the same rule.
            if (smsState != null && smsState.equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
    }

    private void initSmsFwdState() {
        CheckBox cb = (CheckBox) findViewById(R.id.cbSMSFwdState);
        if (cb != null) {
            String smsState = SettingsStore.getInstance(getBaseContext()).getValue(EditNotifyActivity.this, "NOTIFY_FWDSMS_STATE");
            if (smsState != null && smsState.equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
    }
    private void initVibrate() {
        CheckBox cb = (CheckBox) findViewById(R.id.cbVibrate);
        if (cb != null) {
            String vibrateState = SettingsStore.getInstance(getBaseContext()).getValue(EditNotifyActivity.this, "notify_vibrate");
            if (vibrateState != null && vibrateState.equals("true")) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_notify);
        // The layout is set before super.onCreate so the controls exist for the init calls that
        // follow.
        super.onCreate(savedInstanceState);
        initNotifyMethodSpinner();
        initVibrate();
        initSmsFwdState();
        initSmsFwdOngoingState();
        setTitle(getString(R.string.edit_notifyMethod_title));

    }

    /**
     * Handlers cast the tapped view to CheckBox, so they must only be bound to checkboxes. They
     * store Boolean.toString values, which match the "true" test in the init methods.
     */
    public void onSwitchSMSFwdOngoingState(View view) {
        boolean isChecked = ((CheckBox) view).isChecked();
        SettingsStore.getInstance(getBaseContext()).setValue(EditNotifyActivity.this, "FWDSMS_ONGOING_STATE", Boolean.toString(isChecked));
        Toast.makeText(this, R.string.update_ok, Toast.LENGTH_SHORT).show();
        // Sent after storing, so the stored value is already updated when the broadcast goes out.
        sendOngoingStateBroadcast(isChecked);
    }

    public void onSwitchSMSFwdState(View view) {
        boolean isChecked = ((CheckBox) view).isChecked();
        SettingsStore.getInstance(getBaseContext()).setValue(EditNotifyActivity.this, "NOTIFY_FWDSMS_STATE", Boolean.toString(isChecked));
        Toast.makeText(this, R.string.update_ok, Toast.LENGTH_SHORT).show();
        AppLog.log("change_fwdsms_state" + isChecked);
    }


    public void onSwitchVibrate(View view) {
        boolean isValueTrue = ((CheckBox) view).isChecked();
        // Both branches store the checkbox state as "true" or "false". The value is then logged as
        // an event and read back from SettingsStore for the log line.
        if (isValueTrue) {
            SettingsStore.getInstance(getBaseContext()).setValue(EditNotifyActivity.this, "notify_vibrate", Boolean.toString(true));
        } else {
            SettingsStore.getInstance(getBaseContext()).setValue(EditNotifyActivity.this, "notify_vibrate", Boolean.toString(false));
        }
        Map<String, String> map = new HashMap<String, String>();

        map.put("new_vibrate_value", "" + isValueTrue);
        AppLog.logEvent("change vibrate", map);
        Log.i("WoZhuan2", "set vibrate ok,now value=" + SettingsStore.getInstance(getBaseContext()).getValue(EditNotifyActivity.this, "notify_vibrate"));
    }
}
