/*
 * Shows the user's stored forwarding rules as list rows and lets the user edit, delete, disable or
 * re-enable them. The rule list is loaded from RuleManager when the adapter is built and again in
 * reloadRules. getView turns each rule into a comma-joined summary in its row and wires the row's
 * click, long-click, manage and delete controls back to the owning RulesActivity. The manage
 * button and a long click open a dialog menu whose choice is routed by position. removeRule and
 * toggleRule change the shared in-memory list, refresh the rows and then write the whole list back
 * through RuleManager.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.domain.TimeRange;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.AppLog;
import com.syvotec.wozhuan3.domain.CustomTemplateRule;
import com.syvotec.wozhuan3.domain.ReplaceDynamicRule;
import com.syvotec.wozhuan3.domain.ReplaceRule;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.domain.SimcardInfo;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.SmsForwarder;
import com.syvotec.wozhuan3.dialog.ThemedDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RuleListAdapter extends BaseAdapter {
    /**
     * Assigned by initContextMenu on each menu opening; it holds the dialog's list view that
     * receives the item-click listener.
     */
    ListView listView;
    ArrayAdapter<String> contextMenuAdapter;
    Dialog contextMenuDialog;
    /**
     * Host screen used for strings, inflating rows, editing and confirmation dialogs; setActivity
     * can swap it later, and the constructor and reloadRules read rules through its base context.
     */
    private RulesActivity activity;
    private LayoutInflater inflater = null;
    /**
     * Shared list that rows render, removeRule and toggleRule mutate, and saveRules persists as a
     * whole; getCount and getRule treat null as empty.
     */
    private List<Rule> rules = null;
    /**
     * Menu labels in a fixed order: edit, delete, disable, cancel. handleContextMenuAction maps
     * positions 0 to 2 onto these, so reordering here changes which action a tap runs.
     */
    private ArrayList<String> menuItems;
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public RuleListAdapter(RulesActivity _activity) {
        this.activity = _activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (menuItems == null) {
            menuItems = new ArrayList<String>();
            menuItems.add(activity
                    .getString(R.string.settings_contextmenu_edit));
            menuItems.add(activity
                    .getString(R.string.settings_contextmenu_delete));
            menuItems.add(activity
                    .getString(R.string.settings_contextmenu_disable));
            menuItems.add(activity
                    .getString(R.string.settings_contextmenu_cancel));

        }

        // Loads the saved rules once at construction; later changes made outside this adapter are
        // only seen after reloadRules.
        rules = RuleManager.getUserRules(this.activity.getBaseContext());
    }

    // Joins space-separated keywords with the localized AND/OR word
    private String formatKeywords(Context context, String keywords, int matchType) {
        // Input is returned unchanged when it is null, blank or a single word with no space after
        // trimming, so no connective word is ever added around one keyword.
        if (keywords == null || keywords.trim().length() == 0 || keywords.trim().indexOf(" ") == -1) {
            return keywords;
        }
        String matchTypeString = context.getString(R.string.CONTENT_MATCH_TYPE_OR);
        // Only match type 1 selects the AND word; every other value, including 0 and unknown
        // codes, falls back to OR.
        if (matchType == 1) {
            matchTypeString = context.getString(R.string.CONTENT_MATCH_TYPE_AND);
        }
        // Example: "red blue" with type 1 becomes "red " + AND word + " blue"; each joiner is
        // placed between tokens, never after the last one.
        String[] s1 = keywords.split(" ");
        StringBuffer s = new StringBuffer();
        int len = 0, i;
        if (s1 != null) {
            len = s1.length;
            for (i = 0; i < len; i++) {
                s.append(s1[i]);
                if (i < len - 1) {
                    s.append(" " + matchTypeString + " ");
                }
            }
        }
        return s.toString();
    }

    /**
     * Builds a fresh themed dialog and an empty string adapter every time a menu opens, so no
     * earlier click listener or item list carries over.
     */
    private void initContextMenu() {
        contextMenuDialog = new ThemedDialog(activity);
        contextMenuDialog.setContentView(R.layout.rule_context_dialog);

        listView = (ListView) contextMenuDialog
                .findViewById(R.id.lvRuleContextMenu);
        contextMenuAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, android.R.id.text1);
        listView.setAdapter(contextMenuAdapter);

        contextMenuDialog.setCancelable(true);
        contextMenuDialog.setTitle(R.string.rule_contextmenu_header);
    }

    private void handleContextMenuAction(Rule rule, int position) {
        if (rule == null) {
            return;
        }
        // Position 1 asks for confirmation with code 1 (delete) and position 2 with code 2
        // (disable); position 3, cancel, hits default and does nothing, after which the caller
        // just dismisses the dialog.
        switch (position) {
            case 0:
                activity.editRule(rule);
                break;
            case 1:
                activity.showConfirmDialog(1, rule);
                break;
            case 2:
                activity.showConfirmDialog(2, rule);
                break;
            default:
                break;
        }
    }

    /**
     * Persists the entire current list, so callers must finish changing rules before calling it.
     */
    private void saveRules() {
        RuleManager.saveUserRules(activity.getBaseContext(), rules);
    }

    private void showContextMenu(final Rule rule) {
        initContextMenu();
        contextMenuAdapter.clear();
        // With a null rule the menu is shown empty, and handleContextMenuAction ignores any tap
        // because it returns early on null.
        if (rule != null) {
            for (String s : menuItems) {
                contextMenuAdapter.add(s);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The rule is captured from the row that opened this menu; the action runs before
                // the dialog closes, so a confirmation dialog opened by it appears while this one
                // is being dismissed.
                handleContextMenuAction(rule, i);
                contextMenuDialog.dismiss();
            }
        });
        // A failure to display the dialog is caught and reported with a short error toast instead
        // of propagating to the click handler.
        try {
            contextMenuDialog.show();
        } catch (Exception e) {
            Toast.makeText(activity, R.string.alert_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes by object equality, refreshes the rows and then saves; the same rule instance shown
     * in a row is expected here.
     */
    public void removeRule(Rule rule) {
        rules.remove(rule);
        notifyDataSetChanged();
        saveRules();
    }

    public void toggleRule(Rule rule) {
        // Flips the enabled flag in place on the shared list entry, so the refreshed rows and the
        // saved data both reflect the new state.
        rule.setEnable(!rule.isEnable());
        notifyDataSetChanged();
        saveRules();

        // The history check only starts when the rule has just been turned on and its
        // check-unforwarded-history option is set; disabling never triggers it.
        if (rule.isEnable() && rule.isCheckUnFwdHistory()) {
            DebugLog.logDebug(activity, "rule " + rule.getDescription() + " enabled,start check unfwded sms for this rule.");
            SmsForwarder.checkUnForwardedSmsForRuleAsync(activity, rule);
        }
    }

    public Rule getRule(int i) {
        // Returns null only when the list was never loaded; an index outside the list makes
        // List.get throw.
        return rules == null ? null : rules.get(i);
    }

    @Override
    public int getCount() {
        return rules == null ? 0 : rules.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the rule; callers that need the Rule object use getRule
        // instead.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        View v = view;
        // Reuses a recycled row when one is passed in, so every text and listener below must be
        // set again for the current rule.
        if (v == null) {
            v = inflater.inflate(R.layout.rule_list_item2, null);
        }

        RuleDetailView rdv = (RuleDetailView) v.findViewById(R.id.rdv);
        TextView tvRuleDesc = rdv.getTvRuleDesc();
        TextView tvRuleImageText = rdv.getTvRuleImageText();
        TextView tvRuleFromTo = rdv.getTvRuleFromTo();
        TextView btnManage = rdv.getBtnManage();
        TextView btnDel = rdv.getBtnDel();

        final Rule rule = rules.get(i);
        // The summary line is built only when both the rule and the summary view exist; the
        // enabled-state icon below runs in either case.
        if (rule != null && tvRuleFromTo != null) {
            tvRuleImageText.setText(rule.getRuleTypeString(activity.getBaseContext()));
            tvRuleDesc.setText(rule.getDescription());

            String to = rule.getToWithContacts(activity.getBaseContext());
            // The rule type picks the base sentence: by-number shows match type, sender and
            // destination; type 3 shows only the destination; by-content shows the joined
            // keywords; by-number-and-content shows sender, keywords and destination.
            if (rule.getType() == ApiUrls.ruleTypeByNumber) {
                String from = rule.getFromWithContacts(activity.getBaseContext());

                String matchType = rule.getMatchTypeStr(activity);
                tvRuleFromTo.setText(
                        Html.fromHtml(String.format(activity
                                        .getString(R.string.rule_fromto_byNumber),
                                matchType, from, to)));
            } else if (rule.getType() == 3) {
                tvRuleFromTo.setText(
                        Html.fromHtml(String.format(activity
                                        .getString(R.string.rule_fromto_byAnyNumber),
                                to)));
            } else if (rule.getType() == ApiUrls.ruleTypeByContent) {
                String content = formatKeywords(activity,
                        rule.getFromContent(), rule.getFromContentMatchType());

                tvRuleFromTo.setText(
                        Html.fromHtml(String.format(activity
                                        .getString(R.string.rule_fromto_byContent),
                                content, to)));
            } else if (rule.getType() == ApiUrls.ruleTypeByNumberAndContent) {
                String matchType = rule.getMatchTypeStr(activity);

                String from = rule.getFromWithContacts(activity.getBaseContext());

                String content = formatKeywords(activity,
                        rule.getFromContent(), rule.getFromContentMatchType());
                tvRuleFromTo.setText(
                        Html.fromHtml(String.format(activity
                                        .getString(R.string.rule_fromto_byAll),
                                from, content, to)));
            }
            // Each optional setting from here on appends one comma-led fragment to the text
            // already shown, so the order of these blocks is the order the user reads them.
            if (rule.getExcludeNumbers() != null && rule.getExcludeNumbers().length() > 0) {
                tvRuleFromTo.setText(tvRuleFromTo.getText()
                        + "," + Html.fromHtml(String.format(activity
                        .getString(R.string.rule_fromto_exclude_numbers),
                        rule.getExcludeNumbers())));
            }
            if (rule.isFwdBySimCard()) {
                String simCardText = rule.getSimCard();
                tvRuleFromTo.setText(tvRuleFromTo.getText()
                        + "," + Html.fromHtml(String.format(activity
                        .getString(R.string.rule_fromto_simcard),
                        simCardText)));
            }
            if (rule.isApplySimCard()) {
                // The stored slot index is zero-based and shown one-based; for example slot "0" is
                // displayed as "1". The stored value must parse as an integer or parseInt throws.
                String slotIndex = String.valueOf(Integer.parseInt(rule.getApplySimCardSlotIndex()) + 1);
                String simCardText = slotIndex;
                // 退而求其次，如果用Slot Index，看看能否从对应的SIM卡信息中找到电话号码
                Map<Integer, SimcardInfo> simcards = App.simcards;
                // When the global SIM map has an entry for this slot with a non-empty number, the
                // number is appended in parentheses, e.g. "1(number)"; otherwise only the slot
                // number is shown.
                if (simcards != null) {
                    SimcardInfo simcard1 = simcards.get(Integer.parseInt(rule.getApplySimCardSlotIndex()));
                    if (simcard1 != null) {
                        if (TextUtils.isNotEmpty(simcard1.getmNumber())) {
                            simCardText += "(" + simcard1.getmNumber() + ")";
                        } else {
                            simCardText = "" + simCardText;
                        }
                    }

                }
                tvRuleFromTo.setText(tvRuleFromTo.getText()
                        + "," + Html.fromHtml(String.format(activity
                        .getString(R.string.rule_fromto_apply_simcard),
                        simCardText)));
            }

            if (rule.isOnlyFwdContacts()) {
                tvRuleFromTo.setText(tvRuleFromTo.getText() + ","
                        + activity.getString(R.string.rule_onlyfwdcontacts));
            }
            // Group names are joined with single spaces before being placed into the
            // contact-groups sentence.
            if (rule.isOnlyFwdContactGroups()) {
                tvRuleFromTo.setText(tvRuleFromTo.getText() + ","
                        + Html.fromHtml(String.format(activity
                        .getString(R.string.rule_onlyfwdcontactgroups),
                        ContactUtils.joinGroupNames(activity, rule.getGroups(), " "))));
            }
            // The unread time limit is inserted as plain digits into the localized unread
            // sentence.
            if (rule.isOnlyFwdUnRead()) {
                tvRuleFromTo.setText(tvRuleFromTo.getText() + ","
                        + Html.fromHtml(String.format(activity
                        .getString(R.string.rule_onlyfwdunread),
                        String.valueOf(rule.getUnReadTimeLimit()))));
            }

            if (rule.getExcludeKeywords() != null && rule.getExcludeKeywords().length() > 0) {
                tvRuleFromTo.setText(tvRuleFromTo.getText() +
                        "," + Html.fromHtml(String.format(activity
                        .getString(R.string.rule_fromto_exclude_keywords),
                        rule.getExcludeKeywords())));
            }
            // Time ranges, replace rules, dynamic replace rules and custom templates are stored as
            // strings and converted to readable text by their own toDesc helpers before being
            // appended.
            if (rule.getTimeRangeJsonString() != null && rule.getTimeRangeJsonString().length() > 0) {
                tvRuleFromTo.setText(tvRuleFromTo.getText() +
                        "," + Html.fromHtml(String.format(activity
                        .getString(R.string.rule_fromto_timerange),
                        TimeRange.toDesc(activity, rule.getTimeRangeJsonString()))
                ));
            }
            if (rule.getReplaceRuleJsonString() != null && rule.getReplaceRuleJsonString().length() > 0) {
                tvRuleFromTo.setText(tvRuleFromTo.getText() +
                        "," + Html.fromHtml(String.format(activity
                        .getString(R.string.rule_fromto_replacerule),
                        ReplaceRule.toDesc(activity, rule.getReplaceRuleJsonString()))));
            }

            if (rule.getReplaceRuleDynamicJsonString() != null && rule.getReplaceRuleDynamicJsonString().length() > 0) {
                tvRuleFromTo.setText(tvRuleFromTo.getText() +
                        "," + Html.fromHtml(String.format(activity
                        .getString(R.string.rule_fromto_replacerule_dynamic),
                        ReplaceDynamicRule.toDesc(activity, rule.getReplaceRuleDynamicJsonString()))));
            }

            // A custom template is described only when its flag is on and it has content; content
            // alone with the flag off is not shown.
            if (rule.isCustomTemplate() && rule.getCustomTemplateContent() != null && rule.getCustomTemplateContent().length() > 0) {
                tvRuleFromTo.setText(tvRuleFromTo.getText() +
                        "," + Html.fromHtml(String.format(activity
                        .getString(R.string.rule_fromto_customtemplate),
                        CustomTemplateRule.toDesc(activity, rule.getCustomTemplateContent()))));
            }

            // The forward-content settings JSON is inserted as the raw stored string rather than a
            // converted description.
            if (rule.isFwdContentSettings() && rule.getFwdContentSettingsJson() != null && rule.getFwdContentSettingsJson().length() > 0) {
                tvRuleFromTo.setText(tvRuleFromTo.getText() +
                        "," + Html.fromHtml(String.format(activity
                        .getString(R.string.rule_fromto_fwdcontentsettings),
                        rule.getFwdContentSettingsJson())));
            }

            if (rule.isCheckUnFwdHistory()) {
                tvRuleFromTo.setText(tvRuleFromTo.getText() + ","
                        + activity.getString(R.string.check_unfwd_forrule));

            }
            if (rule.isDeleteOriginSMS()) {
                tvRuleFromTo.setText(tvRuleFromTo.getText() + ","
                        + activity.getString(R.string.rule_deleteOrigin));
            }
            if (rule.isReadAfterFwd()) {
                tvRuleFromTo.setText(tvRuleFromTo.getText() +
                        "," + activity.getString(R.string.rule_readAfterFwd));
            }
            if (rule.isDisableWhenRoaming()) {
                tvRuleFromTo.setText(tvRuleFromTo.getText() +
                        "," + activity.getString(R.string.rule_disableWhenRoaming));
            }
            // Listeners are reassigned on every bind so a recycled row acts on the rule it
            // currently shows, not the rule it was first built for.
            rdv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        activity.editRule(rule);
                    } catch (Exception e) {
                        // Errors from opening the editor are logged and swallowed so a tap cannot
                        // crash the list.
                        DebugLog.logError("", e);
                    }
                }
            });

            rdv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showContextMenu(rule);
                    AppLog.log("smsout long click");
                    // Returning true consumes the long press so it does not also fire the row's
                    // normal click and open the editor.
                    return true;
                }
            });

            btnManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContextMenu(rule);
                }

            });

            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete button uses the same confirmation code 1 as the menu's delete
                    // item, so both paths share one confirmation flow.
                    activity.showConfirmDialog(1, rule);
                }
            });
        }
        // A disabled rule has its type label replaced with the disabled text and shows the pause
        // icon; the else branch always resets the icon, which also clears a pause icon left on a
        // recycled row.
        if (rule != null && !rule.isEnable()) {
            tvRuleImageText.setText(activity.getString(R.string.rule_disabled));
            rdv.setIvTitleImageResId(R.drawable.ic_pause);
        } else {
            rdv.setIvTitleImageResId(R.drawable.ic_rule);
        }
        return v;
    }

    public void setActivity(RulesActivity activity) {
        this.activity = activity;
    }

    /**
     * Re-reads the stored rules and redraws, replacing the in-memory list; any unsaved changes to
     * the old list are discarded.
     */
    public void reloadRules() {
        this.rules = RuleManager.getUserRules(this.activity.getBaseContext());
        notifyDataSetChanged();
    }

}
