package com.syvotec.wozhuan3.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.utils.ContactUtils;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.utils.SmsForwarder;
import com.syvotec.wozhuan3.utils.TimeUtil;

/**
 * Shows one message in full (extra "smsIn", an ISMS): the other party, the time and the whole
 * text, which can be selected, copied or forwarded by hand.
 */
public class NewMessageDetailActivity extends BaseSubActivity {

    private ISMS sms;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Object extra = getIntent() != null ? getIntent().getSerializableExtra("smsIn") : null;
        sms = extra instanceof ISMS ? (ISMS) extra : null;
        setContentView(buildContent());
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.sms_info));
        if (sms == null) {
            finish();
        }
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
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        body.setPadding(pad, pad, pad, pad);
        scroll.addView(body);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        if (sms != null) {
            String party = sms.getType() == 1 ? sms.getToAddress() : sms.getFromAddress();
            String name = party == null ? null : ContactUtils.getContactName(this, party);
            TextView partyView = new TextView(this);
            partyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            partyView.setText(name != null && name.length() > 0 && !name.equals(party)
                    ? name + " (" + party + ")" : (party == null ? "" : party));
            body.addView(partyView);

            TextView timeView = new TextView(this);
            timeView.setText(TimeUtil.formatDateTimeMillis(this, sms.getOccurTime()));
            timeView.setPadding(0, dp(4), 0, dp(12));
            body.addView(timeView);

            TextView textView = new TextView(this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextIsSelectable(true);
            textView.setText(sms.getBody());
            body.addView(textView);
        }

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button copyButton = new Button(this);
        copyButton.setText(R.string.sms_contextmenu_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCopy();
            }
        });
        buttons.addView(copyButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button forwardButton = new Button(this);
        forwardButton.setText(R.string.sms_contextmenu_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForward();
            }
        });
        buttons.addView(forwardButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void onCopy() {
        if (sms != null && SmsForwarder.copyToClipboard(this, sms)) {
            Toast.makeText(getApplicationContext(), R.string.copyToClipboardOk, Toast.LENGTH_SHORT).show();
        }
    }

    private void onForward() {
        if (sms == null) {
            return;
        }
        Intent intent = new Intent(this, FwdSMSActivity.class);
        intent.putExtra("sms", sms);
        startActivity(intent);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
