package com.syvotec.wozhuan3.ui.misc;

import android.Manifest;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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
        setContentView(buildContent());
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.sms_contextmenu_forward));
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

        numbersInput = new EditText(this);
        numbersInput.setInputType(InputType.TYPE_CLASS_PHONE);
        numbersInput.setHint(R.string.enter_valid_number);
        form.addView(numbersInput);

        contentInput = new EditText(this);
        contentInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        contentInput.setMinLines(4);
        if (sms != null) {
            contentInput.setText(sms.getBody());
        }
        form.addView(contentInput);

        Button sendButton = new Button(this);
        sendButton.setText(R.string.sms_contextmenu_forward);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });
        root.addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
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

    private void onSend() {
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
        final android.content.Context appContext = getApplicationContext();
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

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
