package com.syvotec.wozhuan3.ui.misc;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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

        sourceNumberBox = addCheckBox(form, "Add the sender's number");
        sourceNameBox = addCheckBox(form, "Add the sender's contact name");
        ownerBox = addCheckBox(form, "Add my own number");
        signatureBox = addCheckBox(form, "Add a signature");
        signatureInput = new EditText(this);
        form.addView(signatureInput);
        signatureBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                signatureInput.setEnabled(isChecked);
            }
        });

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

    private CheckBox addCheckBox(LinearLayout parent, String text) {
        CheckBox box = new CheckBox(this);
        box.setText(text);
        parent.addView(box);
        return box;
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

    private void onSave() {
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

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
