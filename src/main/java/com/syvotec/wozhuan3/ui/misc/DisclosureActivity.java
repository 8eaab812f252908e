/*
 * Shows the privacy disclosure as HTML and waits for the user to accept or decline it. Declining
 * asks for confirmation and closes the screen on option 0. Accepting records the agreement,
 * initializes Firebase and opens EditQuickSettingsActivity.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.ui.main.EditQuickSettingsActivity;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

public class DisclosureActivity extends BaseSubActivity {

    @BindView(R.id.tvDisclosureContent0)
    TextView tvDisclosureContent0;

    private void showDisclosureContent() {
        // String.format with no arguments still processes format escapes, so a %% in the resource
        // text displays as a single %.
        tvDisclosureContent0.setText(Html.fromHtml(String.format(getString(R.string.disclosure_content0))));
        tvDisclosureContent0.setMovementMethod(new ScrollingMovementMethod());
        // Replaces the scrolling method set just above. LinkMovementMethod extends
        // ScrollingMovementMethod, so the text still scrolls while its links become tappable.
        tvDisclosureContent0.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    public void onClickCancel0(View v) {
        ChoiceDialog.showConfirmDialog(this, R.string.confirm_title,
                R.string.confirm_cancel_disclosure,
                new ChoiceDialog.ChoiceListener() {

                    @Override
                    public void onChoice(int optionIndex) {
                        if (optionIndex == 0) {
                            finish();
                        }
                    }
                });

    }

    public void onClickConfirm0(View v) {
        // The agreement is recorded before Firebase is initialized, so on this path Firebase
        // starts only after acceptance. finish is not called, so going back from the next screen
        // returns here.
        SmsAppHelper.markPrivacyAgreed(this);

        com.google.firebase.FirebaseApp.initializeApp(this);

        Intent intent = new Intent(this, EditQuickSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_disclosure);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        showDisclosureContent();
    }
}
