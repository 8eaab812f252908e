package com.syvotec.wozhuan3.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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
        setContentView(buildContent());
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.titleEdit));
        load(getIntent() != null ? getIntent().getStringExtra("fwdContentSettingsJson") : null);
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
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        form.setPadding(pad, pad, pad, pad);
        scroll.addView(form);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        sourceNumberBox = new CheckBox(this);
        sourceNumberBox.setText("Add the sender's number");
        form.addView(sourceNumberBox);
        sourceNameBox = new CheckBox(this);
        sourceNameBox.setText("Add the sender's contact name");
        form.addView(sourceNameBox);
        ownerBox = new CheckBox(this);
        ownerBox.setText("Add my own number");
        form.addView(ownerBox);
        signatureInput = new EditText(this);
        signatureInput.setHint("Signature");
        form.addView(signatureInput);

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

    private void onSave() {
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
