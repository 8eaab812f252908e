/*
 * Edits a custom SMS forwarding template, checks that it contains the {SMSContent} placeholder,
 * previews it on a sample message and hands it back to the caller as JSON. onCreate binds the
 * views with ButterKnife and fills the editor from the ruleCustomTemplateString extra. Four
 * onClickInputKey handlers insert placeholders at the cursor. onTestCustomTemplate and onSave both
 * run validateTemplate first. The test path formats a fixed sample message through
 * SmsTemplateFormatter, while the save path serialises a new CustomTemplateRule with Gson under
 * the same extra key it was loaded from.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.domain.CustomTemplateRule;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.utils.SmsTemplateFormatter;
import com.syvotec.wozhuan3.ui.misc.EditHelpActivity;

public class EditCustomTemplateActivity extends BaseSubActivity {
    @BindView(R.id.etCustomTemplate)
    EditText etCustomTemplate;

    @BindView(R.id.tvTestResult)
    TextView tvTestResult;

    /**
     * A single static Gson is shared by every instance of this screen and is used both to parse
     * the incoming rule and to serialise the saved one.
     */
    private static Gson gson = new Gson();

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    private void testTemplate() {
        CustomTemplateRule customTemplateRule = new CustomTemplateRule();
        customTemplateRule.setTemplate(etCustomTemplate.getText().toString().trim());


        // The anonymous ISMS is a fixed sample with the current time, body "test content", sender
        // 12345678, no message id or recipient, and thread and type 0. The preview therefore shows
        // how each placeholder gets filled.
        String result = SmsTemplateFormatter.applyTemplate(this, new ISMS() {
            @Override
            public long getOccurTime() {
                return System.currentTimeMillis();
            }

            @Override
            public String getBody() {
                return "test content";
            }

            @Override
            public String getFromAddress() {
                return "12345678";
            }

            @Override
            public String getMessageId() {
                return null;
            }

            @Override
            public int getThreadId() {
                return 0;
            }

            @Override
            public String getToAddress() {
                return null;
            }

            @Override
            public int getType() {
                return 0;
            }
        }, customTemplateRule);
        tvTestResult.setText(result);

        Toast.makeText(this, R.string.test_custom_template_ok, Toast.LENGTH_SHORT)
                .show();
    }

    private void loadRule() {
        loadRuleFromIntent();
    }

    private void loadRuleFromIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().size() > 0) {
                // getStringExtra returns null when the key is absent, and Gson.fromJson returns
                // null for null input. A missing rule therefore leaves the editor empty instead of
                // failing.
                String ruleString = getIntent().getStringExtra("ruleCustomTemplateString");
                CustomTemplateRule rule = gson.fromJson(ruleString, CustomTemplateRule.class);
                if (rule != null) {
                    etCustomTemplate.setText(rule.getTemplate());
                }
            }
        }
    }

    private boolean validateTemplate() {
        String template = etCustomTemplate.getText().toString().trim();
        // A blank template fails here without its own toast, and the caller then shows
        // input_not_valid. A template lacking {SMSContent} shows custom_template_key_error here
        // and then the caller's toast as well.
        if (StringUtils.isBlank(template)) {
            return false;
        }
        int pos = template.indexOf("{SMSContent}");
        if (pos == -1) {
            Toast.makeText(this, R.string.custom_template_key_error, Toast.LENGTH_SHORT).show();

            return false;
        }
        return true;
    }

    public void onClickInputKeyContactName(View unused) {
        // Selection ends are -1 when the field has no cursor, so they are clamped to 0. min and
        // max order a backwards selection: start 7 and end 3 replace range 3..7 with the
        // placeholder. The last two arguments copy all 13 characters of {contactName}.
        int start = Math.max(etCustomTemplate.getSelectionStart(), 0);
        int end = Math.max(etCustomTemplate.getSelectionEnd(), 0);
        etCustomTemplate.getText()
                .replace(Math.min(start, end), Math.max(start, end),
                        "{contactName}", 0, 13);
    }

    public void onClickInputKeyContent(View unused) {
        // Same cursor insert as above; 12 is the length of {SMSContent}.
        int start = Math.max(etCustomTemplate.getSelectionStart(), 0);
        int end = Math.max(etCustomTemplate.getSelectionEnd(), 0);
        etCustomTemplate.getText()
                .replace(Math.min(start, end), Math.max(start, end),
                        "{SMSContent}", 0, 12);
    }

    public void onClickInputKeyPhoneNumber(View unused) {
        // Same cursor insert; 13 is the length of {phoneNumber}.
        int start = Math.max(etCustomTemplate.getSelectionStart(), 0);
        int end = Math.max(etCustomTemplate.getSelectionEnd(), 0);
        etCustomTemplate.getText()
                .replace(Math.min(start, end), Math.max(start, end),
                        "{phoneNumber}", 0, 13);
    }

    public void onClickInputKeyRecvDateTime(View unused) {
        // Same cursor insert; 14 is the length of {recvDateTime}.
        int start = Math.max(etCustomTemplate.getSelectionStart(), 0);
        int end = Math.max(etCustomTemplate.getSelectionEnd(), 0);
        etCustomTemplate.getText()
                .replace(Math.min(start, end), Math.max(start, end),
                        "{recvDateTime}", 0, 14);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_rule_custom_template);

        // bind must follow setContentView so that the bound views exist; a required view missing
        // from the layout makes binding throw.
        ButterKnife.bind(this);

        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_edit_rule_custom_template));


        // Runs after binding, since loading writes into etCustomTemplate.
        loadRule();

    }

    public void onSave(View v) {
        if (!validateTemplate()) {
            Toast.makeText(this, R.string.input_not_valid, Toast.LENGTH_SHORT).show();
            return;
        }

        // The new rule carries only the trimmed template text; other fields of a rule passed in
        // through the intent are not copied back.
        CustomTemplateRule rule = new CustomTemplateRule();
        rule.setTemplate(etCustomTemplate.getText().toString().trim());


        Intent i = new Intent();
        // This is the same key loadRuleFromIntent reads, so the caller can pass this JSON back in
        // to reopen the editor with the saved text.
        i.putExtra("ruleCustomTemplateString", gson.toJson(rule));
        setResult(RESULT_OK, i);
        finish();
    }

    public void onShowHelp(View v) {
        String helpTitle = getString(R.string.help_title_customtemplate);
        Intent i = new Intent(getBaseContext(), EditHelpActivity.class);
        i.putExtra("helpTitle", helpTitle);
        i.putExtra("helpContentResId", R.string.help_content_customtemplate);
        startActivity(i);
    }

    public void onTestCustomTemplate(View v) {
        // validateTemplate may already have shown a placeholder error, in which case this longer
        // toast follows it.
        if (!validateTemplate()) {
            Toast.makeText(this, R.string.input_not_valid, Toast.LENGTH_LONG).show();
            return;
        }

        testTemplate();
    }

}
