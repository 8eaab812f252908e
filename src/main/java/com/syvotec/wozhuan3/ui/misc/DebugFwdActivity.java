/*
 * Builds a diagnostic page for one inbox SMS whose id arrives in the debugMsgId extra. It looks
 * the message up, fills the debug_fwd_template resource with seven status strings, and renders the
 * result as HTML with tappable links. Each helper turns one setting or check into a localized
 * sentence: sender, time and body, the autoswitch setting, matched rules, the forwarding-count
 * limit, the license flag, the retry setting, and the recipients the message was already forwarded
 * to.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.MessageRuleMatcher;
import com.syvotec.wozhuan3.utils.RetryScheduler;
import com.syvotec.wozhuan3.utils.SmsForwarder;
import com.syvotec.wozhuan3.utils.SmsUtils;
import com.syvotec.wozhuan3.utils.TimeUtil;

import java.util.List;

public class DebugFwdActivity extends BaseSubActivity {


    private String getRetryStatusText() {
        if (RetryScheduler.isEnabled(this)) {
            return getString(R.string.retry_on);
        } else {
            return getString(R.string.retry_off);
        }
    }

    private String formatSmsInfo(MessageIn messageIn) {
        return String.format(
                getString(R.string.sms_info),
                messageIn.getFromAddress(),
                TimeUtil.formatMillis(messageIn.getRecvDate()),
                messageIn.getBody()
        );
    }

    private String getAppStatusText(String msgIn) {
        if (LicenseManager.isInvalidFlagSet(this)) {
            return getString(R.string.app_disabled);
        } else {
            return getString(R.string.app_ok);
        }
    }

    /**
     * When the id matches no inbox SMS, this shows a toast and returns, leaving the text view
     * unchanged. The seven arguments are passed in template order, so reordering them changes
     * which placeholder each status fills.
     */
    private void showDebugInfo(final String msgId) {
        TextView tvDebugFwdInfo = (TextView) findViewById(R.id.tvDebugFwdInfo);
        MessageIn messageIn = SmsUtils.findInboxSMSById(this, msgId);
        if(messageIn == null) {
            Toast.makeText(this, R.string.error_cannot_debug, Toast.LENGTH_SHORT).show();
            return;
        }

        tvDebugFwdInfo.setText(
                Html.fromHtml(
                        String.format(
                                getString(R.string.debug_fwd_template),
                                formatSmsInfo(messageIn),
                                getAutoSwitchStatusText(msgId),
                                getMatchingRulesText(messageIn),
                                getFwdCountStatusText(msgId),
                                getAppStatusText(msgId),
                                getRetryStatusText(),
                                getForwardedStatusText(messageIn)
                        )
                )
        );
        // Makes links in the rendered HTML respond to taps.
        tvDebugFwdInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String getFwdCountStatusText(String msgIn) {
        if (LicenseManager.shouldShowUpgradePrompt(this)) {
            return getString(R.string.exceed_fwd_count);
        } else {
            return getString(R.string.not_exceeded_fwd_count);
        }
    }

    /**
     * A null list is handled like an empty one. Otherwise each description is appended with two
     * trailing spaces and the count is passed as a string, so rules described A and B give the
     * template "2" and "A  B  ".
     */
    private String getMatchingRulesText(MessageIn messageIn) {
        List<Rule> rules = new MessageRuleMatcher(this).getMatchedRules(messageIn);
        if (rules == null || rules.size() == 0) {
            return getString(R.string.no_match_rule);
        } else {
            StringBuffer rulesString = new StringBuffer();
            for (Rule rule : rules) {
                rulesString.append(rule.getDescription() + "  ");
            }
            return String.format(getString(R.string.match_rule_template), String.valueOf(rules.size()),
                    rulesString);
        }
    }

    private String getAutoSwitchStatusText(String msgIn) {
        // Boolean.valueOf returns true only for "true" in any letter case, so a missing, empty or
        // other stored value reports the switch as off.
        String strAutoFwdSwitch = SettingsStore.getInstance(this).getValue(this, "autoswitch");
        if (strAutoFwdSwitch != null && Boolean.valueOf(strAutoFwdSwitch)) {
            return getString(R.string.auto_fwd_switch_on);
        } else {
            return getString(R.string.auto_fwd_switch_off);
        }
    }

    private String getForwardedStatusText(MessageIn messageIn) {
        // A null or empty raw recipient string counts as not forwarded. Otherwise the raw string
        // is inserted into the template as it is.
        String fwdInfo = SmsForwarder.getForwardedRecipientsRaw(this, messageIn);
        if (fwdInfo != null && fwdInfo.length() > 0) {
            return String.format(getString(R.string.fwded), fwdInfo);
        } else {
            return getString(R.string.not_fwded);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_debug_fwd);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The page is filled only when the intent carries extras. Otherwise the screen keeps the
        // layout's own text.
        if (intent != null && intent.getExtras() != null) {
            showDebugInfo(intent.getStringExtra("debugMsgId"));
        }
        this.setTitle(R.string.title_fwddebug);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
