package com.syvotec.wozhuan3.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;

import org.json.JSONObject;

/**
 * Edits a rule's own forward-content settings: whether the sender's number, the sender's contact
 * name and the owner's number are added, and a signature. Takes and returns
 * "fwdContentSettingsJson", a JSON object with containSourceNumber, containSourceName,
 * includeOwner and signature; nothing chosen comes back as "" (the option is then turned off).
 */
public class EditFwdContentSettingsActivity extends BaseSubActivity {

    static final String KEY_SOURCE_NUMBER = "containSourceNumber";
    static final String KEY_SOURCE_NAME = "containSourceName";
    static final String KEY_OWNER = "includeOwner";
    static final String KEY_SIGNATURE = "signature";

    private CheckBox sourceNumberBox;
    private CheckBox sourceNameBox;
    private CheckBox ownerBox;
    private EditText signatureInput;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_fwd_content_settings);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.titleEdit));
        sourceNumberBox = findViewById(R.id.cbFwdContentSourceNumber);
        sourceNameBox = findViewById(R.id.cbFwdContentSourceName);
        ownerBox = findViewById(R.id.cbFwdContentOwner);
        signatureInput = findViewById(R.id.etFwdContentSignature);
        load(getIntent() != null ? getIntent().getStringExtra("fwdContentSettingsJson") : null);
    }

    private void load(String json) {
        if (json == null || json.trim().length() == 0) {
            return;
        }
        try {
            JSONObject o = new JSONObject(json);
            sourceNumberBox.setChecked(o.optBoolean(KEY_SOURCE_NUMBER, false));
            sourceNameBox.setChecked(o.optBoolean(KEY_SOURCE_NAME, false));
            ownerBox.setChecked(o.optBoolean(KEY_OWNER, false));
            signatureInput.setText(o.optString(KEY_SIGNATURE, ""));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.input_not_valid, Toast.LENGTH_LONG).show();
        }
    }

    public void onSave(View v) {
        String signature = signatureInput.getText().toString().trim();
        String result = "";
        if (sourceNumberBox.isChecked() || sourceNameBox.isChecked() || ownerBox.isChecked() || signature.length() > 0) {
            try {
                JSONObject o = new JSONObject();
                o.put(KEY_SOURCE_NUMBER, sourceNumberBox.isChecked());
                o.put(KEY_SOURCE_NAME, sourceNameBox.isChecked());
                o.put(KEY_OWNER, ownerBox.isChecked());
                o.put(KEY_SIGNATURE, signature);
                result = o.toString();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.input_not_valid, Toast.LENGTH_LONG).show();
                return;
            }
        }
        Intent data = new Intent();
        data.putExtra("fwdContentSettingsJson", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
