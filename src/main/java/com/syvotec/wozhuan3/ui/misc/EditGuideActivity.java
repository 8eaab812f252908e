/*
 * Shows a step-by-step guide whose texts come from HTML string resources with tappable links, plus
 * buttons that open the rule editor preset to one of four rule types. onCreate inflates the
 * layout, binds the video button field, then runs setupGuides, which fills each step's TextView in
 * order. Some parts are hidden depending on SmsAppHelper.hasChannelPrefixB. The video button asks
 * for confirmation through ChoiceDialog before opening a web video.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.ui.rule.EditRuleActivity;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

public class EditGuideActivity extends BaseSubActivity {

    /**
     * Fills the four step-two descriptions. Each view is looked up and skipped when the layout
     * lacks it, so a layout may omit any of them. String.format with no arguments still turns %%
     * into a single %, and a bare specifier such as %s would throw for lack of an argument, so the
     * resources must escape percent signs. LinkMovementMethod is what makes links inside the HTML
     * respond to taps.
     */
    private void setupGuide2Descriptions() {
        TextView tvNumberDesc = findViewById(R.id.tvGuide2Desc);
        if (tvNumberDesc != null) {
            tvNumberDesc.setText(Html.fromHtml(String.format(getString(R.string.guide_step2))));
            tvNumberDesc.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView tvContentDesc = findViewById(R.id.tvGuide2DescByContent);
        if (tvContentDesc != null) {
            tvContentDesc.setText(Html.fromHtml(String.format(getString(R.string.guide_step2_bynumber))));
            tvContentDesc.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView tvCompositeDesc = findViewById(R.id.tvGuide2DescByComposite);
        if (tvCompositeDesc != null) {
            tvCompositeDesc.setText(Html.fromHtml(String.format(getString(R.string.guide_step2_bycomposite))));
            tvCompositeDesc.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView tvAnyDesc = findViewById(R.id.tvGuide2DescByAny);
        if (tvAnyDesc != null) {
            tvAnyDesc.setText(Html.fromHtml(String.format(getString(R.string.guide_step2_byany))));
            tvAnyDesc.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    private void setupGuide3Descriptions() {
        TextView tvDesc = findViewById(R.id.tvGuide3Desc);
        if (tvDesc != null) {
            tvDesc.setText(Html.fromHtml(String.format(getString(R.string.guide_step3))));
            tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView tvDescEmail = findViewById(R.id.tvGuide3Desc_byemail);
        if (tvDescEmail != null) {
            tvDescEmail.setText(Html.fromHtml(String.format(getString(R.string.guide_step3_byemail))));
            tvDescEmail.setMovementMethod(LinkMovementMethod.getInstance());
        }

        TextView tvDescWeb = findViewById(R.id.tvGuide3Desc_byweb);
        if (tvDescWeb != null) {
            tvDescWeb.setText(Html.fromHtml(String.format(getString(R.string.guide_step3_byweb))));
            tvDescWeb.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView tvDescWechat = findViewById(R.id.tvGuide3Desc_bywechat);
        if (tvDescWechat != null) {
            tvDescWechat.setText(Html.fromHtml(String.format(getString(R.string.guide_step3_bywechat))));
            tvDescWechat.setMovementMethod(LinkMovementMethod.getInstance());
            // The WeChat text is still set, but when hasChannelPrefixB is true the view is removed
            // from layout with GONE.
            if (SmsAppHelper.hasChannelPrefixB(this)) {
                tvDescWechat.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs the per-step setup from step 0 to step 3. It reads tvBtnShowVideoInGuide, so it must
     * run after ButterKnife.bind in onCreate, or that field is still null.
     */
    private void setupGuides() {
        setupGuide0Desc();
        setupGuide02Desc();
        setupGuide1Desc();
        setupGuide2Descriptions();
        setupGuide3Descriptions();
        // This is the opposite condition to the WeChat text: the video button stays visible only
        // when hasChannelPrefixB is true.
        if (!SmsAppHelper.hasChannelPrefixB(this)) {
            tvBtnShowVideoInGuide.setVisibility(View.GONE);
        }
    }

    private void setupGuide0Desc() {
        TextView tvDesc = findViewById(R.id.tvGuide0Desc);
        if (tvDesc != null) {
            tvDesc.setText(Html.fromHtml(String.format(getString(R.string.guide_step0))));
            tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setupGuide02Desc() {
        TextView tvDesc = findViewById(R.id.tvGuide02Desc);
        if (tvDesc != null) {
            tvDesc.setText(Html.fromHtml(String.format(getString(R.string.guide_step02))));
            tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setupGuide1Desc() {
        TextView tvDesc = findViewById(R.id.tvGuide1Desc);
        if (tvDesc != null) {
            tvDesc.setText(Html.fromHtml(String.format(getString(R.string.guide_step1))));
            tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected boolean needsActivityCheck() {
        return false;
    }

    /**
     * A video opens only when the first choice (index 0) is picked; any other index does nothing
     * here.
     */
    @OnClick(R.id.tvBtnShowVideoInGuide)
    public void onClickBtnShowVideoInGuide() {
        ChoiceDialog.show(this, R.string.confirm_title,
                R.string.before_show_video, new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int choiceIndex) {
                        if (choiceIndex == 0) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=4Afu3YGxGuo")));
                        }
                    }
                });
    }

    /**
     * Assigned by EditGuideActivity_ViewBinding during ButterKnife.bind, and null before that call
     * and after unbind.
     */
    @BindView(R.id.tvBtnShowVideoInGuide)
    TextView tvBtnShowVideoInGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_guide);
        // Binding must follow setContentView, because it looks views up in the inflated layout. It
        // must also precede setupGuides, which uses the bound field.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        setupGuides();
        setTitle(getString(R.string.navGuide));
    }


    // by any
    public void setupRuleByAny(View view) {
        // Passes ruleType 3 as a literal, whereas the other three entry points take their type
        // from ApiUrls constants. The view argument is not used by any of the four.
        Intent i = new Intent(getBaseContext(), EditRuleActivity.class);
        i.putExtra("ruleType", 3);
        startActivity(i);
    }

    // by composite
    public void setupRuleByComposite(View view) {
        Intent i = new Intent(getBaseContext(), EditRuleActivity.class);
        i.putExtra("ruleType", ApiUrls.ruleTypeByNumberAndContent);
        startActivity(i);
    }

    // by content
    public void setupRuleByContent(View view) {
        Intent i = new Intent(getBaseContext(), EditRuleActivity.class);
        i.putExtra("ruleType", ApiUrls.ruleTypeByContent);
        startActivity(i);
    }

    // by number
    public void setupRuleByNumber(View view) {
        Intent i = new Intent(getBaseContext(), EditRuleActivity.class);
        i.putExtra("ruleType", ApiUrls.ruleTypeByNumber);
        startActivity(i);
    }

    /**
     * Hands over to SmsAppHelper.openPermGuide with this activity as context; the view argument is
     * unused.
     */
    public void showGuideProtect(View view) {
        SmsAppHelper.openPermGuide(EditGuideActivity.this);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

}
