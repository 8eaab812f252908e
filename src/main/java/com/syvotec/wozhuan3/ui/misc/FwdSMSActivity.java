package com.syvotec.wozhuan3.ui.misc;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.utils.PermissionChecker;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.SmsForwarder;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards one message by hand (extra "sms", an ISMS) as an SMS to the numbers typed in,
 * separated by spaces or commas. The text starts as the message body and can be edited first.
 */
public class FwdSMSActivity extends BaseSubActivity {

    private ISMS sms;
    private EditText contentInput;
    private EditText numbersInput;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.SEND_SMS};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Object extra = getIntent() != null ? getIntent().getSerializableExtra("sms") : null;
        sms = extra instanceof ISMS ? (ISMS) extra : null;
        setContentView(R.layout.activity_fwdsms);
        super.onCreate(savedInstanceState);
        numbersInput = findViewById(R.id.etFwdNumbers);
        contentInput = findViewById(R.id.etFwdContent);
        if (sms != null) {
            contentInput.setText(sms.getBody());
        }
        setTitle(getString(R.string.sms_contextmenu_forward));
    }

    static List<String> parseNumbers(String text) {
        List<String> numbers = new ArrayList<String>();
        if (text == null) {
            return numbers;
        }
        for (String n : text.trim().split("[\\s,;]+")) {
            if (n.length() > 0 && !numbers.contains(n)) {
                numbers.add(n);
            }
        }
        return numbers;
    }

    public void onSend(View view) {
        final List<String> numbers = parseNumbers(numbersInput.getText().toString());
        if (numbers.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.enter_valid_number, Toast.LENGTH_LONG).show();
            return;
        }
        final String content = contentInput.getText().toString();
        if (content.trim().length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.empty_content, Toast.LENGTH_LONG).show();
            return;
        }
        if (!PermissionChecker.hasPermission(this, Manifest.permission.SEND_SMS)) {
            Toast.makeText(getApplicationContext(), R.string.need_permission_smssend, Toast.LENGTH_LONG).show();
            requestNeededPermissions();
            return;
        }
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String number : numbers) {
                    try {
                        SmsForwarder.sendSmsAndRecord(appContext, content, number);
                    } catch (Exception e) {
                        DebugLog.logError("manual forward to " + number + " failed", e);
                    }
                }
            }
        }, "FwdSMS").start();
        Toast.makeText(getApplicationContext(), R.string.sendSMSok, Toast.LENGTH_LONG).show();
        finish();
    }
}
