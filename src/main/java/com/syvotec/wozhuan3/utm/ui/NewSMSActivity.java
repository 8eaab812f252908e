/*
 * Composes one text and sends it to one or more recipients typed as space-separated numbers. The
 * recipient field can be prefilled from a "replyTo" intent extra or extended with picks from
 * ChooseContactsActivity, whose result comes back under request code 114. On send, a blank field
 * stops everything with a toast; otherwise each number goes through SmsForwarder.sendSmsAndRecord.
 */
package com.syvotec.wozhuan3.utm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.ui.ChooseContactsActivity;
import com.syvotec.wozhuan3.AppLog;
import com.syvotec.wozhuan3.utils.SmsForwarder;

import java.util.ArrayList;

public class NewSMSActivity extends BaseSubActivity {

    @BindView(R.id.et_newsms_to)
    EditText etNewSMSTo;

    @BindView(R.id.et_newsms_content)
    EditText etNewSMSContent;

    @BindView(R.id.rlNewSMSUsers)
    RelativeLayout rlNewSMSUsers;

    @BindView(R.id.rlLastContactSMSUsers)
    RelativeLayout rlLastContactSMSUsers;

    @BindView(R.id.tvBtnTitleSMSNew)
    TextView tvBtnTitleSMSNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_newsms);
        // Views are bound right after setContentView, since binding reads them from that layout.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        tvBtnTitleSMSNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateNewSMS(v);
            }
        });

        fillRecipientFromIntent();

        setTitle(this.getString(R.string.navSMSNew));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Copies the "replyTo" extra into the recipient field and moves focus to the message field;
     * without extras or that key the field stays as it is.
     */
    private void fillRecipientFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                String replyTo = intent.getStringExtra("replyTo");
                if (replyTo != null && etNewSMSTo != null) {
                    etNewSMSTo.setText(replyTo);
                    etNewSMSContent.requestFocus();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the contact picker started with code 114 is used, and its
        // selected entries are joined onto the existing text with spaces.
        if ((requestCode == 114) && (resultCode == RESULT_OK)) {
            ArrayList<String> ret = data.getStringArrayListExtra("selected");
            String old = etNewSMSTo.getText().toString();
            etNewSMSTo.setText(ContactUtils.joinRecipients(old, ret, " "));
            etNewSMSTo.setSelected(true);
        }
    }



    public void onCreateNewSMS(View view) {

        // The flag is set when either field is null or blank, and then a toast is shown and
        // nothing is sent.
        boolean isParamsOK = false;
        if (etNewSMSTo == null || etNewSMSTo.getText().toString().trim().length() == 0)
            isParamsOK = true;

        if (etNewSMSContent == null || etNewSMSContent.getText().toString().trim().length() == 0)
            isParamsOK = true;

        if (isParamsOK) {
            Toast.makeText(getBaseContext(), R.string.bad_new_sms_params, Toast.LENGTH_LONG).show();
            return;
        }

        String phoneno = null;
        String content = null;

        if (etNewSMSTo.getText() != null && etNewSMSTo.getText().toString().trim().length() > 0)
            phoneno = etNewSMSTo.getText().toString().trim();
        if (etNewSMSContent.getText() != null && etNewSMSContent.getText().toString().trim().length() > 0)
            content = etNewSMSContent.getText().toString().trim();

        boolean issendok = false;
        // A number without spaces is sent once; otherwise the text is split on single spaces, so
        // "5551234 5556789" gives two sends, and two spaces in a row give an empty entry that is
        // also passed on.
        if (phoneno != null && phoneno.indexOf(" ") ==-1) {
            SmsForwarder.sendSmsAndRecord(this, content, phoneno);
            issendok = true;
        } else {
            String[] phonenos = phoneno.split(" ");
            for (String ph: phonenos) {
                // Each recipient's failure is logged and skipped so the rest still get the
                // message; the single-recipient path above has no such catch.
                try {
                    SmsForwarder.sendSmsAndRecord(this, content, ph);
                    issendok = true;

                } catch (Exception e) {
                    Log.e("WoZhuan2", e.getMessage(), e);
                    AppLog.logError("send sms to " + ph, e.getMessage(), e);
                }
            }
        }

        // The success toast appears when at least one send returned without an exception.
        if (issendok)
            Toast.makeText(getBaseContext(), R.string.sendSMSok, Toast.LENGTH_LONG).show();
        AppLog.log("send new sms");
    }




    public void onNewSMSChooseTo(View view) {
        // Opens the contact picker; its result is handled in onActivityResult under the same code.
        Intent intent = new Intent(getBaseContext(), ChooseContactsActivity.class);
        startActivityForResult(intent, 114);
    }

}
