/*
 * Lets the user view and change how many days of history to keep, stored as the "retaindays"
 * setting in SettingsStore. It can also run SmsAppHelper.applyRetainDays on demand. The stored
 * value is mirrored into both a label and the input field.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

public class EditHistoryActivity extends BaseSubActivity {

    TextView retainDaysView;
    EditText retainDaysInput;

    /**
     * A missing or blank value leaves both views as the layout defines them; otherwise the stored
     * text is shown trimmed.
     */
    private void loadRetainDays() {
        String val = SettingsStore.getInstance(this).getValue(this, "retaindays");
        if (val != null && val.trim().length() > 0) {
            try {
                retainDaysView.setText(val.trim());
                retainDaysInput.setText(val.trim());
            } catch (Exception e) {
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_history);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.nav_history));
        retainDaysView = (TextView) findViewById(R.id.tvHistoryRetainDays);
        retainDaysInput = (EditText) findViewById(R.id.etHistoryRetainDays);
        loadRetainDays();
    }

    /**
     * Only a positive whole number is saved. For example, " 30 " trims to 30 and is stored as
     * "30". "0" or "-2" is ignored with no message, and "abc" fails to parse and shows the failure
     * toast.
     */
    public void onSetRetainDays(View v) {
        String val = retainDaysInput.getText().toString();
        if (val != null && val.trim().length() > 0) {
            try {
                String num = val.trim();
                int daysNum = Integer.parseInt(num);
                if (daysNum > 0) {
                    SettingsStore.getInstance(this).setValue(this, "retaindays", "" + daysNum);
                    Toast.makeText(this, R.string.updateRetainDaysOk, Toast.LENGTH_LONG).show();
                    retainDaysView.setText(daysNum+"");
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.updateRetainDaysFailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onTestRetainDays(View v) {
        // Receives only this activity as context, not the text currently in the input field.
        SmsAppHelper.applyRetainDays(this);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

}
