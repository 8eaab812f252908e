/*
 * Lets the user create or edit one forwarding rule in a single form. onCreate reads the rule's
 * current values from Intent extras into checkboxes, text fields and two spinners, then runs three
 * visibility passes in a fixed order. The @OnCheckedChanged handlers show or hide the panel
 * belonging to each option, and the onChoose/onEdit click handlers open sub-editors with
 * startActivityForResult, whose answers come back through onActivityResult into text fields or the
 * JSON string fields. Saving goes through validateAndSaveRule, reached from onSaveRule or the
 * back-press dialog. It checks the inputs in order, then adds a new Rule or replaces the stored
 * one under "user.rules", depending on whether ruleMd5 is null.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.google.gson.Gson;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.domain.TimeRange;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.PermissionChecker;
import com.lanrensms.base.utils.TextUtils;
import com.lanrensms.base.ui.ChooseContactsGroupActivity;
import com.lanrensms.base.ui.EditTimeRangeActivity;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.AppLog;
import com.syvotec.wozhuan3.validation.ListUtils;
import com.syvotec.wozhuan3.utils.StringHelper;
import com.syvotec.wozhuan3.domain.CustomTemplateRule;
import com.syvotec.wozhuan3.domain.FwdContentSettingsRule;
import com.syvotec.wozhuan3.domain.ReplaceRule;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.ui.account.EditRegisterActivity;
import com.syvotec.wozhuan3.ui.email.EditEmailActivity;
import com.syvotec.wozhuan3.ui.misc.EditHelpActivity;
import com.syvotec.wozhuan3.ui.misc.EditWebActivity;
import com.syvotec.wozhuan3.ui.wx.ChooseWxNumbersActivity;
import com.syvotec.wozhuan3.ui.wx.EditFwdWxActivity;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.BatteryUtil;
import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.EmailForwarder;
import com.syvotec.wozhuan3.utils.EntQrDialogHelper;
import com.syvotec.wozhuan3.utils.EventLogger;
import com.syvotec.wozhuan3.utils.FwdByNetPushUtils;
import com.syvotec.wozhuan3.utils.JsonConverters;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.RegisterManager;
import com.syvotec.wozhuan3.utils.SimCardHelper;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SmsForwarder;
import com.syvotec.wozhuan3.utils.TimeUtil;
import com.syvotec.wozhuan3.utils.WebForwarder;
import com.syvotec.wozhuan3.utils.WxForwardManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditRuleActivity extends BaseSubActivity {
    /**
     * One Gson instance shared by every instance of this screen. onActivityResult uses it to parse
     * the custom template and content settings JSON, and a null parse result unchecks and hides
     * that option.
     */
    private static Gson gson = new Gson();
    @BindView(R.id.etApplySimCard)
    EditText etApplySimCard;
    @BindView(R.id.etApplySimCardRealValue)
    EditText etApplySimCardRealValue;
    @BindView(R.id.spFromNumberMatch)
    Spinner spFromNumberMatch;
    @BindView(R.id.rlApplySimCard)
    RelativeLayout rlApplySimCard;
    @BindView(R.id.cbApplySimCard)
    CheckBox cbApplySimCard;
    @BindView(R.id.btnSetCustomWebUrl)
    TextView btnSetCustomWebUrl;
    /**
     * Filled from the "ruleCreateTime" extra in onCreate. Add mode does not read it: a new Rule
     * gets the current time as its create time.
     */
    long ruleCreateTime;
    /**
     * Selects the save mode. A null value means add mode, and a non-null value is the key of the
     * stored rule to replace. It is also passed to the Wx and net target-limit checks.
     */
    String ruleMd5;
    @BindView(R.id.tvRuleDesc)
    TextView tvRuleDesc;
    @BindView(R.id.spFromContentMatch)
    Spinner spFromContentMatch;

    @BindView(R.id.etFwdBySimCard)
    EditText etFwdBySimCard;
    @BindView(R.id.cbFwdBySimCard)
    CheckBox cbFwdBySimCard;
    @BindView(R.id.rlFwdBySimCard)
    RelativeLayout rlFwdBySimCard;
    @BindView(R.id.tvFromDesc)
    TextView tvFromDesc;
    @BindView(R.id.etRuleFrom)
    TextView etRuleFrom;
    @BindView(R.id.etRuleFromContent)
    EditText etRuleFromContent;
    @BindView(R.id.etRuleTo)
    TextView etRuleTo;
    @BindView(R.id.etExcludeNumbers)
    TextView etExcludeNumbers;
    @BindView(R.id.etExcludeKeywords)
    EditText etExcludeKeywords;
    /**
     * Set to true only by onSaveRule, and never reset. While it is false, pressing back first asks
     * whether to save.
     */
    private boolean saveClicked;
    /**
     * Time-range JSON, taken from the "ruleTimeRange" extra or from the editor result (request
     * code 120). applyCheckboxesToRule copies it into the rule only while cbTimeRange is checked,
     * and writes null otherwise.
     */
    private String timeRangeJson;
    /**
     * Static replace-rule JSON, taken from the "ruleReplaceRule" extra or from request code 123.
     * It is saved only while cbReplaceRule is checked, and null is saved otherwise.
     */
    private String replaceRuleJson;
    @BindView(R.id.cbFwdBySms)
    CheckBox cbFwdBySms;
    @BindView(R.id.cbFwdToWeb)
    CheckBox cbFwdToWeb;
    @BindView(R.id.cbFwdWx)
    CheckBox cbFwdWx;
    @BindView(R.id.etRuleFwdWx)
    EditText etRuleFwdWx;
    @BindView(R.id.cbOnlyFwdContacts)
    CheckBox cbOnlyFwdContacts;
    @BindView(R.id.cbOnlyFwdContactGroups)
    CheckBox cbOnlyFwdContactGroups;
    @BindView(R.id.cbDeleteOrigin)
    CheckBox cbDeleteOrigin;
    @BindView(R.id.cbReadAfterFwd)
    CheckBox cbReadAfterFwd;
    @BindView(R.id.cbDisableWhenRoaming)
    CheckBox cbDisableWhenRoaming;
    @BindView(R.id.cbTimeRange)
    CheckBox cbTimeRange;
    @BindView(R.id.tvTimeRangeDesc)
    TextView tvTimeRangeDesc;
    @BindView(R.id.cbReplaceRule)
    CheckBox cbReplaceRule;
    @BindView(R.id.tvReplaceRuleDesc)
    TextView tvReplaceRuleDesc;
    @BindView(R.id.llFwdNet)
    RelativeLayout llFwdNet;
    @BindView(R.id.etRuleFwdNet)
    EditText etRuleFwdNet;
    @BindView(R.id.cbFwdByNet)
    CheckBox cbFwdByNet;
    @BindView(R.id.cbFwdByNetGroup)
    CheckBox cbFwdByNetGroup;
    @BindView(R.id.cbFwdByNetOld)
    CheckBox cbFwdByNetOld;
    @BindView(R.id.llTo)
    RelativeLayout llTo;
    @BindView(R.id.llFrom)
    LinearLayout llFrom;
    @BindView(R.id.llFromContent)
    RelativeLayout llFromContent;
    @BindView(R.id.cbExcludeNumbers)
    CheckBox cbExcludeNumbers;
    @BindView(R.id.cbExcludeKeywords)
    CheckBox cbExcludeKeywords;
    @BindView(R.id.tvExcludeNumbersDesc)
    TextView tvExcludeNumbersDesc;
    @BindView(R.id.llExcludeNumbers)
    LinearLayout llExcludeNumbers;
    @BindView(R.id.tvExcludeKeywordsDesc)
    TextView tvExcludeKeywordsDesc;
    @BindView(R.id.cbFwdToEmailAddresses)
    CheckBox cbFwdToEmailAddresses;
    @BindView(R.id.cbFwdToDingding)
    CheckBox cbFwdToDingding;
    @BindView(R.id.etRuleToDingding)
    EditText etRuleToDingding;
    @BindView(R.id.llToDingding)
    RelativeLayout llToDingding;
    @BindView(R.id.llToEmailAddresses)
    RelativeLayout llToEmailAddresses;
    @BindView(R.id.cbFwdToFeishu)
    CheckBox cbFwdToFeishu;
    @BindView(R.id.etRuleToFeishu)
    EditText etRuleToFeishu;
    @BindView(R.id.llToFeishu)
    RelativeLayout llToFeishu;
    @BindView(R.id.cbFwdToTelegram)
    CheckBox cbFwdToTelegram;
    @BindView(R.id.llToTelegram)
    RelativeLayout llToTelegram;
    @BindView(R.id.etRuleToEmailAddresses)
    TextView etRuleToEmailAddresses;
    @BindView(R.id.tvRuleFrom)
    TextView tvRuleFrom;
    @BindView(R.id.tvRuleFromContent)
    TextView tvRuleFromContent;
    @BindView(R.id.cbCheckUnFwdHistory)
    CheckBox cbCheckUnFwdHistory;
    @BindView(R.id.tvCheckUnFwdHistoryDesc)
    TextView tvCheckUnFwdHistoryDesc;
    @BindView(R.id.cbReplaceRuleDynamic)
    CheckBox cbReplaceRuleDynamic;
    @BindView(R.id.llReplaceRuleDynamic)
    LinearLayout llReplaceRuleDynamic;
    @BindView(R.id.llReplaceRule)
    LinearLayout llReplaceRule;
    @BindView(R.id.llTimeRange)
    LinearLayout llTimeRange;

    @BindView(R.id.etRuleToTelegram)
    TextView etRuleToTelegram;
    @BindView(R.id.rlFwdToWeb)
    RelativeLayout rlFwdToWeb;
    @BindView(R.id.llFwdWx)
    RelativeLayout llFwdWx;
    @BindView(R.id.llEtRuleOnlyInContactGroup)
    LinearLayout llEtRuleOnlyInContactGroup;
    @BindView(R.id.etRuleOnlyInContactGroup)
    EditText etRuleOnlyInContactGroup;
    @BindView(R.id.etRuleOnlyInContactGroup2)
    EditText etRuleOnlyInContactGroup2;
    @BindView(R.id.cbOnlyFwdUnRead)
    CheckBox cbOnlyFwdUnRead;
    @BindView(R.id.cbCustomTemplate)
    CheckBox cbCustomTemplate;
    @BindView(R.id.tvCustomTemplate)
    TextView tvCustomTemplate;
    @BindView(R.id.llCustomTemplate)
    LinearLayout llCustomTemplate;
    @BindView(R.id.cbFwdContentSettings)
    CheckBox cbFwdContentSettings;
    @BindView(R.id.tvFwdContentSettings)
    TextView tvFwdContentSettings;
    @BindView(R.id.llFwdContentSettings)
    LinearLayout llFwdContentSettings;
    @BindView(R.id.cbFromContentCaseOption)
    CheckBox cbFromContentCaseOption;
    @BindView(R.id.tvReplaceRuleDynamicDesc)
    TextView tvReplaceRuleDynamicDesc;
    @BindView(R.id.llEtRuleFwdUnRead)
    LinearLayout llEtRuleFwdUnRead;
    @BindView(R.id.etRuleOnlyFwdUnReadTimeLimit)
    EditText etRuleOnlyFwdUnReadTimeLimit;
    @BindView(R.id.etRuleFwdNetGroup)
    EditText etRuleFwdNetGroup;
    @BindView(R.id.llFwdNetGroup)
    RelativeLayout llFwdNetGroup;
    @BindView(R.id.cbOnlyFwdPrefixLength)
    CheckBox cbOnlyFwdPrefixLength;
    @BindView(R.id.rlOnlyFwdPrefixLength)
    RelativeLayout rlOnlyFwdPrefixLength;
    @BindView(R.id.etOnlyFwdPrefixLength)
    EditText etOnlyFwdPrefixLength;
    @BindView(R.id.cbOnlyFwdSuffixLength)
    CheckBox cbOnlyFwdSuffixLength;
    @BindView(R.id.rlOnlyFwdSuffixLength)
    RelativeLayout rlOnlyFwdSuffixLength;
    @BindView(R.id.etOnlyFwdSuffixLength)
    EditText etOnlyFwdSuffixLength;
    @BindView(R.id.tvOnlyFwdPrefixLengthDesc)
    TextView tvOnlyFwdPrefixLengthDesc;
    @BindView(R.id.tvOnlyFwdSuffixLengthDesc)
    TextView tvOnlyFwdSuffixLengthDesc;

    // 规则类型，新建时取默认类型
    int ruleType = ApiUrls.ruleTypeByNumber;
    /**
     * Mirrors cbCheckUnFwdHistory through its change handler. After a save that produced a rule, a
     * true value starts an asynchronous scan of earlier, unforwarded messages for that rule.
     */
    private boolean checkUnFwdHistory = false;
    // 前缀/后缀转发长度，保存时写入规则
    int fwdPrefixLength = 0;
    /**
     * Parsed from etOnlyFwdSuffixLength during validation only while its checkbox is checked.
     * applyCheckboxesToRule writes both lengths whatever the checkbox state, so a value loaded
     * from the extras is carried along unchanged.
     */
    int fwdSuffixLength = 0;
    /**
     * Raw JSON from the template editor (code 153) or the "customTemplateContent" extra. It is
     * written to the rule whether or not cbCustomTemplate is checked, and the checkbox only
     * controls the isCustomTemplate flag.
     */
    private String customTemplateContent;
    /**
     * Dynamic replace-rule JSON from code 126 or the "ruleReplaceRuleDynamic" extra. The same
     * string is also shown as-is in tvReplaceRuleDynamicDesc.
     */
    private String replaceRuleDynamicJson;
    /**
     * Content-settings JSON from code 154 or the extra of the same name. Validation rejects a
     * checked cbFwdContentSettings while this is null or empty.
     */
    private String fwdContentSettingsJson;

    /**
     * Second of the three visibility passes at the end of onCreate. When hasChannelPrefix holds,
     * the Telegram target is hidden and Wx and net are forced visible. Otherwise, when
     * hasChannelPrefixB holds, only the net-group target is hidden. hideRestrictedFwdOptions runs
     * afterwards and can hide them again.
     */
    private void updateFwdOptionVisibility() {
        if (SmsAppHelper.hasChannelPrefix(this)) {
            cbFwdToTelegram.setVisibility(View.GONE);
            cbFwdWx.setVisibility(View.VISIBLE);
            cbFwdByNet.setVisibility(View.VISIBLE);
        } else if (SmsAppHelper.hasChannelPrefixB(this)) {
            cbFwdByNetGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a space-joined field back into the list the number editors expect, the reverse of the
     * " " join in onActivityResult. Blank text gives null rather than an empty list, so the editor
     * receives a null "numberList" extra.
     */
    private ArrayList<String> splitTextToList(TextView editText) {
        String numbers = editText.getText().toString().trim();
        if (numbers.length() == 0) {
            return null;
        }
        // split(" ") splits on single spaces. "a b" gives [a, b], while "a  b" gives [a, "", b]
        // because an inner empty entry is kept.
        String[] numberList = numbers.split(" ");
        List<String> numberlist = Arrays.asList(numberList);
        ArrayList<String> result = new ArrayList<String>();
        result.addAll(numberlist);
        return result;
    }

    /**
     * The spinner position is the stored content match type: position 0 is OR and position 1 is
     * AND. validateAndSaveRule reads getSelectedItemPosition back as the type, so the order of
     * entries here is the encoding.
     */
    private void setupContentMatchSpinner(int matchType) {
        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        categories.add(getString(R.string.content_match_type_or));
        categories.add(getString(R.string.content_match_type_and));

        // Creating adapter for spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spFromContentMatch.setAdapter(spinnerAdapter);
        // Any value other than 0 or 1 falls back to position 0. For example, a stored 5 is shown
        // as OR, and saving then writes 0.
        switch (matchType) {
            case 0:
                spFromContentMatch.setSelection(0);
                break;
            case 1:
                spFromContentMatch.setSelection(1);
                break;
            default:
                spFromContentMatch.setSelection(0);
                break;
        }

    }

    /**
     * Four entries whose positions 0 to 3 are the stored number match types (sub, total, prefix,
     * suffix). Because the selected position is saved directly, reordering these entries changes
     * the meaning of every stored rule.
     */
    private void setupNumberMatchSpinner(int matchType) {
        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        categories.add(getString(R.string.number_match_type_sub));
        categories.add(getString(R.string.number_match_type_total));
        categories.add(getString(R.string.number_match_type_prefix));
        categories.add(getString(R.string.number_match_type_suffix));

        // Creating adapter for spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spFromNumberMatch.setAdapter(spinnerAdapter);
        // An out-of-range type such as 7 shows position 0, and a later save stores 0.
        switch (matchType) {
            case 0:
                spFromNumberMatch.setSelection(0);
                break;
            case 1:
                spFromNumberMatch.setSelection(1);
                break;
            case 2:
                spFromNumberMatch.setSelection(2);
                break;
            case 3:
                spFromNumberMatch.setSelection(3);
                break;
            default:
                spFromNumberMatch.setSelection(0);
                break;
        }

    }

    // 针对wzbot-多目标-额度超出
    private boolean checkTelegramTargetLimit(Rule rule) {
        try {
            if (rule != null) {
                String targets = rule.getFwdTelegramTargetUsernames();
                if (StringHelper.isNotBlank(targets)) {
                    String[] usernames = targets.split(" ");
                    // usernames cannot be null after split. Only a count of more than one reaches
                    // the license test.
                    if (usernames != null && usernames.length > 1) {
                        if (!LicenseManager.isLicenseValid(EditRuleActivity.this)) {
                            Toast.makeText(getApplicationContext(), R.string.exceed_wzbot_limit, Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                }

            }
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
        return true;

    }

    /**
     * Reads every form field, rejects the first invalid input with a toast and returns false, then
     * adds or replaces the rule. The checks run from top to bottom, so the user only sees the
     * earliest failure. A true result lets onSaveRule finish the screen. It is also returned when
     * the update-mode lookup finds no rule or when adding throws, because the method then still
     * reaches the backup and the final return.
     */
    private boolean validateAndSaveRule() {
        /* 转发方式（之一）——转发到SMS */
        boolean fwdBySms = cbFwdBySms.isChecked();
        /* 转发方式（之一）——转发到Web */
        boolean fwdToWeb = cbFwdToWeb.isChecked();

        boolean fwdWx = cbFwdWx.isChecked();
        boolean fromContentCaseInsensitive = cbFromContentCaseOption.isChecked();

        String desc = tvRuleDesc.getText().toString().trim();

        String from = etRuleFrom.getText().toString().trim();
        // The spinner positions are stored directly as match types, as set up by
        // setupNumberMatchSpinner and setupContentMatchSpinner.
        int fromNumberMatchType = spFromNumberMatch.getSelectedItemPosition();
        int fromContentMatchType = spFromContentMatch.getSelectedItemPosition();

        String fromContent = etRuleFromContent.getText().toString().trim();
        String to = etRuleTo.getText().toString().trim();
        // The email and Telegram texts are read untrimmed here. toEmailAddresses later feeds the
        // at-least-one-target test.
        String toEmailAddresses = etRuleToEmailAddresses.getText()
                .toString();
        String telegramTargets = etRuleToTelegram.getText()
                .toString();
        String toDingdingUrl = etRuleToDingding.getText().toString();
        String toFeishuUrl = etRuleToFeishu.getText().toString();

        // Each optional filter that is checked must have non-blank input. A checked box with only
        // spaces fails because the text is trimmed before the length test.
        if (cbExcludeNumbers.isChecked() && etExcludeNumbers.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.BAD_RULE_EMPTY_EXNUMBERS),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (cbExcludeKeywords.isChecked() && etExcludeKeywords.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.BAD_RULE_EMPTY_EXKEYWORDS),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // Forwarding by SIM card needs a value chosen through onChooseSimCard, and applying to a
        // SIM card needs one chosen through onChooseApplicableSimCard.
        if (cbFwdBySimCard.isChecked() && etFwdBySimCard.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.BAD_RULE_EMPTY_SIMCARD),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (cbApplySimCard.isChecked() && etApplySimCard.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.BAD_RULE_EMPTY_APPLY_SIMCARD),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (cbFwdToEmailAddresses.isChecked()) {
            if (etRuleToEmailAddresses.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.BAD_RULE_EMPTY_EMAIL_ADDRESSES), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if (cbFwdToDingding.isChecked()) {
            if (etRuleToDingding.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.BAD_RULE_EMPTY_DINGDING), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        // Dingding webhooks may be several, separated by whitespace. When the text contains a
        // space, every \s+-separated token must pass isValidUrl, so "u1 u2" is checked as two URLs
        // and one bad token rejects all of them. Without a space, the whole text is checked once.
        if (cbFwdToDingding.isChecked()) {
            String text = etRuleToDingding.getText().toString().trim();
            if (text.contains(" ")) {
                String[] dingdingUrls = text.split("\\s+");
                for (String dingdingUrl : dingdingUrls) {
                    if (!TextUtils.isValidUrl(dingdingUrl)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.BAD_RULE_INVALID_DINGDING), Toast.LENGTH_LONG)
                                .show();
                        return false;
                    }
                }
            } else {
                if (!TextUtils.isValidUrl(etRuleToDingding.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.BAD_RULE_INVALID_DINGDING), Toast.LENGTH_LONG)
                            .show();
                    return false;
                }
            }

        }
        if (cbFwdToFeishu.isChecked()) {
            if (etRuleToFeishu.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.BAD_RULE_EMPTY_FEISHU), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        // For Feishu, the whole trimmed text is tested first. Only when that test fails and the
        // text contains a space is it split on whitespace so that each part is tested on its own.
        // Any failing part, or a failing single value, rejects the save.
        if (cbFwdToFeishu.isChecked()) {
            if (!TextUtils.isValidUrl(etRuleToFeishu.getText().toString().trim())) {
                String text = etRuleToFeishu.getText().toString().trim();
                if (text.contains(" ")) {
                    String[] urls = text.split("\\s+");
                    for (String feishuUrl : urls) {
                        if (!TextUtils.isValidUrl(feishuUrl)) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.BAD_RULE_INVALID_FEISHU), Toast.LENGTH_LONG)
                                    .show();
                            return false;
                        }
                    }
                } else {
                    if (!TextUtils.isValidUrl(etRuleToFeishu.getText().toString().trim())) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.BAD_RULE_INVALID_FEISHU), Toast.LENGTH_LONG)
                                .show();
                        return false;
                    }
                }
            }
        }
        if (cbFwdToTelegram.isChecked()) {
            if (etRuleToTelegram.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.BAD_RULE_EMPTY_TELEGRAM_ADDRESSES), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        // A checked template needs content returned by the template editor or loaded from the
        // extras. The content itself is not parsed here.
        if (cbCustomTemplate.isChecked()) {
            if (customTemplateContent == null || customTemplateContent.length() == 0) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.BAD_RULE_EMPTY_CUSTOM_TEMPLATE), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if (cbOnlyFwdPrefixLength.isChecked()) {
            if (etOnlyFwdPrefixLength.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.BAD_RULE_EMPTY_PREFIX_LENGTH), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if (cbOnlyFwdSuffixLength.isChecked()) {
            if (etOnlyFwdSuffixLength.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.BAD_RULE_EMPTY_SUFFIX_LENGTH), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        // The parsed value goes into the field so that applyCheckboxesToRule can write it. A parse
        // failure is swallowed and the <= 0 test then decides on the field's current value. "0" or
        // "-3" is rejected.
        if (cbOnlyFwdPrefixLength.isChecked()) {
            try {
                fwdPrefixLength = Integer.parseInt(etOnlyFwdPrefixLength.getText().toString().trim());
            } catch (Exception e) {
            }
            if (fwdPrefixLength <= 0) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.BAD_RULE_INVALID_FWD_LENGTH), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if (cbOnlyFwdSuffixLength.isChecked()) {
            try {
                fwdSuffixLength = Integer.parseInt(etOnlyFwdSuffixLength.getText().toString().trim());
            } catch (Exception e) {
            }
            if (fwdSuffixLength <= 0) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.BAD_RULE_INVALID_FWD_LENGTH), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        // Prefix and suffix limits are mutually exclusive. This test comes after both lengths have
        // parsed, so a bad number is reported before the both-checked message.
        if (cbOnlyFwdPrefixLength.isChecked() && cbOnlyFwdSuffixLength.isChecked()) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.BAD_RULE_PREFIX_SUFFIX_BOTH_CHECKED), Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        if (cbFwdContentSettings.isChecked()) {
            if (fwdContentSettingsJson == null || fwdContentSettingsJson.length() == 0) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.BAD_RULE_EMPTY_FWD_CONTENT_SETTINGS), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        // Runs only for a checked email target with text. The address list must pass areAllEmails,
        // and then email sending must be enabled.
        if (cbFwdToEmailAddresses.isChecked()
                && etRuleToEmailAddresses.getText().toString().trim().length() > 0) {
            if (!StringHelper.areAllEmails(etRuleToEmailAddresses.getText().toString().trim())) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.BAD_RULE_EMPTY_EMAIL_ADDRESSES_FORMAT), Toast.LENGTH_LONG)
                        .show();
                return false;
            }
            // check if email settings are config ok.
            if (!EmailForwarder.isEmailEnabled(this)) {
                ChoiceDialog.show(EditRuleActivity.this,
                        R.string.confirm_title, R.string.confirm_emailnotsetupok,
                        new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onChoice(int which) {
                                if (which == 0) {
                                    Intent intent = new Intent(
                                            EditRuleActivity.this,
                                            EditEmailActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            R.string.emailsetup_later,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                return false;
            }
        }
        // The time range needs both the JSON and a non-empty description. onActivityResult clears
        // the description and unchecks the box when the editor returns an empty list.
        if (cbTimeRange.isChecked()
                && (timeRangeJson == null || tvTimeRangeDesc.getText().length() == 0)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.BAD_RULE_EMPTY_TIMERANGE), Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        if (cbReplaceRule.isChecked()
                && (replaceRuleJson == null || tvReplaceRuleDesc.getText().length() == 0)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.BAD_RULE_EMPTY_REPLACE_RULE), Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        if (cbReplaceRuleDynamic.isChecked()
                && (replaceRuleDynamicJson == null || tvReplaceRuleDynamicDesc.getText().length() == 0)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.BAD_RULE_EMPTY_REPLACE_RULE_DYNAMIC), Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        // The unread time limit must not be empty, and then it must parse to a non-zero int. "abc"
        // and "0" both reach the catch and show the same toast. The zero case throws on purpose so
        // it shares that path.
        if (cbOnlyFwdUnRead.isChecked() && etRuleOnlyFwdUnReadTimeLimit.getText().length() == 0) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.BAD_RULE_EMPTY_UNREAD_TIMELIMIT), Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        if (cbOnlyFwdUnRead.isChecked()) {
            try {
                int v = Integer.parseInt(etRuleOnlyFwdUnReadTimeLimit.getText().toString().trim());
                if (v == 0) {
                    throw new Exception();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.BAD_RULE_UNREAD_TIMELIMIT), Toast.LENGTH_LONG)
                        .show();
                return false;
            }
        }

        // A Wx target needs a non-empty JSON list, built in onActivityResult code 2027, that is
        // within the number limit for this rule's ruleMd5. Passing the limit calls enableWx
        // immediately, before the remaining checks, so Wx can be enabled even if a later check
        // refuses the save.
        if (cbFwdWx.isChecked()) {
            if (TextUtils.isEmpty(etRuleFwdWx.getText().toString())) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.BAD_RULE_FWDWX_NOTARGETS), Toast.LENGTH_LONG)
                        .show();
                return false;
            }

            if (!WxForwardManager.isWithinNumberLimit(this, etRuleFwdWx.getText().toString(), ruleMd5)) {
                Toast.makeText(getApplicationContext(),
                        R.string.invaid_wx_targets, Toast.LENGTH_LONG)
                        .show();

                return false;
            } else {
                WxForwardManager.enableWx(getBaseContext());
            }
        }

        // Same pattern for net targets. enableSwitch is called as soon as the limit check passes,
        // ahead of the remaining validation.
        if (cbFwdByNet.isChecked()) {
            if (TextUtils.isEmpty(etRuleFwdNet.getText().toString())) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.BAD_RULE_FWDNET_NOTARGETS), Toast.LENGTH_LONG)
                        .show();
                return false;
            }
            if (!FwdByNetPushUtils.withinNetLimit(this, etRuleFwdNet.getText().toString(), ruleMd5)) {
                Toast.makeText(getApplicationContext(),
                        R.string.invaid_net_targets, Toast.LENGTH_LONG)
                        .show();
                return false;
            } else {
                FwdByNetPushUtils.enableSwitch(getApplicationContext());
            }
        }
        // Net-group targets share the limit check with net targets, but no switch is enabled for
        // them.
        if (cbFwdByNetGroup.isChecked()) {
            if (TextUtils.isEmpty(etRuleFwdNetGroup.getText().toString())) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.BAD_RULE_FWDNETGROUP_NOTARGETS), Toast.LENGTH_LONG)
                        .show();
                return false;
            }
            if (!FwdByNetPushUtils.withinNetLimit(this, etRuleFwdNetGroup.getText().toString(), ruleMd5)) {
                Toast.makeText(getApplicationContext(),
                        R.string.invaid_net_targets, Toast.LENGTH_LONG)
                        .show();
                return false;
            }
        }

        // SMS forwarding needs at least one target number in etRuleTo, normally filled through
        // onChooseTo (code 118).
        if (cbFwdBySms.isChecked()) {
            if (TextUtils.isEmpty(etRuleTo.getText().toString())) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.BAD_RULE_FWDSMS_NOTARGETS), Toast.LENGTH_LONG)
                        .show();
                return false;
            }
        }
        if (cbExcludeNumbers.isChecked() && etExcludeNumbers.getText() != null && etExcludeNumbers.getText().toString().trim().length() > 0) {
            etExcludeNumbers.getText().toString().trim();
        }
        if (cbExcludeKeywords.isChecked()
                && etExcludeKeywords.getText() != null
                && etExcludeKeywords.getText().toString().trim().length() > 0) {
            etExcludeKeywords.getText().toString()
                    .trim();
        }
        // The check is on the group names field, while the save stores the group ids from
        // etRuleOnlyInContactGroup2. onActivityResult code 121 fills both together.
        if (cbOnlyFwdContactGroups.isChecked() && TextUtils.isEmpty(etRuleOnlyInContactGroup.getText().toString())) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.BAD_RULE_GROUP_CONTENT), Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        // The description is required. onCreate pre-fills it with the rule type name and the
        // current time, so it is only empty when the user cleared it.
        if (desc.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.BAD_RULE),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // Which match inputs are required depends on the rule type. ruleTypeByNumber needs a
        // sender, ruleTypeByContent needs content, and ruleTypeByNumberAndContent needs both.
        // Type 3 has no requirement here.
        if (ruleType == ApiUrls.ruleTypeByNumber && from.length() == 0) {
            // 普通型规则里，'发信人'是必填项，没'发信人'就算配置不完整。
            Toast.makeText(getApplicationContext(),
                    getString(R.string.BAD_RULE_FROM_NUMBER), Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        if (ruleType == ApiUrls.ruleTypeByContent
                && fromContent.length() == 0) {
            // 内容匹配规则里，'发信内容'是必填项，没'发信内容'就算配置不完整。
            Toast.makeText(getApplicationContext(),
                    getString(R.string.BAD_RULE_FROM_CONTENT), Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        // 复合条件类规则，'发信内容'和'发信人'都是必填项。
        if (ruleType == ApiUrls.ruleTypeByNumberAndContent && (fromContent.trim().length() == 0 || from.trim().length() == 0)) {
            Toast.makeText(getApplicationContext(), getString(R.string.BAD_RULE_FROM_COMPOSITE), Toast.LENGTH_LONG).show();
            return false;
        }


        // At least one target must be selected. Email counts by non-empty address text, and every
        // other target counts by its checkbox. When a target is present, the SEND_SMS request is
        // started here, before the rule is stored, and its result does not affect the save.
        if (!(fwdBySms) && (TextUtils.isEmpty(toEmailAddresses)) && !(fwdToWeb) && !(fwdWx) && !(cbFwdByNet.isChecked()) && !cbFwdByNetGroup.isChecked() && !(cbFwdToTelegram.isChecked()) && !(cbFwdToDingding.isChecked()) && !(cbFwdToFeishu.isChecked())) {
            Toast.makeText(getApplicationContext(), getString(R.string.BAD_RULE_MUST_HAVE_TARGET), Toast.LENGTH_LONG)
                    .show();
            return false;
        } else {
            requestSendSmsPermission(fwdBySms);
        }

        // Stays null in update mode when no stored rule matches ruleMd5. Every later step is
        // guarded by a null check except the backup.
        Rule rule = null;
        if (ruleMd5 == null) {
            // add mode
            // check if user account is valid first, then check rule count
            // by user level.
            if ((!LicenseManager.isLicenseValid(this)) && RuleManager.countUserRules(this) >= 1) {
                Toast.makeText(getApplicationContext(), R.string.exceed_rules, Toast.LENGTH_LONG).show();
                return false;
            }

            // Always true at this point, because an empty desc was rejected above.
            if (desc.length() > 0) {
                rule = new Rule();
                rule.setDescription(desc);
                rule.setEnable(true);
                rule.setFromNumberLike(false);
                rule.setFromNumberMatchType(fromNumberMatchType);
                rule.setFromContentMatchType(fromContentMatchType);
                rule.setType(ruleType);

                rule.setFrom(from);
                rule.setFromContent(fromContent);

                rule.setFromContentCaseInsensitive(fromContentCaseInsensitive);

                // Called before the explicit setters below. Where both write the same property,
                // such as deleteOriginSMS or fwdByNet, the later setter wins, and here both write
                // the same checkbox value.
                applyCheckboxesToRule(rule);

                rule.setCreateTime(System.currentTimeMillis());
                rule.setUpdateTime(System.currentTimeMillis());

                rule.setToSms(fwdBySms);
                rule.setTo(to);
                rule.setCheckUnFwdHistory(checkUnFwdHistory);
                rule.setDeleteOriginSMS(cbDeleteOrigin.isChecked());

                rule.setReadAfterFwd(cbReadAfterFwd.isChecked());
                rule.setDisableWhenRoaming(cbDisableWhenRoaming.isChecked());

                rule.setFwdByNet(cbFwdByNet.isChecked());
                rule.setFwdByNetGroup(cbFwdByNetGroup.isChecked());
                rule.setFwdByNetNumberJson(etRuleFwdNet.getText().toString());
                rule.setFwdByNetGroupJson(etRuleFwdNetGroup.getText().toString());
                rule.setFwdByNetOld(cbFwdByNetOld.isChecked());
                rule.setToWeb(fwdToWeb);

                rule.setOnlyFwdContacts(cbOnlyFwdContacts.isChecked());
                rule.setOnlyFwdContactGroups(cbOnlyFwdContactGroups.isChecked());
                rule.setGroups(etRuleOnlyInContactGroup2.getText().toString());

                rule.setFwdWx(cbFwdWx.isChecked());
                rule.setFwdWxNumbersJson(etRuleFwdWx.getText().toString());
                rule.setFwdTelegram(cbFwdToTelegram.isChecked());
                rule.setFwdDingding(cbFwdToDingding.isChecked());
                rule.setFwdFeishu(cbFwdToFeishu.isChecked());
                // Runs after the rule is populated because it reads the Telegram target names that
                // applyCheckboxesToRule has just set.
                try {
                    if (!checkTelegramTargetLimit(rule)) {
                        DebugLog.logDebug(EditRuleActivity.this, "rule not match license limit,save abort.");
                        return false;
                    }
                    // Any exception from adding or logging is logged and swallowed. The success
                    // toast shows only when no exception occurred.
                    RuleManager.addRule(this, rule, "user.rules");
                    Map<String, String> appLogParams = new HashMap<String, String>();
                    appLogParams.put("rule", rule.toString());
                    AppLog.logEvent("ADD_MANUAL_RULE", appLogParams);
                    Toast.makeText(getApplicationContext(), R.string.addRuleOK, Toast.LENGTH_SHORT)
                            .show();

                } catch (Exception e) {
                    DebugLog.logError("", e);
                }
            }
        } else {
            // updata mode
            rule = RuleManager.findRuleByMd5(this, ruleMd5, "user.rules");
            if (rule != null) {
                rule.setDescription(desc);

                rule.setFrom(from);

                rule.setFromContent(fromContent);

                rule.setFromContentCaseInsensitive(fromContentCaseInsensitive);

                // Both modes write fromNumberLike as false. The number match type from the spinner
                // takes its place.
                rule.setFromNumberLike(false);
                rule.setFromNumberMatchType(fromNumberMatchType);
                rule.setFromContentMatchType(fromContentMatchType);
                applyCheckboxesToRule(rule);
                rule.setTo(to);
                rule.setToSms(fwdBySms);
                rule.setUpdateTime(System.currentTimeMillis());
                rule.setCheckUnFwdHistory(checkUnFwdHistory);
                rule.setDeleteOriginSMS(cbDeleteOrigin.isChecked());
                rule.setReadAfterFwd(cbReadAfterFwd.isChecked());
                rule.setDisableWhenRoaming(cbDisableWhenRoaming.isChecked());

                rule.setFwdByNet(cbFwdByNet.isChecked());
                rule.setFwdByNetGroup(cbFwdByNetGroup.isChecked());
                rule.setFwdByNetNumberJson(etRuleFwdNet.getText().toString());
                rule.setFwdByNetGroupJson(etRuleFwdNetGroup.getText().toString());
                rule.setFwdByNetOld(cbFwdByNetOld.isChecked());
                rule.setToWeb(cbFwdToWeb.isChecked());
                rule.setOnlyFwdContacts(cbOnlyFwdContacts.isChecked());
                rule.setOnlyFwdContactGroups(cbOnlyFwdContactGroups.isChecked());
                rule.setGroups(etRuleOnlyInContactGroup2.getText().toString());
                rule.setFwdWx(cbFwdWx.isChecked());
                rule.setFwdWxNumbersJson(etRuleFwdWx.getText().toString());
                rule.setFwdTelegram(cbFwdToTelegram.isChecked());
                rule.setFwdFeishu(cbFwdToFeishu.isChecked());
                rule.setFwdDingding(cbFwdToDingding.isChecked());
                if (!checkTelegramTargetLimit(rule)) {
                    DebugLog.logDebug(EditRuleActivity.this, "rule not match license limit,save abort.");
                    return false;
                }
                // The replacement is keyed by the old md5. Only update mode sends the
                // RULES_CHANGED broadcast, and add mode does not.
                RuleManager.replaceRule(this, ruleMd5, rule);
                Toast.makeText(getApplicationContext(), R.string.updateRuleOK,
                        Toast.LENGTH_SHORT).show();
                // 通知监视者规则集变了
                BroadcastSender.sendBroadcast(this,"com.syvotec.wozhuan3.RULES_CHANGED");

            }
        }
        // The history scan is asynchronous and only runs when the option is on and a rule was
        // actually built or found.
        if (checkUnFwdHistory && rule != null) {
            SmsForwarder.checkUnForwardedSmsForRuleAsync(this, rule);
        }

        // Reports the saved rule's targets and options as an analytics event, see reportRuleSaved.
        if (rule != null) {
            reportRuleSaved(rule);
        }

        // Reached on every path that got past validation, including an update whose rule was not
        // found.
        BackupUtil.backupRules(this);
        return true;

    }

    /**
     * Copies the checkbox-gated options into the rule. For most options, an unchecked box writes
     * "" or null so that a previous value does not survive an edit. Both add and update mode call
     * this before their own setters. The last six properties are written whatever the checkbox
     * state.
     */
    private void applyCheckboxesToRule(Rule rule) {
        if (cbExcludeKeywords.isChecked()) {
            rule.setExcludeKeywords(etExcludeKeywords.getText().toString().trim());
        } else {
            rule.setExcludeKeywords("");
        }
        // When unchecked, only the flag is cleared and the stored SIM card value is left
        // unchanged.
        if (cbFwdBySimCard.isChecked()) {
            rule.setFwdBySimCard(true);
            String simCard = etFwdBySimCard.getText().toString().trim();
            rule.setSimCard(simCard);
        } else {
            rule.setFwdBySimCard(false);
        }
        if (cbApplySimCard.isChecked()) {
            rule.setApplySimCard(true);
            // The slot index comes from the hidden etApplySimCardRealValue that
            // onChooseApplicableSimCard fills. The visible etApplySimCard holds only the label.
            rule.setApplySimCardSlotIndex(etApplySimCardRealValue.getText().toString().trim());
        } else {
            rule.setApplySimCard(false);
        }
        if (cbExcludeNumbers.isChecked()) {
            String excludeNumbers = etExcludeNumbers.getText().toString().trim();
            rule.setExcludeNumbers(excludeNumbers);
        } else {
            rule.setExcludeNumbers("");
        }
        if (cbFwdToEmailAddresses.isChecked()) {
            rule.setToEmailAddresses(etRuleToEmailAddresses.getText().toString().trim());
        } else {
            rule.setToEmailAddresses("");
        }
        if (cbFwdToDingding.isChecked()) {
            rule.setToDingdingUrl(etRuleToDingding.getText().toString().trim());
        } else {
            rule.setToDingdingUrl("");
        }
        if (cbFwdToFeishu.isChecked()) {
            rule.setToFeishuUrl(etRuleToFeishu.getText().toString().trim());
        } else {
            rule.setToFeishuUrl("");
        }
        if (cbFwdToTelegram.isChecked()) {
            rule.setFwdTelegramTargetUsernames(etRuleToTelegram.getText().toString().trim());
        } else {
            rule.setFwdTelegramTargetUsernames("");
        }
        if (cbDeleteOrigin.isChecked()) {
            rule.setDeleteOriginSMS(true);
        } else {
            rule.setDeleteOriginSMS(false);
        }
        if (cbReadAfterFwd.isChecked()) {
            rule.setReadAfterFwd(true);
        } else {
            rule.setReadAfterFwd(false);
        }
        if (cbDisableWhenRoaming.isChecked()) {
            rule.setDisableWhenRoaming(true);
        } else {
            rule.setDisableWhenRoaming(false);
        }
        if (cbFwdByNet.isChecked()) {
            rule.setFwdByNet(true);
        } else {
            rule.setFwdByNet(false);
        }
        if (cbFwdByNetGroup.isChecked()) {
            rule.setFwdByNetGroup(true);
        } else {
            rule.setFwdByNetGroup(false);
        }
        if (cbTimeRange.isChecked()) {
            rule.setTimeRangeJsonString(timeRangeJson);
        } else {
            rule.setTimeRangeJsonString(null);
        }
        if (cbReplaceRule.isChecked()) {
            rule.setReplaceRuleJsonString(replaceRuleJson);
        } else {
            rule.setReplaceRuleJsonString(null);
        }
        if (cbReplaceRuleDynamic.isChecked()) {
            rule.setReplaceRuleDynamicJsonString(replaceRuleDynamicJson);
        } else {
            rule.setReplaceRuleDynamicJsonString(null);
        }
        // Likewise, when unread-only is off, the previous time limit is kept and only the flag is
        // cleared.
        if (cbOnlyFwdUnRead.isChecked()) {
            rule.setOnlyFwdUnRead(true);
            // parseInt has no catch here. It relies on validateAndSaveRule having already proven
            // that this text parses to a non-zero int.
            int limit = Integer.parseInt(etRuleOnlyFwdUnReadTimeLimit.getText().toString().trim());
            rule.setUnReadTimeLimit(limit);
        } else {
            rule.setOnlyFwdUnRead(false);
        }
        rule.setCustomTemplate(cbCustomTemplate.isChecked());
        rule.setCustomTemplateContent(customTemplateContent);
        rule.setFwdContentSettings(cbFwdContentSettings.isChecked());
        rule.setFwdContentSettingsJson(fwdContentSettingsJson);
        rule.setOnlyFwdPrefixLength(cbOnlyFwdPrefixLength.isChecked());
        rule.setOnlyFwdSuffixLength(cbOnlyFwdSuffixLength.isChecked());
        rule.setFwdPrefixLength(fwdPrefixLength);
        rule.setFwdSuffixLength(fwdSuffixLength);
    }

    /**
     * Last of the three visibility passes in onCreate. On the simple channel it hides every
     * forward target except SMS, overriding anything updateFwdOptionVisibility made visible.
     */
    private void hideRestrictedFwdOptions() {
        if (SmsAppHelper.isSimpleChannel(this)) {
            cbFwdToWeb.setVisibility(View.GONE);
            cbFwdToEmailAddresses.setVisibility(View.GONE);
            cbFwdToTelegram.setVisibility(View.GONE);
            cbFwdToDingding.setVisibility(View.GONE);
            cbFwdToFeishu.setVisibility(View.GONE);
            cbFwdByNet.setVisibility(View.GONE);
            cbFwdByNetGroup.setVisibility(View.GONE);
            cbFwdWx.setVisibility(View.GONE);
        }
    }

    /**
     * Sets which match inputs are visible for the rule type. ruleTypeByContent shows only content,
     * type 3 hides both sender and content, and ruleTypeByNumberAndContent shows both.
     * ruleTypeByNumber changes nothing and keeps the layout as it is. The exclude and contact
     * options are shown for every type handled here.
     */
    private void updateRuleTypeVisibility() {
        if (ruleType == ApiUrls.ruleTypeByContent) {
            // 隐藏“发信人”
            tvRuleFrom.setVisibility(View.GONE);
            tvFromDesc.setVisibility(View.GONE);
            etRuleFrom.setVisibility(View.GONE);
            spFromNumberMatch.setVisibility(View.GONE);
            llFrom.setVisibility(View.GONE);
            // 表明“内容匹配样式”
            spFromContentMatch.setVisibility(View.VISIBLE);
            // 表明“发信内容”
            tvRuleFromContent.setVisibility(View.VISIBLE);
            etRuleFromContent.setVisibility(View.VISIBLE);
            cbFromContentCaseOption.setVisibility(View.VISIBLE);
            llFromContent.setVisibility(View.VISIBLE);
            // 显示“但不包含下列号码”
            cbExcludeNumbers.setVisibility(View.VISIBLE);
            // 表明“只转发下列联系人”
            cbOnlyFwdContacts.setVisibility(View.VISIBLE);
            // 表明“只转发下列组”
            cbOnlyFwdContactGroups.setVisibility(View.VISIBLE);
        }

        // The literal type 3 has no named constant in this code. For it, both the sender inputs
        // and the content inputs are hidden.
        if (ruleType == 3) {
            // 隐藏“发信人”
            tvRuleFrom.setVisibility(View.GONE);
            tvFromDesc.setVisibility(View.GONE);
            etRuleFrom.setVisibility(View.GONE);

            spFromNumberMatch.setVisibility(View.GONE);
            spFromContentMatch.setVisibility(View.GONE);
            llFrom.setVisibility(View.GONE);
            // 隐藏"发信内容"
            tvRuleFromContent.setVisibility(View.GONE);
            etRuleFromContent.setVisibility(View.GONE);
            cbFromContentCaseOption.setVisibility(View.GONE);
            llFromContent.setVisibility(View.GONE);
            // 显示"但不包含下列号码"
            cbExcludeNumbers.setVisibility(View.VISIBLE);
            // 表明“只转发下列联系人”
            cbOnlyFwdContacts.setVisibility(View.VISIBLE);
            // 表明“只转发下列组”
            cbOnlyFwdContactGroups.setVisibility(View.VISIBLE);

        }

        // 复合条件类规则
        if (ruleType == ApiUrls.ruleTypeByNumberAndContent) {
            // 表明“发信人”
            tvRuleFrom.setVisibility(View.VISIBLE);
            etRuleFrom.setVisibility(View.VISIBLE);
            // 表明“发信号码匹配样式”
            spFromNumberMatch.setVisibility(View.VISIBLE);
            // 表明“内容匹配样式”
            spFromContentMatch.setVisibility(View.VISIBLE);
            llFrom.setVisibility(View.VISIBLE);

            // 表明“发信内容”
            tvRuleFromContent.setVisibility(View.VISIBLE);
            etRuleFromContent.setVisibility(View.VISIBLE);
            cbFromContentCaseOption.setVisibility(View.VISIBLE);
            llFromContent.setVisibility(View.VISIBLE);
            // 表明"但不包含下列号码"
            cbExcludeNumbers.setVisibility(View.VISIBLE);
            // 表明“只转发下列联系人”
            cbOnlyFwdContacts.setVisibility(View.VISIBLE);
            // 表明“只转发下列组”
            cbOnlyFwdContactGroups.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a "ruleSaved" event with one boolean per target and option. Email, time range, static
     * and dynamic replace, and excludes are derived from non-empty strings rather than from
     * checkbox flags. For example, a rule with only an exclude-number list reports
     * ruleOptionExcludeNumbers as true.
     */
    private void reportRuleSaved(Rule rule) {
        // add log
        Map<String, Object> params = new HashMap<>();
        params.put("ruleType", Rule.getRuleTypeString(this, rule.getType()));
        params.put("ruleTargetSMS", rule.isToSms());
        params.put("ruleTargetWeb", rule.isToWeb());
        params.put("ruleTargetWechat", rule.isFwdWx());
        params.put("ruleTargetEmail", TextUtils.isNotEmpty(rule.getToEmailAddresses()));
        params.put("ruleTargetTelegram", rule.isFwdTelegram());
        params.put("ruleTargetDingding", rule.isFwdDingding());
        params.put("ruleTargetFeishu", rule.isFwdFeishu());
        params.put("ruleTargetNet", rule.isFwdByNet());

        params.put("ruleOptionOnlyFromContacts", rule.isOnlyFwdContacts());

        params.put("ruleOptionOnlyFromContactGroups", rule.isOnlyFwdContactGroups());
        params.put("ruleOptionOnlyNotReadXSeconds", rule.isOnlyFwdUnRead());
        params.put("ruleOptionOnlyFwdInTimeRange", TextUtils.isNotEmpty(rule.getTimeRangeJsonString()));
        params.put("ruleOptionStaticReplace", TextUtils.isNotEmpty(rule.getReplaceRuleJsonString()));

        params.put("ruleOptionDynamicReplace", TextUtils.isNotEmpty(rule.getReplaceRuleDynamicJsonString()));
        params.put("ruleOptionExcludeNumbers", TextUtils.isNotEmpty(rule.getExcludeNumbers()));
        params.put("ruleOptionExcludeKeywords", TextUtils.isNotEmpty(rule.getExcludeKeywords()));
        params.put("ruleOptionDisabledWhenRoaming", rule.isDisableWhenRoaming());

        params.put("ruleOptionPrefixLength", rule.isOnlyFwdPrefixLength());
        params.put("ruleOptionSuffixLength", rule.isOnlyFwdSuffixLength());
        EventLogger.logEventWithParams(EditRuleActivity.this, "ruleSaved", params);
    }

    /**
     * Requests SEND_SMS through Dexter only when an SMS target is chosen. The request is
     * asynchronous, so the save continues whatever the answer. A denial only shows a toast, and a
     * rationale request continues the prompt without showing anything extra.
     */
    private void requestSendSmsPermission(boolean fwdBySms) {
        if (fwdBySms) {
            // !!!!! SEND_SMS is dangerous permission, grant on demand.
            PermissionListener dialogSmssendPermissionListener = new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                               PermissionToken token) {
                    token.continuePermissionRequest();
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    Toast.makeText(getApplicationContext(),
                            R.string.need_permission_smssend, Toast.LENGTH_LONG).show();
                }
            };
            PermissionChecker.requestPermission(EditRuleActivity.this,
                    Manifest.permission.SEND_SMS, dialogSmssendPermissionListener);
        }
    }

    // 未注册时提示去注册
    private boolean ensureRegistered() {
        if (!RegisterManager.hasUserInfo(this, true)) {
            ChoiceDialog.show(EditRuleActivity.this,
                    R.string.confirm_title,
                    R.string.not_registered_desc,
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int which) {
                            if (which == 0) {
                                Intent intent = new Intent(EditRuleActivity.this, EditRegisterActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
            return false;
        }
        return true;
    }

    @Override
    protected void onSetup() {
        super.onSetup();
        App.startServices(EditRuleActivity.this);
    }

    @Override
    protected String[] getRequiredPermissions() {
        return SmsAppHelper.getRequiredPermissions(this);
    }

    /**
     * RESULT_OK results are dispatched by request code, and data is dereferenced unconditionally,
     * so every editor must return an Intent with OK. The codes are 116 sender, 117 excluded
     * numbers, 118 SMS targets, 120 time range, 123 replace rule, 126 dynamic replace rule, 153
     * template, 154 content settings, 121 contact groups, 2027 Wx, 2028 net and 2029 net groups.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled editor leaves every field as it was.
        if (resultCode == RESULT_OK) {
            // Read for every OK result but used only by codes 116 to 118.
            ArrayList<String> numberList = data
                    .getStringArrayListExtra("numbers");

            if (requestCode == 116) {
                // Joined with single spaces, the format that splitTextToList splits again when the
                // editor is reopened.
                String numbers = ContactUtils.join("", numberList, " ");
                etRuleFrom.setText(numbers);
                etRuleFrom.setSelected(true);
            } else if (requestCode == 117) {
                String numbers = ContactUtils.join("", numberList, " ");
                etExcludeNumbers.setText(numbers);
                etExcludeNumbers.setSelected(true);
            } else if (requestCode == 118) {
                // The existing text is read but then replaced. When more than one target comes
                // back without a valid license, the method returns before the replacement, so the
                // field keeps its old numbers. For example, picking 2 numbers unlicensed shows a
                // toast and changes nothing.
                String numbers = etRuleTo.getText().toString();
                if (numberList != null && numberList.size() > 1) {
                    if (!LicenseManager.isLicenseValid(EditRuleActivity.this)) {
                        Toast.makeText(getApplicationContext(),
                                R.string.exceed_rule_numbers, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                numbers = ContactUtils.join("", numberList, " ");
                etRuleTo.setText(numbers);
                etRuleTo.setSelected(true);
            }

            if (requestCode == 120) {
                // The JSON is stored even when the list is empty. The checkbox is then unchecked,
                // so the empty JSON is not saved.
                timeRangeJson = data.getStringExtra("timeRangeListJsonString");
                List<TimeRange> timeRangeList = JsonConverters.timeRangesFromJson(timeRangeJson);
                if (timeRangeList.size() == 0) {
                    cbTimeRange.setChecked(false);
                    llTimeRange.setVisibility(View.GONE);
                    tvTimeRangeDesc.setText("");
                } else {
                    tvTimeRangeDesc.setText(TimeRange.toDesc(this, timeRangeJson));
                }
            }
            if (requestCode == 123) {
                replaceRuleJson = data.getStringExtra("replaceRuleListJsonString");
                List<ReplaceRule> replaceRuleList = JsonConverters.replaceRulesFromJson(replaceRuleJson);
                if (replaceRuleList.size() == 0) {
                    cbReplaceRule.setChecked(false);
                    llReplaceRule.setVisibility(View.GONE);
                    tvReplaceRuleDesc.setText("");
                } else {
                    tvReplaceRuleDesc.setText(ReplaceRule.toDesc(this, replaceRuleJson));
                }

            }
            if (requestCode == 126) {
                replaceRuleDynamicJson = data.getStringExtra("replaceRuleDynamicJsonString");
                // Dynamic rules have no formatted description. The raw JSON is shown instead, and
                // an empty list unchecks the option.
                if (ListUtils.isEmpty(JsonConverters.replaceDynamicRulesFromJson(replaceRuleDynamicJson))) {
                    cbReplaceRuleDynamic.setChecked(false);
                    llReplaceRuleDynamic.setVisibility(View.GONE);
                    tvReplaceRuleDynamicDesc.setText("");
                } else
                    tvReplaceRuleDynamicDesc.setText(replaceRuleDynamicJson);
            }
            if (requestCode == 153) {
                customTemplateContent = data.getStringExtra("ruleCustomTemplateString");
                // fromJson gives null for a missing extra, and that unchecks and hides the
                // template option. A non-null result is shown as the raw string.
                CustomTemplateRule customTemplateRule = gson.fromJson(customTemplateContent, CustomTemplateRule.class);
                if (customTemplateRule == null) {
                    cbCustomTemplate.setChecked(false);
                    llCustomTemplate.setVisibility(View.GONE);
                    tvCustomTemplate.setText("");
                } else {
                    tvCustomTemplate.setText(customTemplateContent);
                }
            }
            if (requestCode == 154) {
                fwdContentSettingsJson = data.getStringExtra("fwdContentSettingsJson");
                FwdContentSettingsRule fwdContentSettingsRule = gson.fromJson(fwdContentSettingsJson, FwdContentSettingsRule.class);
                if (fwdContentSettingsRule == null) {
                    cbFwdContentSettings.setChecked(false);
                    llFwdContentSettings.setVisibility(View.GONE);
                    tvFwdContentSettings.setText("");
                } else {
                    tvFwdContentSettings.setText(fwdContentSettingsJson);
                }
            }
            if (requestCode == 121) {
                // contact groups
                ArrayList<String> contactGroupList = data.getStringArrayListExtra("selected");
                String selectedIds = data.getStringExtra("selectedIds");
                if (etRuleOnlyInContactGroup != null) {
                    String contactGroups = ContactUtils.joinGroupNames(EditRuleActivity.this, contactGroupList, " ");
                    etRuleOnlyInContactGroup.setText(contactGroups);
                }
                if (etRuleOnlyInContactGroup2 != null) {
                    etRuleOnlyInContactGroup2.setText(selectedIds);
                }
            }
            // 微信转发目标选择返回
            if (requestCode == 2027) {
                // The selected Wx targets are stored as a JSON string list, which the Wx limit
                // check and setFwdWxNumbersJson take as-is. An empty or null selection clears the
                // field.
                ArrayList<String> wxNumberList = data.getStringArrayListExtra("selectedWxNumbers");
                if (ListUtils.isNotEmpty(wxNumberList)) {
                    String numbers = JsonConverters.stringListToJson(wxNumberList);
                    etRuleFwdWx.setText(numbers);
                } else {
                    etRuleFwdWx.setText("");
                }
            }

            // 网络转发目标选择返回
            if (requestCode == 2028) {
                ArrayList<String> netNumberList = data
                        .getStringArrayListExtra("selectedNetNumbers");
                if (ListUtils.isNotEmpty(netNumberList)) {
                    // 用 json 字符串存网络发送的参数

                    String numbers = JsonConverters.stringListToJson(netNumberList);
                    etRuleFwdNet.setText(numbers);
                } else {
                    etRuleFwdNet.setText("");
                }
            }
            if (requestCode == 2029) {
                // The net-group result uses the same "selectedNetNumbers" extra key as the net
                // result and is stored in the same JSON form.
                ArrayList<String> netGroupList = data.getStringArrayListExtra("selectedNetNumbers");
                etRuleFwdNetGroup.setText(ListUtils.isNotEmpty(netGroupList) ? JsonConverters.stringListToJson(netGroupList) : "");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Before an explicit save the user is asked first. Choice 0 runs validateAndSaveRule, and
        // the screen then closes in either case. Exceptions from the base back handling are
        // swallowed on both branches.
        if (!(saveClicked)) {
            ChoiceDialog.show(this, R.string.confirm_title,
                    R.string.confirm_save_rule, new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int which) {
                            if (which == 0) {
                                validateAndSaveRule();
                            }
                            try {
                                EditRuleActivity.super.onBackPressed();
                            } catch (Exception e) {

                            }
                        }
                    });

        } else {
            try {
                super.onBackPressed();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The panel follows the box. READ_PHONE_STATE is requested on every toggle, including
     * unchecking, and a one-time notice is shown the first time the box is checked. Any choice
     * marks the notice as shown.
     */
    @OnCheckedChanged(R.id.cbApplySimCard)
    public void onCheckChangedApplySimCard(boolean isChecked) {
        rlApplySimCard.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        // 增加对phoneStatePermission的检测
        PermissionChecker.checkAndRequest(this, Manifest.permission.READ_PHONE_STATE);

        if (isChecked && !SmsAppHelper.isApplySimcardNotified(this)) {
            ChoiceDialog.show(EditRuleActivity.this,
                    R.string.confirm_title, R.string.confirm_switch_sms_listen_mode, new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int which) {
                            SmsAppHelper.markApplySimcardNotified(EditRuleActivity.this);
                        }
                    });
        }
    }

    /**
     * Keeps the field used after saving in step with the box, and shows the explanation only while
     * it is checked.
     */
    @OnCheckedChanged(R.id.cbCheckUnFwdHistory)
    public void onCheckChangedCheckUnFwdHistory(boolean isChecked) {
        AppLog.log("update_check_unfwdsms_rule:" + isChecked);
        checkUnFwdHistory = isChecked;
        tvCheckUnFwdHistoryDesc.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @OnCheckedChanged(R.id.cbCustomTemplate)
    public void onCheckChangedCustomTemplate(boolean isChecked) {
        llCustomTemplate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @OnCheckedChanged({R.id.cbExcludeKeywords})
    public void onCheckChangedExcludeKeywords(boolean isChecked) {
        if (isChecked) {
            tvExcludeKeywordsDesc.setVisibility(View.VISIBLE);
            etExcludeKeywords.setVisibility(View.VISIBLE);
        } else {
            tvExcludeKeywordsDesc.setVisibility(View.GONE);
            etExcludeKeywords.setVisibility(View.GONE);
        }
    }

    /**
     * Unchecking hides both the net panel and cbFwdByNetOld, but checking shows only the panel.
     * The first check ever shows a one-time hint for "net".
     */
    @OnCheckedChanged(R.id.cbFwdByNet)
    public void onCheckChangedFwdByNet(boolean isChecked) {
        if (isChecked) {
            llFwdNet.setVisibility(View.VISIBLE);
            if (!SmsAppHelper.isFwdTargetHinted(this, "net")) {
                SmsAppHelper.confirmFwdTarget(this, "net");
            }
        } else {
            llFwdNet.setVisibility(View.GONE);
            cbFwdByNetOld.setVisibility(View.GONE);
        }
    }

    /**
     * Net groups require registration. When it is missing, the box is unchecked, which calls this
     * handler again with false and hides the panel. Otherwise the one-time hint is shown and the
     * panel opens.
     */
    @OnCheckedChanged(R.id.cbFwdByNetGroup)
    public void onCheckChangedFwdByNetGroup(boolean isChecked) {
        if (isChecked) {
            if (!ensureRegistered()) {
                llFwdNetGroup.setVisibility(View.GONE);
                cbFwdByNetGroup.setChecked(false);
            } else {
                if (!SmsAppHelper.isFwdTargetHinted(this, "netgroup")) {
                    SmsAppHelper.confirmFwdTarget(this, "netgroup");
                }
                llFwdNetGroup.setVisibility(View.VISIBLE);
            }

        } else {
            llFwdNetGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The first check shows a one-time hint for SMS targets, and every check opens the
     * target-number panel.
     */
    @OnCheckedChanged(R.id.cbFwdBySms)
    public void onCheckChangedFwdBySms(boolean isChecked) {
        if (isChecked) {
            if (!SmsAppHelper.isFwdTargetHinted(this, "sms")) {
                SmsAppHelper.confirmFwdTarget(this, "sms");
            }
            llTo.setVisibility(View.VISIBLE);
        } else {
            llTo.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cbFwdContentSettings)
    public void onCheckChangedFwdContentSettings(boolean isChecked) {
        llFwdContentSettings.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Dingding requires hasChannelKeyword. Without it, a download prompt is shown and the box is
     * unchecked, which re-enters this handler with false and hides the panel.
     */
    @OnCheckedChanged(R.id.cbFwdToDingding)
    public void onCheckChangedFwdToDingding(boolean isChecked) {
        if (isChecked) {
            if (SmsAppHelper.hasChannelKeyword(this)) {
                llToDingding.setVisibility(View.VISIBLE);
                if (!SmsAppHelper.isFwdTargetHinted(this, "dingding")) {
                    SmsAppHelper.confirmFwdTarget(this, "dingding");
                }
            } else {
                EntQrDialogHelper.confirmDownload(this, R.string.need_ent);
                cbFwdToDingding.setChecked(false);
            }
        } else {
            llToDingding.setVisibility(View.GONE);
        }
    }

    /**
     * The first check shows a one-time hint, and the address panel follows the box.
     */
    @OnCheckedChanged(R.id.cbFwdToEmailAddresses)
    public void onCheckChangedFwdToEmailAddresses(boolean isChecked) {
        if (isChecked) {
            if (!SmsAppHelper.isFwdTargetHinted(this, "email")) {
                SmsAppHelper.confirmFwdTarget(this, "email");
            }
            llToEmailAddresses.setVisibility(View.VISIBLE);
            EmailForwarder.isSendViaSmtp(this);
        } else {
            llToEmailAddresses.setVisibility(View.GONE);
        }
    }

    /**
     * Same gate as Dingding: without hasChannelKeyword the box is unchecked again after the
     * prompt.
     */
    @OnCheckedChanged(R.id.cbFwdToFeishu)
    public void onCheckChangedFwdToFeishu(boolean isChecked) {
        if (isChecked) {
            if (SmsAppHelper.hasChannelKeyword(this)) {
                llToFeishu.setVisibility(View.VISIBLE);
                if (!SmsAppHelper.isFwdTargetHinted(this, "feishu")) {
                    SmsAppHelper.confirmFwdTarget(this, "feishu");
                }
            } else {
                EntQrDialogHelper.confirmDownload(this, R.string.need_ent);
                cbFwdToFeishu.setChecked(false);
            }
        } else {
            llToFeishu.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cbFwdToTelegram)
    public void onCheckChangedFwdToTelegram(boolean isChecked) {
        if (isChecked) {
            if (!SmsAppHelper.isFwdTargetHinted(this, "telegram")) {
                SmsAppHelper.confirmFwdTarget(this, "telegram");
            }
            llToTelegram.setVisibility(View.VISIBLE);
        } else {
            llToTelegram.setVisibility(View.GONE);
        }
    }

    /**
     * The panel is shown first and hidden again when the user is not registered. The one-time web
     * hint is still checked and possibly shown in that case.
     */
    @OnCheckedChanged(R.id.cbFwdToWeb)
    public void onCheckChangedFwdToWeb(boolean isChecked) {
        if (isChecked) {
            rlFwdToWeb.setVisibility(View.VISIBLE);
            if (!ensureRegistered()) {
                rlFwdToWeb.setVisibility(View.GONE);
                cbFwdToWeb.setChecked(false);
            }
            if (!SmsAppHelper.isFwdTargetHinted(this, "web")) {
                SmsAppHelper.confirmFwdTarget(this, "web");
            }
        } else {
            rlFwdToWeb.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cbExcludeNumbers)
    public void onCheckChangedOfExcludeNumbers(boolean isChecked) {
        if (isChecked) {
            tvExcludeNumbersDesc.setVisibility(View.VISIBLE);
            llExcludeNumbers.setVisibility(View.VISIBLE);
        } else {
            tvExcludeNumbersDesc.setVisibility(View.GONE);
            llExcludeNumbers.setVisibility(View.GONE);
        }
    }

    /**
     * READ_CONTACTS is requested on every toggle, in both directions. Only the group picker panel
     * follows the box.
     */
    @OnCheckedChanged(R.id.cbOnlyFwdContactGroups)
    public void onCheckChangedOnlyFwdContactGroups(boolean isChecked) {
        PermissionChecker.checkAndRequest(this, Manifest.permission.READ_CONTACTS);

        if (isChecked) {
            llEtRuleOnlyInContactGroup.setVisibility(View.VISIBLE);
        } else {
            llEtRuleOnlyInContactGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Only asks for READ_CONTACTS. This option has no panel of its own.
     */
    @OnCheckedChanged(R.id.cbOnlyFwdContacts)
    public void onCheckChangedOnlyFwdContacts(boolean isChecked) {
        PermissionChecker.checkAndRequest(this, Manifest.permission.READ_CONTACTS);
    }

    @OnCheckedChanged(R.id.cbOnlyFwdPrefixLength)
    public void onCheckChangedOnlyFwdPrefixLength(boolean isChecked) {
        if (isChecked) {
            tvOnlyFwdPrefixLengthDesc.setVisibility(View.VISIBLE);
            etOnlyFwdPrefixLength.setVisibility(View.VISIBLE);
        } else {
            tvOnlyFwdPrefixLengthDesc.setVisibility(View.GONE);
            etOnlyFwdPrefixLength.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cbOnlyFwdSuffixLength)
    public void onCheckChangedOnlyFwdSuffixLength(boolean isChecked) {
        if (isChecked) {
            tvOnlyFwdSuffixLengthDesc.setVisibility(View.VISIBLE);
            etOnlyFwdSuffixLength.setVisibility(View.VISIBLE);
        } else {
            tvOnlyFwdSuffixLengthDesc.setVisibility(View.GONE);
            etOnlyFwdSuffixLength.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged({R.id.cbOnlyFwdUnRead})
    public void onCheckChangedOnlyFwdUnRead(boolean isChecked) {
        if (isChecked) {
            llEtRuleFwdUnRead.setVisibility(View.VISIBLE);
        } else {
            llEtRuleFwdUnRead.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged({R.id.cbReplaceRule})
    public void onCheckChangedReplaceRule(boolean isChecked) {
        if (isChecked) {
            llReplaceRule.setVisibility(View.VISIBLE);
        } else {
            llReplaceRule.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged({R.id.cbReplaceRuleDynamic})
    public void onCheckChangedReplaceRuleDynamic(boolean isChecked) {
        if (isChecked) {
            llReplaceRuleDynamic.setVisibility(View.VISIBLE);
        } else {
            llReplaceRuleDynamic.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged({R.id.cbFwdBySimCard})
    public void onCheckChangedSimCard(boolean isChecked) {
        if (isChecked) {
            rlFwdBySimCard.setVisibility(View.VISIBLE);
        } else {
            rlFwdBySimCard.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged({R.id.cbTimeRange})
    public void onCheckChangedTimeRange(boolean isChecked) {
        if (isChecked) {
            llTimeRange.setVisibility(View.VISIBLE);
        } else {
            llTimeRange.setVisibility(View.GONE);
        }
    }

    @OnCheckedChanged(R.id.cbFwdWx)
    public void onCheckChangedcbFwdWx(boolean isChecked) {
        if (isChecked) {
            if (!SmsAppHelper.isFwdTargetHinted(this, "wx")) {
                SmsAppHelper.confirmFwdTarget(this, "wx");
            }
            llFwdWx.setVisibility(View.VISIBLE);
        } else {
            llFwdWx.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the user pick the SIM card the rule applies to. It needs READ_PHONE_STATE and stops
     * with a toast when that is not granted. App.simcards is loaded on demand when empty, and if
     * it is still empty a no-SIM toast is shown instead of the dialog.
     */
    public void onChooseApplicableSimCard(View v) {
        // 增加对phoneStatePermission的检测
        PermissionChecker.checkAndRequest(this, Manifest.permission.READ_PHONE_STATE);

        if (!PermissionChecker.isGranted(this, Manifest.permission.READ_PHONE_STATE)) {
            Toast.makeText(getApplicationContext(), R.string.readPhoneState_perm_needed, Toast.LENGTH_LONG).show();
            return;
        }

        if (App.simcards == null || App.simcards.size() == 0) {
            SimCardHelper.ensureSimCardsLoaded(this);
        }
        if (App.simcards != null && App.simcards.size() != 0) {
            String[] labels = SimCardHelper.getSimChoiceLabels(this);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, labels);
            final Spinner spinner = new Spinner(this);
            spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            spinner.setAdapter(dataAdapter);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.titleChooseSimCard);
            builder.setView(spinner);
            builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The label goes to the visible field and the slot index found for that label
                    // goes to the hidden field, which is the value that is saved. Cancel changes
                    // neither.
                    String choice = (String) spinner.getSelectedItem();
                    etApplySimCard.setText(choice);
                    // 保存所选卡对应的卡槽序号
                    int slot = SimCardHelper.findSimSlotByChoice(EditRuleActivity.this, choice);
                    etApplySimCardRealValue.setText(String.valueOf(slot));
                }
            });
            builder.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();

        } else {
            Toast.makeText(getApplicationContext(), R.string.no_simcards_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Multi-selection group picker. The result arrives as request code 121 with names and ids.
     */
    public void onChooseContactGroup(View v) {
        Intent intent = new Intent(getBaseContext(),
                ChooseContactsGroupActivity.class);
        intent.putExtra("singleSelectionMode", false);
        startActivityForResult(intent, 121);

    }

    /**
     * Opens the number editor with the current exclusions. Format checking is off and wildcards
     * are on, both passed as the strings "false" and "true". The result comes back as code 117.
     */
    public void onChooseExcludeNumbers(View v) {

        Intent intent = new Intent(getBaseContext(), EditNumbersActivity.class);
        ArrayList<String> numberList = splitTextToList(etExcludeNumbers);
        intent.putStringArrayListExtra("numberList", numberList);
        intent.putExtra("checkNumberFormat", "false");
        // for exclude numbers,we support wildcard numbers such 10086*
        intent.putExtra("supportWildcard", "true");
        startActivityForResult(intent, 117);

    }

    /**
     * Sender numbers use the same editor with format checking off and no wildcard extra. The
     * result comes back as code 116.
     */
    public void onChooseFrom(View v) {

        Intent intent = new Intent(getBaseContext(), EditNumbersActivity.class);
        ArrayList<String> numberList = splitTextToList(etRuleFrom);
        intent.putStringArrayListExtra("numberList", numberList);
        intent.putExtra("checkNumberFormat", "false");
        startActivityForResult(intent, 116);

    }

    /**
     * Multi-selection net target picker. The result comes back as code 2028 under
     * "selectedNetNumbers".
     */
    public void onChooseNet(View v) {
        Intent intent = new Intent(getBaseContext(),
                ChooseNetNumbersActivity.class);
        intent.putExtra("singleSelectionMode", false);
        startActivityForResult(intent, 2028);
    }

    /**
     * Net-group picker. The result comes back as code 2029, using the same extra key as net
     * targets.
     */
    public void onChooseNetGroup(View v) {
        Intent intent = new Intent(getBaseContext(),
                ChooseNetGroupNumbersActivity.class);
        intent.putExtra("singleSelectionMode", false);
        startActivityForResult(intent, 2029);
    }

    /**
     * Lets the user pick the SIM card used to send. The options are subscription keys, and the
     * picked key is written directly into etFwdBySimCard, which is the value that is saved. No
     * keys means a toast and no dialog.
     */
    public void onChooseSimCard(View v) {
        // 增加对phoneStatePermission的检测
        PermissionChecker.checkAndRequest(this, Manifest.permission.READ_PHONE_STATE);

        if (!PermissionChecker.isGranted(this, Manifest.permission.READ_PHONE_STATE)) {
            Toast.makeText(getApplicationContext(), R.string.readPhoneState_perm_needed, Toast.LENGTH_LONG).show();
            return;
        }

        String[] options = SmsAppHelper.getSubscriptionKeys(this);
        if (options == null || options.length == 0) {
            Toast.makeText(getApplicationContext(), R.string.no_simcards_found, Toast.LENGTH_LONG).show();
        } else {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, options);

            final Spinner spinner = new Spinner(this);
            spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            spinner.setAdapter(dataAdapter);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.titleChooseSimCard);
            builder.setView(spinner);
            builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String key = (String) spinner.getSelectedItem();
                    etFwdBySimCard.setText(key);
                }
            });
            builder.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();

        }
    }

    /**
     * SMS targets open the number editor without the format or wildcard extras. The result comes
     * back as code 118, where the license limit on multiple numbers applies.
     */
    public void onChooseTo(View v) {

        Intent intent = new Intent(getBaseContext(), EditNumbersActivity.class);
        ArrayList<String> toList = splitTextToList(etRuleTo);
        intent.putStringArrayListExtra("numberList", toList);
        startActivityForResult(intent, 118);

    }

    /**
     * Multi-selection Wx target picker. The result comes back as code 2027.
     */
    public void onChooseWx(View v) {
        Intent intent = new Intent(getBaseContext(),
                ChooseWxNumbersActivity.class);
        intent.putExtra("singleSelectionMode", false);
        startActivityForResult(intent, 2027);

    }

    @Override
    public void onCreate(@Nullable Bundle save) {
        // The layout is inflated and bound before super.onCreate, so every @BindView field is set
        // by the time the base class and the code below run.
        setContentView(R.layout.activity_rule_edit);
        ButterKnife.bind(this);
        super.onCreate(save);

        Intent intent = getIntent();
        String ruleDesc;
        String ruleFrom = null, ruleFromContent = null, ruleTo = null;
        String excludeNumbers = null;
        String excludeKeywords = null;
        int fromNumberMatchType = 0;
        int fromContentMatchType = 0;
        boolean deleteOrigin = false;
        boolean readAfterFwd = false;
        boolean disableWhenRoaming = false;
        boolean fwdBySim = false;
        boolean applySimCard = false;
        String simCard = "";
        boolean fromContentCaseInsensitive = false;
        boolean fwdBySms = false;
        boolean fwdToWeb = false;
        // Default slot index. It is replaced by the extra whenever extras exist, and is only
        // parsed when applySimCard is true.
        String applySimCardSlotIndex = "-1";
        boolean onlyFwdContacts = false;
        boolean onlyFwdContactGroups = false;
        String groups = null;
        boolean fwdWx = false;
        String fwdWxNumbers = "";
        String fwdByNetNumbers = "";
        boolean fwdByNet = false;
        boolean fwdByNetGroup = false;
        boolean fwdByNetOld = false;
        String emailAddresses = null;
        String dingding = null;
        String feishu = null;
        String telegramTargetUserNames = null;
        boolean onlyFwdUnRead = false;
        boolean isCustomTemplate = false;
        boolean isFwdContentSettings = false;
        String unReadTimeLimit = null;
        boolean onlyFwdPrefixLength = false;
        boolean onlyFwdSuffixLength = false;

        // No extras means a new rule: ruleMd5 stays null (add mode) and the generated description
        // is kept.
        if (intent == null || intent.getExtras() == null) {
            ruleDesc = null;
        } else {
            ruleDesc = intent.getExtras().getString("ruleDesc");

            ruleFrom = intent.getStringExtra("ruleFrom");

            ruleFromContent = intent.getStringExtra("ruleFromContent");
            fromContentCaseInsensitive = intent.getBooleanExtra("ruleFromContentCaseInsensitive", false);

            ruleTo = intent.getStringExtra("ruleTo");

            excludeNumbers = intent.getStringExtra("ruleExcludeNumbers");

            excludeKeywords = intent.getStringExtra("ruleExcludeKeywords");
            onlyFwdPrefixLength = intent.getBooleanExtra("onlyFwdPrefixLength", false);
            onlyFwdSuffixLength = intent.getBooleanExtra("onlyFwdSuffixLength", false);
            fwdPrefixLength = intent.getIntExtra("fwdPrefixLength", 0);
            fwdSuffixLength = intent.getIntExtra("fwdSuffixLength", 0);

            simCard = intent.getStringExtra("ruleSimCard");

            fwdBySim = intent.getBooleanExtra("ruleBySimCard", false);
            applySimCard = intent.getBooleanExtra("ruleApplySimCard", false);
            applySimCardSlotIndex = intent.getStringExtra("ruleApplySimCardSlotIndex");

            fromNumberMatchType = intent.getIntExtra("ruleFromNumberMatchType", 0);
            fromContentMatchType = intent.getIntExtra("ruleFromContentMatchType", 0);

            // A present "ruleMD5" extra switches validateAndSaveRule into update mode for the
            // stored rule with that key.
            ruleMd5 = intent.getStringExtra("ruleMD5");
            ruleCreateTime = intent.getLongExtra("ruleCreateTime", 0);

            intent.getBooleanExtra("ruleFromNumberLike", true);

            deleteOrigin = intent.getBooleanExtra("deleteOrigin", false);
            readAfterFwd = intent.getBooleanExtra("readAfterFwd", false);
            disableWhenRoaming = intent.getBooleanExtra("disableWhenRoaming", false);

            fwdByNet = intent.getBooleanExtra("fwdByNet", false);
            fwdByNetGroup = intent.getBooleanExtra("fwdByNetGroup", false);
            fwdBySms = intent.getBooleanExtra("fwdBySms", false);
            fwdToWeb = intent.getBooleanExtra("fwdToWeb", false);

            onlyFwdContacts = intent.getBooleanExtra("onlyFwdContacts", false);
            onlyFwdContactGroups = intent.getBooleanExtra("onlyFwdContactGroups", false);
            groups = intent.getStringExtra("groups");

            timeRangeJson = intent.getStringExtra("ruleTimeRange");

            replaceRuleJson = intent.getStringExtra("ruleReplaceRule");
            replaceRuleDynamicJson = intent.getStringExtra("ruleReplaceRuleDynamic");

            emailAddresses = intent.getStringExtra("ruleEmails");
            dingding = intent.getStringExtra("ruleDingding");
            feishu = intent.getStringExtra("ruleFeishu");

            telegramTargetUserNames = intent.getStringExtra("ruleTelegrams");

            checkUnFwdHistory = intent.getBooleanExtra("checkUnFwdHistory", false);
            onlyFwdUnRead = intent.getBooleanExtra("onlyFwdUnRead", false);
            unReadTimeLimit = intent.getStringExtra("fwdUnReadTimeLimit");

            fwdWx = intent.getBooleanExtra("fwdWx", false);
            fwdWxNumbers = intent.getStringExtra("fwdWxNumbers");

            fwdByNetOld = intent.getBooleanExtra("fwdByNetOld", false);
            fwdByNetNumbers = intent.getStringExtra("fwdByNetNumbers");
            // The net-group targets go straight into their field here. The other loaded values are
            // applied further down.
            etRuleFwdNetGroup.setText(intent.getStringExtra("fwdByNetGroupNumbers"));

            isCustomTemplate = intent.getBooleanExtra("isCustomTemplate", false);
            customTemplateContent = intent.getStringExtra("customTemplateContent");
            isFwdContentSettings = intent.getBooleanExtra("isFwdContentSettings", false);
            fwdContentSettingsJson = intent.getStringExtra("fwdContentSettingsJson");
            // Defaults to ruleTypeByNumber when missing. It drives both updateRuleTypeVisibility
            // and which match inputs validation requires.
            ruleType = intent.getIntExtra("ruleType", ApiUrls.ruleTypeByNumber);
        }

        // The default description is the rule type name followed by the current date and time. A
        // "ruleDesc" extra replaces it near the end of this method.
        tvRuleDesc.setText(Rule.getRuleTypeString(getBaseContext(), ruleType) + TimeUtil.formatDateTimeMillis(getBaseContext(), System.currentTimeMillis()));
        // setup match type spinner
        setupNumberMatchSpinner(fromNumberMatchType);
        setupContentMatchSpinner(fromContentMatchType);

        etRuleFromContent.setHint(R.string.rule_from_content_hint);
        etRuleTo.setHint(R.string.rule_to_hint);
        etExcludeNumbers.setHint(R.string.rule_exclude_hint);

        // The contact-only options start hidden. Only updateRuleTypeVisibility shows them again,
        // for ruleTypeByContent, type 3 and ruleTypeByNumberAndContent, so for ruleTypeByNumber
        // they stay hidden.
        cbOnlyFwdContacts.setVisibility(View.GONE);
        cbOnlyFwdContactGroups.setVisibility(View.GONE);
        llEtRuleOnlyInContactGroup.setVisibility(View.GONE);

        // excludes
        if (excludeNumbers != null && excludeNumbers.trim().length() > 0) {
            cbExcludeNumbers.setVisibility(View.VISIBLE);
            cbExcludeNumbers.setChecked(true);
            etExcludeNumbers.setText(excludeNumbers);
        } else {
            cbExcludeNumbers.setChecked(false);
        }

        // emails
        if (emailAddresses != null && emailAddresses.length() > 0) {
            cbFwdToEmailAddresses.setChecked(true);
            llToEmailAddresses.setVisibility(View.VISIBLE);
            etRuleToEmailAddresses.setText(emailAddresses);
        } else {
            cbFwdToEmailAddresses.setChecked(false);
            llToEmailAddresses.setVisibility(View.GONE);
            etRuleToEmailAddresses.setText("");
        }

        if (dingding != null && dingding.length() > 0) {
            cbFwdToDingding.setChecked(true);
            llToDingding.setVisibility(View.VISIBLE);
            etRuleToDingding.setText(dingding);
        } else {
            cbFwdToDingding.setChecked(false);
            llToDingding.setVisibility(View.GONE);
            etRuleToDingding.setText("");
        }
        if (feishu != null && feishu.length() > 0) {
            cbFwdToFeishu.setChecked(true);
            llToFeishu.setVisibility(View.VISIBLE);
            etRuleToFeishu.setText(feishu);
        } else {
            cbFwdToFeishu.setChecked(false);
            llToFeishu.setVisibility(View.GONE);
            etRuleToFeishu.setText("");
        }
        if (telegramTargetUserNames != null && telegramTargetUserNames.length() > 0) {
            cbFwdToTelegram.setChecked(true);
            llToTelegram.setVisibility(View.VISIBLE);
            etRuleToTelegram.setText(telegramTargetUserNames);
        } else {
            cbFwdToTelegram.setChecked(false);
            llToTelegram.setVisibility(View.GONE);
            etRuleToTelegram.setText("");
        }
        // These three are only ever set to true here, so a false value leaves the layout's default
        // state.
        if (deleteOrigin) {
            cbDeleteOrigin.setChecked(true);
        }
        if (readAfterFwd) {
            cbReadAfterFwd.setChecked(true);
        }
        if (disableWhenRoaming) {
            cbDisableWhenRoaming.setChecked(true);
        }
        // On Lollipop and later these two options are hidden, but their checked state is still
        // written on save.
        if (SmsAppHelper.getSdkVersion(this) >= Build.VERSION_CODES.LOLLIPOP) {
            cbDeleteOrigin.setVisibility(View.GONE);
            cbReadAfterFwd.setVisibility(View.GONE);
        }

        if (fwdBySms) {
            llTo.setVisibility(View.VISIBLE);
            cbFwdBySms.setChecked(true);
        } else {
            llTo.setVisibility(View.GONE);
        }

        // A setChecked call that changes the state fires the bound handler. Loading a rule with
        // net or net-group on can therefore show a one-time hint, and a net group without
        // registration is unchecked again by its handler.
        cbFwdByNetOld.setChecked(fwdByNetOld);
        etRuleFwdNet.setText(fwdByNetNumbers);
        cbFwdByNet.setChecked(fwdByNet);
        cbFwdByNetGroup.setChecked(fwdByNetGroup);
        if (fwdByNet) {
            llFwdNet.setVisibility(View.VISIBLE);
        } else {
            llFwdNet.setVisibility(View.GONE);
            cbFwdByNetOld.setVisibility(View.GONE);
        }
        if (fwdByNetGroup) {
            llFwdNetGroup.setVisibility(View.VISIBLE);
        } else {
            llFwdNetGroup.setVisibility(View.GONE);
        }

        if (fwdToWeb) {
            cbFwdToWeb.setChecked(true);
        }

        if (onlyFwdContacts) {
            cbOnlyFwdContacts.setChecked(true);
        }

        if (isCustomTemplate) {
            cbCustomTemplate.setChecked(true);
            tvCustomTemplate.setText(customTemplateContent);
            llCustomTemplate.setVisibility(View.VISIBLE);
        } else {
            cbCustomTemplate.setChecked(false);
            llCustomTemplate.setVisibility(View.GONE);
        }
        if (isFwdContentSettings) {
            cbFwdContentSettings.setChecked(true);
            tvFwdContentSettings.setText(fwdContentSettingsJson);
            llFwdContentSettings.setVisibility(View.VISIBLE);
        } else {
            cbFwdContentSettings.setChecked(false);
            llFwdContentSettings.setVisibility(View.GONE);
        }

        // The group panel is shown only for a checked option, but the stored ids and their names
        // are loaded whenever groups is non-null.
        if (onlyFwdContactGroups) {
            cbOnlyFwdContactGroups.setChecked(true);
            llEtRuleOnlyInContactGroup.setVisibility(View.VISIBLE);
        }
        if (groups != null) {
            etRuleOnlyInContactGroup.setText(ContactUtils.groupIdsToNames(this, groups, " "));
            etRuleOnlyInContactGroup2.setText(groups);
        }

        if (fwdWx) {
            cbFwdWx.setChecked(true);
            llFwdWx.setVisibility(View.VISIBLE);

        } else {
            cbFwdWx.setChecked(false);
            llFwdWx.setVisibility(View.GONE);
        }
        if (TextUtils.isNotEmpty(fwdWxNumbers)) {
            etRuleFwdWx.setText(fwdWxNumbers);
        } else {
            etRuleFwdWx.setText("");
        }
        // {{ Time range
        if (this.timeRangeJson != null && this.timeRangeJson.length() > 0) {
            cbTimeRange.setChecked(true);
            tvTimeRangeDesc.setText(TimeRange.toDesc(this, this.timeRangeJson));
        } else {
            cbTimeRange.setChecked(false);
        }
        if (cbTimeRange.isChecked()) {
            llTimeRange.setVisibility(View.VISIBLE);
        } else {
            llTimeRange.setVisibility(View.GONE);
        }
        // }}
        // {{ Replace rule
        if (this.replaceRuleJson != null && this.replaceRuleJson.length() > 0) {
            cbReplaceRule.setChecked(true);
            tvReplaceRuleDesc.setText(ReplaceRule.toDesc(this, this.replaceRuleJson));
        } else {
            cbReplaceRule.setChecked(false);
        }
        // Dynamic replace rules show their raw JSON as the description.
        if (this.replaceRuleDynamicJson != null && this.replaceRuleDynamicJson.length() > 0) {
            cbReplaceRuleDynamic.setChecked(true);
            tvReplaceRuleDynamicDesc.setText(this.replaceRuleDynamicJson);
        } else {
            cbReplaceRuleDynamic.setChecked(false);
        }

        if (cbReplaceRule.isChecked()) {
            llReplaceRule.setVisibility(View.VISIBLE);
        } else {
            llReplaceRule.setVisibility(View.GONE);
        }

        if (cbReplaceRuleDynamic.isChecked()) {
            llReplaceRuleDynamic.setVisibility(View.VISIBLE);
        } else {
            llReplaceRuleDynamic.setVisibility(View.GONE);
        }
        // }}

        cbOnlyFwdUnRead.setChecked(onlyFwdUnRead);
        // The limit text is loaded as a string and is only validated and parsed when saving.
        if (unReadTimeLimit != null) {
            etRuleOnlyFwdUnReadTimeLimit.setText(unReadTimeLimit);
        }

        if (cbOnlyFwdUnRead.isChecked()) {
            llEtRuleFwdUnRead.setVisibility(View.VISIBLE);
        } else {
            llEtRuleFwdUnRead.setVisibility(View.GONE);
        }
        // excludes
        if (excludeKeywords != null && excludeKeywords.trim().length() > 0) {
            cbExcludeKeywords.setVisibility(View.VISIBLE);
            cbExcludeKeywords.setChecked(true);
            etExcludeKeywords.setText(excludeKeywords);
        } else {
            cbExcludeKeywords.setChecked(false);
        }

        // Channel B shows HTML descriptions for the prefix and suffix options and hides the
        // Dingding and Feishu targets. LinkMovementMethod is what makes links inside that HTML
        // clickable.
        if (SmsAppHelper.hasChannelPrefixB(this)) {
            // use HTML format
            tvOnlyFwdPrefixLengthDesc.setText(Html.fromHtml(String.format(getString(R.string.only_forward_prefix_length_desc))));
            tvOnlyFwdSuffixLengthDesc.setText(Html.fromHtml(String.format(getString(R.string.only_forward_suffix_length_desc))));
            // Must enable link
            tvOnlyFwdPrefixLengthDesc.setMovementMethod(LinkMovementMethod.getInstance());
            tvOnlyFwdSuffixLengthDesc.setMovementMethod(LinkMovementMethod.getInstance());
            cbFwdToDingding.setVisibility(View.GONE);
            cbFwdToFeishu.setVisibility(View.GONE);
        }

        // forward prefix length
        if (onlyFwdPrefixLength) {
            cbOnlyFwdPrefixLength.setChecked(true);
            etOnlyFwdPrefixLength.setText(String.valueOf(fwdPrefixLength));
        } else {
            cbOnlyFwdPrefixLength.setChecked(false);
        }

        // forward suffix length
        if (onlyFwdSuffixLength) {
            cbOnlyFwdSuffixLength.setChecked(true);
            etOnlyFwdSuffixLength.setText(String.valueOf(fwdSuffixLength));
        } else {
            cbOnlyFwdSuffixLength.setChecked(false);
        }

        // forward by SIM card
        if (fwdBySim) {
            cbFwdBySimCard.setChecked(true);
            etFwdBySimCard.setText(simCard);
            rlFwdBySimCard.setVisibility(View.VISIBLE);
        } else {
            cbFwdBySimCard.setChecked(false);
        }

        // The saved slot index is zero-based and shown one-based. For example, slot "0" is shown
        // as card 1 together with that slot's display label.
        if (applySimCard) {
            cbApplySimCard.setChecked(true);
            etApplySimCardRealValue.setText(applySimCardSlotIndex);
            int index = Integer.parseInt(applySimCardSlotIndex);
            etApplySimCard.setText(String.format(getString(R.string.simcard_choice_template), String.valueOf(index + 1), SimCardHelper.getSimDisplayLabel(this, applySimCardSlotIndex)));

            rlApplySimCard.setVisibility(View.VISIBLE);
        }

        // if no simcards found, do not show it
        String[] subscriptions = SmsAppHelper.getSubscriptionKeys(this);
        if (subscriptions == null || subscriptions.length == 0) {
            cbFwdBySimCard.setVisibility(View.GONE);
        }

        // check unforwarded history sms, deafult false
        if (cbCheckUnFwdHistory != null) {
            cbCheckUnFwdHistory.setChecked(checkUnFwdHistory);
            if (checkUnFwdHistory)
                tvCheckUnFwdHistoryDesc.setVisibility(View.VISIBLE);
            else
                tvCheckUnFwdHistoryDesc.setVisibility(View.GONE);
        }
        ///// 设置完毕

        if (intent != null && intent.getExtras() != null) {
            if (ruleDesc != null) {
                tvRuleDesc.setText(ruleDesc);
            }
            if (ruleFrom != null) {
                etRuleFrom.setText(ruleFrom);
            }
            if (ruleFromContent != null) {
                etRuleFromContent.setText(ruleFromContent);
            }
            if (fromContentCaseInsensitive) {
                cbFromContentCaseOption.setChecked(true);
            }
            if (ruleTo != null) {
                etRuleTo.setText(ruleTo);
            }
            if (excludeNumbers != null && excludeNumbers.trim().length() > 0) {
                cbExcludeNumbers.setChecked(true);
            }
            if (excludeKeywords != null && excludeKeywords.length() > 0) {
                cbExcludeKeywords.setChecked(true);
            }
        }
        // These three visibility passes must stay last and in this order. updateRuleTypeVisibility
        // overrides the GONE set on the contact options above for every type except
        // ruleTypeByNumber.
        // updateFwdOptionVisibility may make cbFwdWx and cbFwdByNet visible again.
        // hideRestrictedFwdOptions runs after it, so on the simple channel it hides them in the
        // end.
        updateRuleTypeVisibility();
        updateFwdOptionVisibility();
        hideRestrictedFwdOptions();

        // Asks for a battery optimization exemption every time the screen opens.
        BatteryUtil.requestBatteryOptimizationExemption(this);

        setTitle(getString(R.string.edit_rule_title));
    }

    /**
     * Opens the receiver app's download page in the browser, using the English page on channel B.
     * When no activity can open the link, a toast is shown instead.
     */
    public void onDownloadRecvApp(View v) {
        Uri uri = Uri.parse("http://www.vendor.example/recv/index.html");
        if (SmsAppHelper.hasChannelPrefixB(this)) {
            uri = Uri.parse("http://www.vendor.example/en/recv/index.html");
        }
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(launchBrowser);
        } catch (Exception e) {
            Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes the current template so the editor starts from it. The result comes back as code 153.
     */
    public void onEditCustomTemplate(View v) {
        Intent intent = new Intent(getBaseContext(),
                EditCustomTemplateActivity.class);
        if (customTemplateContent != null) {
            intent.putExtra("ruleCustomTemplateString", customTemplateContent);
        }
        startActivityForResult(intent, 153);
    }

    /**
     * Passes the current content settings JSON. The result comes back as code 154.
     */
    public void onEditFwdContentSettings(View v) {
        Intent intent = new Intent(getBaseContext(),
                EditFwdContentSettingsActivity.class);
        if (fwdContentSettingsJson != null) {
            intent.putExtra("fwdContentSettingsJson", fwdContentSettingsJson);
        }
        startActivityForResult(intent, 154);
    }

    /**
     * Passes the current static replace rules. The result comes back as code 123 under the same
     * extra key.
     */
    public void onEditReplaceRule(View v) {
        Intent intent = new Intent(getBaseContext(),
                EditReplaceRuleActivity.class);
        if (this.replaceRuleJson != null) {
            intent.putExtra("replaceRuleListJsonString", this.replaceRuleJson);
        }
        startActivityForResult(intent, 123);
    }

    /**
     * Passes the current dynamic replace rules. The result comes back as code 126 under the same
     * extra key.
     */
    public void onEditReplaceRuleDynamic(View v) {
        Intent intent = new Intent(getBaseContext(),
                EditReplaceRuleDynamicListActivity.class);
        if (this.replaceRuleDynamicJson != null) {
            intent.putExtra("replaceRuleDynamicJsonString", this.replaceRuleDynamicJson);
        }
        startActivityForResult(intent, 126);
    }

    /**
     * Renames the rule in a dialog. Blank input is ignored, and only the on-screen description
     * changes until the rule is saved.
     */
    public void onEditRuleDesc(View v) {
        final EditText input = new EditText(this);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(R.string.titleEdit).setMessage(getString(R.string.desc_editName)).setView(input).setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dailog, int which) {
                String name = input.getText().toString().trim();
                if (name.length() > 0) {
                    if (tvRuleDesc != null) {
                        tvRuleDesc.setText(name.trim());
                    }
                    Toast.makeText(getApplicationContext(), R.string.editOk, Toast.LENGTH_LONG).show();
                    AppLog.log("change_rule_name");
                }
            }
        }).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();

    }

    /**
     * Passes the current time ranges. The result comes back as code 120 under the same extra key.
     */
    public void onEditTimeRange(View v) {
        Intent intent = new Intent(getBaseContext(),
                EditTimeRangeActivity.class);
        if (this.timeRangeJson != null) {
            intent.putExtra("timeRangeListJsonString", this.timeRangeJson);
        }
        startActivityForResult(intent, 120);
    }

    /**
     * Opens the public Dingding robot setup documentation, and shows a toast when no browser can
     * open it.
     */
    public void onHelpHowDingdingWorks(View v) {
        Uri uri = Uri.parse("https://open.dingtalk.com/document/robots/custom-robot-access");

        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(launchBrowser);
        } catch (Exception e) {
            Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the in-app help screen with the email help text.
     */
    public void onHelpHowEmailWorks(View v) {
        String title = getString(R.string.help_title_email);
        Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        intent.putExtra("helpTitle", title);
        intent.putExtra("helpContentResId", R.string.help_content_email);
        startActivity(intent);
    }

    /**
     * Opens the public Feishu documentation, with the same toast fallback.
     */
    public void onHelpHowFeishuWorks(View v) {
        Uri uri = Uri.parse("https://open.feishu.cn/document/ukTMukTMukTM/ucTM5YjL3ETO24yNxkjN");

        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(launchBrowser);
        } catch (Exception e) {
            Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Telegram help adds "hasImage" so that the help screen shows an image as well.
     */
    public void onHelpHowTelegramWorks(View v) {
        String title = getString(R.string.help_title_telegram);
        Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        intent.putExtra("helpTitle", title);
        intent.putExtra("helpContentResId", R.string.help_content_telegram);
        intent.putExtra("hasImage", "yes");
        startActivity(intent);
    }

    public void onHelpHowWebWorks(View v) {
        String title = getString(R.string.help_title_web);
        Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        intent.putExtra("helpTitle", title);
        intent.putExtra("helpContentResId", R.string.help_content_howwebworks);
        startActivity(intent);
    }

    /**
     * Opens the Wx help page, using the English one on channel B.
     */
    public void onHelpHowWxWorks(View v) {
        Uri uri = Uri.parse("http://www.vendor.example?t=help_wx");
        if (SmsAppHelper.hasChannelPrefixB(this)) {
            uri = Uri.parse("https://www.vendor.example/en/?t=help_wx");
        }
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(launchBrowser);
        } catch (Exception e) {
            Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    public void onManageEmail(View v) {
        Intent intent = new Intent(this, EditEmailActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the receiver help page for net forwarding, using the English one on channel B.
     */
    public void onManageFwdByNet(View v) {
        Uri uri = Uri.parse("http://www.vendor.example/recv/help_recv.html");
        if (SmsAppHelper.hasChannelPrefixB(this)) {
            uri = Uri.parse("http://www.vendor.example/en/recv/help_recv.html");
        }
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(launchBrowser);
        } catch (Exception e) {
            Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    public void onManageWx(View v) {
        Intent intent = new Intent(this, EditFwdWxActivity.class);
        startActivity(intent);
    }

    /**
     * saveClicked is set before validation, so after a failed save pressing back leaves without
     * the save prompt. The screen closes only when validateAndSaveRule returns true.
     */
    public void onSaveRule(View v) {
        saveClicked = true;
        if (validateAndSaveRule()) {
            finish();
        }
    }

    /**
     * A custom web URL can only be edited while web forwarding is active. Otherwise the same
     * download prompt as for the gated targets is shown.
     */
    public void onSetCustomWebUrl(View v) {
        if (WebForwarder.isForwardingActive(this)) {
            Intent intent = new Intent(getBaseContext(), EditWebActivity.class);
            startActivity(intent);
        } else {
            EntQrDialogHelper.confirmDownload(this, R.string.need_ent);
        }
    }

    public void onSetEmailTemplate(View v) {
        Intent intent = new Intent(getBaseContext(),
                EditEmailFwdTemplateActivity.class);
        startActivity(intent);
    }

    public void onSetupEmail(View v) {
        Intent intent = new Intent(this, EditEmailActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
