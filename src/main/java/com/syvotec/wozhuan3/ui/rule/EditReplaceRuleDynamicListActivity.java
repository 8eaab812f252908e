/*
 * Manages a list of dynamic replace rules. The list arrives as a JSON extra, and on save it goes
 * back as a JSON activity result. The list is held in DynamicRuleAdapter, whose rows offer delete
 * and edit. Adding and editing both open EditReplaceRuleDynamicActivity with request codes 124 and
 * 125, and onActivityResult puts the returned rule into the adapter. An edit removes the old rule
 * and inserts the new one.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.domain.ReplaceDynamicRule;
import com.syvotec.wozhuan3.utils.JsonConverters;

import java.util.ArrayList;
import java.util.List;

public class EditReplaceRuleDynamicListActivity extends BaseSubActivity {

    private DynamicRuleAdapter ruleAdapter;

    private ListView ruleListView;
    private TextView emptyView;

    /**
     * Choice 0 is the confirming answer. The edit screen opens with the rule's pattern and target
     * and request code 125, so the result is handled as a replacement.
     */
    private void showEditDialog(final ReplaceDynamicRule rule) {
        ChoiceDialog.showConfirmDialog(EditReplaceRuleDynamicListActivity.this, null,
                getString(R.string.confirm_edit_replace_rule),
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int itemId) {
                        if (itemId == 0) {
                            Intent intent = new Intent(getBaseContext(), EditReplaceRuleDynamicActivity.class);
                            intent.putExtra("replaceFrom", rule.getFromPattern());
                            intent.putExtra("replaceTo", rule.getTo());
                            startActivityForResult(intent, 125);
                        }
                    }
                });
    }

    private void initData() {

        initExtra();

        loadRulesFromIntent();
    }

    private void loadRulesFromIntent() {
        // Without extras the list starts empty.
        if (getIntent() == null || getIntent().getExtras() == null
                || getIntent().getExtras().size() <= 0) {
            return;
        }
        String ruleJsonString = getIntent().getStringExtra("replaceRuleDynamicJsonString");
        List<ReplaceDynamicRule> rules = JsonConverters.replaceDynamicRulesFromJson(
                ruleJsonString);
        // A null result from the JSON conversion leaves the list as it is.
        if (rules != null) {
            ruleAdapter.replaceRules(rules);
        }
    }

    private void confirmDelete(final ReplaceDynamicRule rule) {
        ChoiceDialog.showConfirmDialog(EditReplaceRuleDynamicListActivity.this, null,
                getString(R.string.confirm_delete_replace_rule),
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int selected) {
                        // Removal goes through List.remove, so it deletes the first element equal
                        // to this rule.
                        if (selected == 0) {
                            ruleAdapter.removeRule(rule);
                            Toast.makeText(getBaseContext(), R.string.deleteOk, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int reqcode, int resultcode, Intent intent) {
        // A missing result intent, such as when the edit screen is left without saving, is
        // ignored. Otherwise the request code decides the action.
        if (intent == null) {
            return;
        }
        if (reqcode == 124) {
            String replaceFrom = intent.getStringExtra("replaceFrom");
            String replaceTo = intent.getStringExtra("replaceTo");

            ReplaceDynamicRule rule = new ReplaceDynamicRule();
            rule.setFromPattern(replaceFrom);
            rule.setTo(replaceTo);
            ruleAdapter.addRule(rule);
        } else if (reqcode == 125) {
            String oldReplaceFrom = intent.getStringExtra("oldReplaceFrom");
            String oldReplaceTo = intent.getStringExtra("oldReplaceTo");

            ReplaceDynamicRule oldRule = new ReplaceDynamicRule();
            oldRule.setFromPattern(oldReplaceFrom);
            oldRule.setTo(oldReplaceTo);
            ruleAdapter.removeRule(oldRule);

            String newFrom = intent.getStringExtra("replaceFrom");
            String newTo = intent.getStringExtra("replaceTo");
            ReplaceDynamicRule rule = new ReplaceDynamicRule();
            rule.setFromPattern(newFrom);
            rule.setTo(newTo);
            ruleAdapter.addRule(rule);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_rule_replace_rules_dynamic_list);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_edit_rule_replace_rule_dynamic));

        ruleListView = findViewById(R.id.lvRuleReplaceRules);
        emptyView = findViewById(R.id.tvAutoEmptyRuleReplaceRules);

        // The adapter is created before initData, because loadRulesFromIntent fills it.
        ruleAdapter = new DynamicRuleAdapter();
        ruleListView.setAdapter(ruleAdapter);
        // The empty view is shown by the ListView whenever getCount returns 0.
        ruleListView.setEmptyView(emptyView);

        initData();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public void onInsertReplaceRule(View v) {
        Intent intent = new Intent(getBaseContext(), EditReplaceRuleDynamicActivity.class);
        startActivityForResult(intent, 124);
    }

    public void onSaveRuleReplaceRule(View v) {
        ArrayList<ReplaceDynamicRule> rules = ruleAdapter.getRules();
        // The adapter list is never reassigned from its initial ArrayList, so this branch always
        // runs and the activity finishes with RESULT_OK.
        if (rules != null) {
            Intent intent = new Intent();
            String jsonValue = JsonConverters.replaceDynamicRulesToJson(rules);
            intent.putExtra("replaceRuleDynamicJsonString", jsonValue);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void initExtra() {

    }

    /**
     * Holds the rules in display order, with the newest first. Each mutator calls
     * notifyDataSetChanged so the ListView redraws.
     */
    private class DynamicRuleAdapter extends BaseAdapter {
        private List<ReplaceDynamicRule> rules = new ArrayList<ReplaceDynamicRule>();

        public void addRule(ReplaceDynamicRule rule) {
            // Duplicates, as judged by ReplaceDynamicRule equality, are skipped. New rules go to
            // index 0, so they show at the top.
            if (rules.indexOf(rule) == -1) {
                rules.add(0, rule);
            }
            notifyDataSetChanged();
        }

        public void addRules(List<ReplaceDynamicRule> rs) {
            if (rs == null || rs.size() <= 0) {
                return;
            }
            // Each rule is inserted at index 0, which reverses the input order: adding [A, B] to
            // an empty list gives [B, A].
            for (ReplaceDynamicRule r : rs) {
                if (rules.indexOf(r) == -1) {
                    rules.add(0, r);
                }
            }
            notifyDataSetChanged();
        }

        public void removeRule(ReplaceDynamicRule rule) {
            rules.remove(rule);
            notifyDataSetChanged();
        }

        public ArrayList<ReplaceDynamicRule> getRules() {
            // The cast holds because the field is created as an ArrayList. The caller receives the
            // live list, not a copy.
            return (ArrayList<ReplaceDynamicRule>) rules;
        }


        /**
         * Merges the given rules into the current list through addRules, skipping those already
         * present. An empty or null list changes nothing.
         */
        public void replaceRules(List<ReplaceDynamicRule> rs) {
            if (rs == null || rs.size() <= 0) {
                return;
            }
            addRules(rs);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rules == null ? 0 : rules.size();
        }

        @Override
        public Object getItem(int i) {
            return rules == null ? null : rules.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated on every call, and the recycled view passed in is not reused.
            LayoutInflater ll = ((LayoutInflater) viewGroup.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = ll.inflate(R.layout.replace_rule_dynamic_list_item, null);
            final ReplaceDynamicRule rule = (ReplaceDynamicRule) getItem(i);
            if (rule != null) {
                TextView txtRuleReplaceRule = view.findViewById(R.id.tvReplaceRuleDynamic);
                TextView btnDeleteRuleReplaceRule = view.findViewById(R.id.btnDeleteReplaceRuleDynamic);
                TextView btnEditRuleReplaceRules = view.findViewById(R.id.btnEditReplaceRuleDynamic);

                if (txtRuleReplaceRule != null) {
                    // The displayed text comes from the static ReplaceDynamicRule.toString with a
                    // context, not from the rule's own toString.
                    txtRuleReplaceRule
                            .setText(ReplaceDynamicRule.toString(getBaseContext(), rule));
                }

                if (btnDeleteRuleReplaceRule != null) {
                    btnDeleteRuleReplaceRule.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDelete(rule);
                        }
                    });
                }

                if (btnEditRuleReplaceRules != null) {
                    btnEditRuleReplaceRules.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showEditDialog(rule);
                        }
                    });
                }
            }

            return view;
        }
    }
}
