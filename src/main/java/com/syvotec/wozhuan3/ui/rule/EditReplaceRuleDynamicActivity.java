/*
 * Edits one dynamic replace rule: a pattern that must contain the "(dynamic_content)" marker
 * exactly once, and a target text. Values from the launching intent fill the inputs, and each
 * button handler first copies the trimmed inputs into fields with readInputs, then checks them
 * with validateInput. onTest also matches sample content through TemplateMatcher and shows the
 * replaced text. onSave returns the new pair, plus the original pair when one was passed in, as
 * the activity result.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.ui.misc.EditHelpActivity;
import com.syvotec.wozhuan3.utils.TemplateMatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditReplaceRuleDynamicActivity extends BaseSubActivity {
    /**
     * Original pattern and target from the launching intent; both stay null when the screen was
     * opened to create a rule.
     */
    private String oldReplaceFrom;
    private String oldReplaceTo;

    private static Gson gson = new Gson();

    private EditText patternInput;
    private EditText targetInput;
    private EditText testContentInput;
    private TextView resultView;

    private String pattern;
    private String target;
    private String testContent;

    /**
     * Blank pattern or target, or blank test content when needTestContent is set, fails without
     * its own toast; callers then show input_not_valid. The marker must occur exactly once and not
     * be the whole pattern. For example "Code: (dynamic_content)" passes, "abc" fails because
     * indexOf returns -1, and "(dynamic_content)x(dynamic_content)" fails because lastIndexOf
     * differs from indexOf. The marker failures show a specific toast and then the caller's
     * generic one.
     */
    private boolean validateInput(boolean needTestContent) {
        if (StringUtils.isBlank(pattern) || StringUtils.isBlank(target)) {
            return false;
        }
        if (needTestContent && StringUtils.isBlank(testContent)) {
            return false;
        }

        int ixDynamicContent = pattern.indexOf("(dynamic_content)");
        if (ixDynamicContent == -1 || pattern.lastIndexOf("(dynamic_content)") != ixDynamicContent) {
            Toast.makeText(EditReplaceRuleDynamicActivity.this, R.string.invalid_dynamic_pattern, Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        if (pattern.equals("(dynamic_content)")) {
            Toast.makeText(EditReplaceRuleDynamicActivity.this, R.string.invalid_dynamic_pattern2, Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        return true;
    }

    private void readInputs() {
        // Values are trimmed, so whitespace-only input counts as blank in validateInput.
        pattern = patternInput.getText().toString().trim();
        target = targetInput.getText().toString().trim();
        testContent = testContentInput.getText().toString().trim();
    }

    private void runTestReplace() {
        // Cleared first so that a failed parse or match leaves no earlier result on screen.
        resultView.setText("");
        // TemplateMatcher turns the pattern into a regex around the marker; a blank result means
        // the pattern could not be parsed.
        String regex = TemplateMatcher.buildMatchPattern("(dynamic_content)", pattern);
        if (StringUtils.isBlank(regex)) {
            Toast.makeText(EditReplaceRuleDynamicActivity.this, R.string.invalid_dynamic_pattern_parsefailed,
                    Toast.LENGTH_LONG).show();
            return;
        }

        Matcher m = Pattern.compile(regex).matcher(testContent);
        // matches() requires the whole test content to fit the pattern, not just a substring of
        // it.
        if (!m.matches()) {
            Toast.makeText(EditReplaceRuleDynamicActivity.this, R.string.invalid_dynamic_pattern_matchfailed,
                    Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(EditReplaceRuleDynamicActivity.this, R.string.dynamic_pattern_matchok, Toast.LENGTH_SHORT)
                .show();

        // The matcher that already matched is passed on, so the text captured for the marker can
        // be used in building the replacement from target.
        String replaceValue = TemplateMatcher.replaceDynamicContent(m, testContent, target);
        if (StringUtils.isNotBlank(replaceValue)) {
            resultView.setText(replaceValue);
        } else {
            resultView.setText(getString(R.string.replace_failed));
        }
    }

    private void initData() {

        findViews();

        loadIntentExtras();
    }

    private void loadIntentExtras() {
        // Without extras the screen is in create mode, and the old values stay null.
        if (getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().size() <= 0) {
            return;
        }

        String replaceFrom = getIntent().getStringExtra("replaceFrom");
        String replaceTo = getIntent().getStringExtra("replaceTo");
        this.oldReplaceFrom = replaceFrom;
        this.oldReplaceTo = replaceTo;

        patternInput.setText(replaceFrom);
        targetInput.setText(replaceTo);
    }

    private void findViews() {
        patternInput = findViewById(R.id.etReplacePattern);
        targetInput = findViewById(R.id.etReplaceTarget);
        testContentInput = findViewById(R.id.etTestReplaceDynamicContent);
        resultView = findViewById(R.id.tvTestResult);
    }

    /**
     * Puts the marker at the cursor, or over the selected text, in the pattern input.
     */
    public void onClickInputDynamicKey(View v) {
        // Selection indexes can be -1 when there is no selection, so they are clamped to 0.
        int start = Math.max(patternInput.getSelectionStart(), 0);
        int end = Math.max(patternInput.getSelectionEnd(), 0);

        // Ordering start and end with min and max covers selections made backwards. When start
        // equals end, this is a plain insert.
        patternInput.getText()
                .replace(Math.min(start, end), Math.max(start, end),
                        "(dynamic_content)", 0,
                        "(dynamic_content)".length());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_edit_rule_replace_rules_dynamic);
        // The layout is set before super.onCreate, so its views already exist while the base
        // class's onCreate runs.
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_edit_rule_replace_rule_dynamic));


        initData();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public void onSave(View v) {
        readInputs();
        // Saving does not need test content, only a valid pattern and target.
        if (!validateInput(false)) {
            Toast.makeText(this, R.string.input_not_valid, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("replaceFrom", pattern);
        intent.putExtra("replaceTo", target);
        // The old pair is added only when both values arrived in the intent. The list screen uses
        // it to remove the rule being replaced.
        if (oldReplaceFrom != null && oldReplaceTo != null) {
            intent.putExtra("oldReplaceFrom", oldReplaceFrom);
            intent.putExtra("oldReplaceTo", oldReplaceTo);
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onShowHelp(View v) {
        String helpTitle = getString(R.string.help_title_dynamicreplace);
        Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        intent.putExtra("helpTitle", helpTitle);
        intent.putExtra("helpContentResId", R.string.help_content_dynamicreplace);
        startActivity(intent);
    }

    public void onTest(View v) {
        readInputs();
        // Testing needs test content as well, unlike saving.
        if (!validateInput(true)) {
            Toast.makeText(this, R.string.input_not_valid, Toast.LENGTH_LONG).show();
            return;
        }

        runTestReplace();
    }
}
