package com.syvotec.wozhuan3.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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
        setContentView(buildContent());
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.titleEdit));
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

    private View buildContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        root.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout inputRow = new LinearLayout(this);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);
        inputRow.setPadding(pad, pad, pad, 0);
        fromInput = new EditText(this);
        fromInput.setSingleLine(true);
        inputRow.addView(fromInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView arrow = new TextView(this);
        arrow.setText("\u2192");
        arrow.setPadding(pad, 0, pad, 0);
        inputRow.addView(arrow);
        toInput = new EditText(this);
        toInput.setSingleLine(true);
        inputRow.addView(toInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button addButton = new Button(this);
        addButton.setText("+");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInsert();
            }
        });
        inputRow.addView(addButton);
        root.addView(inputRow);

        ScrollView scroll = new ScrollView(this);
        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(dp(16), 0, dp(8), 0);
        scroll.addView(listLayout);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button saveButton = new Button(this);
        saveButton.setText(android.R.string.ok);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        root.addView(saveButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * The text to replace must not be empty; the replacement may be (the text is then removed).
     */
    private void onInsert() {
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
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView text = new TextView(this);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setText(rule.getFrom() + " \u2192 " + (rule.getTo() == null ? "" : rule.getTo()));
            row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            Button deleteButton = new Button(this);
            deleteButton.setText(R.string.settings_contextmenu_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(rule);
                }
            });
            row.addView(deleteButton);
            listLayout.addView(row);
        }
    }

    private void onSave() {
        Intent data = new Intent();
        data.putExtra("replaceRuleListJsonString", gson.toJson(rules));
        setResult(RESULT_OK, data);
        finish();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
