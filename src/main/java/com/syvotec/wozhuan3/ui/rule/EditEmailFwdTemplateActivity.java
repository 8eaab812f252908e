/*
 * Edits the e-mail template used for forwarded messages: a subject, a body, and a switch that
 * falls back to the default template. initViews loads the stored values from EmailForwarder. The
 * text fields become editable only when the default switch is off and the license is valid; for
 * unlicensed users, a confirm dialog checks the switch again. onPreview renders the subject plus a
 * body filled from a sample message as HTML. onSave validates the input, stores it through
 * EmailForwarder, backs up settings, logs an event and closes.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.ui.misc.EditHelpActivity;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.EmailForwarder;
import com.syvotec.wozhuan3.utils.EventLogger;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

public class EditEmailFwdTemplateActivity extends BaseSubActivity {

    @BindView(R.id.etEmailFwdTemplateContent)
    EditText etEmailFwdTemplateContent;

    @BindView(R.id.tvPreviewEmailTemplateContent)
    TextView tvPreviewEmailTemplateContent;

    @BindView(R.id.cbUseDefaultEmailTemplate)
    CheckBox cbUseDefaultEmailTemplate;

    @BindView(R.id.etEmailFwdTemplateSubject)
    EditText etEmailFwdTemplateSubject;

    private void initViews() {
        cbUseDefaultEmailTemplate
                .setOnCheckedChangeListener((cb, isChecked) -> {
                    if (LicenseManager.isLicenseValid(this)) {
                        etEmailFwdTemplateContent.setEnabled(!isChecked);
                        etEmailFwdTemplateSubject.setEnabled(!isChecked);

                    } else {
                        if (!isChecked) {
                            ChoiceDialog.showConfirm(this, R.string.confirm_title, R.string.not_vip_yet,
                                    new ChoiceDialog.ChoiceListener() {
                                        @Override
                                        public void onChoice(int choice) {
                                            cbUseDefaultEmailTemplate.setChecked(true);

                                        }
                                    });
                        }
                    }
                });
        cbUseDefaultEmailTemplate.setChecked(EmailForwarder.useDefaultTemplate(this));
        etEmailFwdTemplateContent.setText(EmailForwarder.getEmailTemplateContent(this));
        etEmailFwdTemplateSubject.setText(EmailForwarder.getEmailTemplateSubject(this));

        String tpl = etEmailFwdTemplateSubject.getText().toString().trim();
        // An empty stored subject is replaced with default_customemailsubject, so the subject
        // field never starts blank.
        if (tpl.length() == 0) {
            etEmailFwdTemplateSubject.setText(R.string.default_customemailsubject);
        }


        // Enables the fields only in the unchecked-and-licensed case; otherwise they keep the
        // state left by the layout or the listener.
        if (!cbUseDefaultEmailTemplate.isChecked() && LicenseManager.isLicenseValid(this)) {
            etEmailFwdTemplateContent.setEnabled(true);
            etEmailFwdTemplateSubject.setEnabled(true);
        }
    }

    private String buildPreviewBody() {
        String emailTemplateContent = etEmailFwdTemplateContent.getText().toString().trim();
        // The sample ISMS uses the current time as both occur time and message id, a two-line
        // body, and fixed sender and recipient numbers, so every variable in the template has a
        // value to show.
        String body = EmailForwarder.fillTemplate(this, emailTemplateContent,
                new ISMS() {

                    @Override
                    public String getMessageId() {
                        return String.valueOf(System.currentTimeMillis());
                    }

                    @Override
                    public long getOccurTime() {
                        return System.currentTimeMillis();
                    }

                    @Override
                    public String getBody() {
                        return "This is a test email body.\n This is the second line of the body.";
                    }

                    @Override
                    public String getFromAddress() {
                        return "12345678";
                    }

                    @Override
                    public int getThreadId() {
                        return 0;
                    }

                    @Override
                    public String getToAddress() {
                        return "87654321";
                    }

                    @Override
                    public int getType() {
                        return 0;
                    }

                });

        return body;
    }

    private boolean isTemplateValid() {
        // The expression reduces to: default checked, or both content and subject non-blank. For
        // example, unchecked with a subject but an empty body is invalid, while checked with both
        // fields empty is valid.
        boolean isOK = cbUseDefaultEmailTemplate.isChecked()

                || ((!TextUtils.isBlank(etEmailFwdTemplateContent.getText()
                .toString().trim())
                || cbUseDefaultEmailTemplate.isChecked())
                && (!TextUtils.isBlank(etEmailFwdTemplateSubject.getText()
                .toString().trim()) || cbUseDefaultEmailTemplate
                .isChecked()));

        return isOK;
    }

    @Override
    protected boolean needsPermissions() {
        return true;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String[] getRequiredPermissions() {
        return SmsAppHelper.getRequiredPermissions(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_emailfwdtemplate);

        // bind must come after setContentView and before initViews, which uses the bound fields.
        ButterKnife.bind(this);

        super.onCreate(savedInstanceState);

        initViews();
        setTitle(getString(R.string.nav_emailTemplate));

    }

    public void onHelpVariables(View v) {
        String helpTitle = getString(R.string.help_title_help_custom_emailtemplate);
        Intent i = new Intent(getBaseContext(), EditHelpActivity.class);
        i.putExtra("helpTitle", helpTitle);
        i.putExtra("helpContentResId", R.string.help_content_custom_emailtemplate);
        startActivity(i);
    }

    public void onPreview(View v) {
        tvPreviewEmailTemplateContent.setVisibility(View.VISIBLE);
        // Html.fromHtml treats the newline as ordinary whitespace, so the subject and body run
        // together unless the text itself carries markup such as <br>.
        tvPreviewEmailTemplateContent.setText(Html
                .fromHtml(etEmailFwdTemplateSubject.getText().toString() + "\n" + buildPreviewBody()));
    }

    public void onSave(View v) {
        if (!isTemplateValid()) {
            Toast.makeText(this, R.string.input_not_valid, Toast.LENGTH_SHORT).show();
            return;
        }
        // Content and subject are passed trimmed even when the default switch is on.
        EmailForwarder.saveTemplate(this,
                cbUseDefaultEmailTemplate.isChecked(),
                etEmailFwdTemplateContent.getText().toString().trim(),
                etEmailFwdTemplateSubject.getText().toString().trim());
        Toast.makeText(this, R.string.save_ok, Toast.LENGTH_SHORT).show();

        // Backup and the event log run only after a successful save, and the logged parameter is
        // the untrimmed body text.
        BackupUtil.backupSettings(this);
        EventLogger.logEventWithParam(this, "emailTemplatedSaved", "template", etEmailFwdTemplateContent.getText().toString());
        finish();
    }
}
