package com.syvotec.wozhuan3.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.domain.ReplaceRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a rule's static replacements (each "from" text of the forwarded message becomes "to").
 * Takes and returns "replaceRuleListJsonString", a JSON array of ReplaceRule; an empty list comes
 * back as "[]".
 */
public class EditReplaceRuleActivity extends BaseSubActivity {

    private static Gson gson = new Gson();

    private final List<ReplaceRule> rules = new ArrayList<ReplaceRule>();
    private EditText fromInput;
    private EditText toInput;
    private LinearLayout listLayout;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_rule_replace_rules);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.titleEdit));
        fromInput = findViewById(R.id.etReplaceFrom);
        toInput = findViewById(R.id.etReplaceTo);
        listLayout = findViewById(R.id.llReplaceRuleList);
        loadRules(getIntent() != null ? getIntent().getStringExtra("replaceRuleListJsonString") : null);
        refreshList();
    }

    private void loadRules(String json) {
        if (json == null || json.trim().length() == 0) {
            return;
        }
        try {
            ReplaceRule[] loaded = gson.fromJson(json, ReplaceRule[].class);
            if (loaded != null) {
                for (ReplaceRule r : loaded) {
                    if (r != null && r.getFrom() != null && r.getFrom().length() > 0 && !rules.contains(r)) {
                        rules.add(r);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.replace_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The text to replace must not be empty; the replacement may be (the text is then removed).
     */
    public void onInsert(View v) {
        String from = fromInput.getText().toString();
        if (from.trim().length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.input_not_valid, Toast.LENGTH_LONG).show();
            return;
        }
        ReplaceRule rule = new ReplaceRule();
        rule.setFrom(from);
        rule.setTo(toInput.getText().toString());
        if (!rules.contains(rule)) {
            rules.add(rule);
        }
        fromInput.setText("");
        toInput.setText("");
        refreshList();
    }

    private void confirmDelete(final ReplaceRule rule) {
        ChoiceDialog.show(this, R.string.confirm_title, R.string.confirm_delete_replace_rule,
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        if (which == 0) {
                            rules.remove(rule);
                            refreshList();
                        }
                    }
                });
    }

    private void refreshList() {
        listLayout.removeAllViews();
        for (final ReplaceRule rule : rules) {
            View row = getLayoutInflater().inflate(R.layout.replace_rule_list_item, listLayout, false);
            ((TextView) row.findViewById(R.id.tvReplaceRule)).setText(rule.getFrom() + " \u2192 " + (rule.getTo() == null ? "" : rule.getTo()));
            row.findViewById(R.id.btnDeleteReplaceRule).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(rule);
                }
            });
            listLayout.addView(row);
        }
    }

    public void onSave(View v) {
        Intent data = new Intent();
        data.putExtra("replaceRuleListJsonString", gson.toJson(rules));
        setResult(RESULT_OK, data);
        finish();
    }
}
