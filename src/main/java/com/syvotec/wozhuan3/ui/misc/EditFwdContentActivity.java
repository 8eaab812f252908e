package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.IncludeOwnerSettings;

/**
 * What is added to every forwarded text (SmsForwarder.buildForwardContent): the sender's number,
 * the sender's contact name, the owner's own number, and a signature.
 */
public class EditFwdContentActivity extends BaseSubActivity {

    private CheckBox sourceNumberBox;
    private CheckBox sourceNameBox;
    private CheckBox ownerBox;
    private CheckBox signatureBox;
    private EditText signatureInput;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_fwdcontent);
        super.onCreate(savedInstanceState);
        sourceNumberBox = findViewById(R.id.cbContainSourceNumber);
        sourceNameBox = findViewById(R.id.cbContainSourceName);
        ownerBox = findViewById(R.id.cbIncludeOwner);
        signatureBox = findViewById(R.id.cbFwdSignature);
        signatureInput = findViewById(R.id.etFwdSignature);
        signatureBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                signatureInput.setEnabled(isChecked);
            }
        });
        loadSettings();
    }

    private void loadSettings() {
        SettingsStore store = SettingsStore.getInstance(this);
        sourceNumberBox.setChecked(ApiUrls.CONTAIN_SOURCE_NUMBER_TAG.equals(store.getValue(this, "contain_source_number")));
        sourceNameBox.setChecked(ApiUrls.CONTAIN_SOURCE_NAME_TAG.equals(store.getValue(this, "contain_source_name")));
        ownerBox.setChecked(IncludeOwnerSettings.isIncludeOwnerEnabled(this));
        String sign = store.getValue(this, "FWD_SIGNATURE_SWITCH");
        signatureBox.setChecked(sign != null && Boolean.parseBoolean(sign));
        String suffix = store.getValue(this, "FWD_SUFFIX_CONTENT");
        if (suffix != null) {
            signatureInput.setText(suffix);
        }
        signatureInput.setEnabled(signatureBox.isChecked());
    }

    public void onSave(View view) {
        String suffix = signatureInput.getText().toString().trim();
        if (signatureBox.isChecked() && suffix.length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.input_not_valid, Toast.LENGTH_LONG).show();
            return;
        }
        SettingsStore store = SettingsStore.getInstance(this);
        store.setValue(this, "contain_source_number", sourceNumberBox.isChecked()
                ? ApiUrls.CONTAIN_SOURCE_NUMBER_TAG : ApiUrls.NOT_CONTAIN_SOURCE_NUMBER_TAG);
        store.setValue(this, "contain_source_name", sourceNameBox.isChecked()
                ? ApiUrls.CONTAIN_SOURCE_NAME_TAG : ApiUrls.NOT_CONTAIN_SOURCE_NAME_TAG);
        IncludeOwnerSettings.setIncludeOwnerEnabled(this, ownerBox.isChecked());
        store.setValue(this, "FWD_SIGNATURE_SWITCH", String.valueOf(signatureBox.isChecked()));
        store.setValue(this, "FWD_SUFFIX_CONTENT", suffix);
        BackupUtil.backupSettings(this);
        Toast.makeText(getApplicationContext(), R.string.save_ok, Toast.LENGTH_SHORT).show();
        finish();
    }
}
