/*
 * Lets the user enter a sender number and message text, and after confirmation injects one or more
 * test messages through TestMessageFactory. The number may end in a "#N" repeat count, which
 * parseRepeatSuffix splits off. Each injected copy gets a "_i" index suffix, and a test_ok toast
 * is shown per copy.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.TestMessageFactory;

public class EditTestRuleActivity extends BaseSubActivity {
    EditText numberInput;
    EditText contentInput;

    private void initViews() {
        numberInput = (EditText) findViewById(R.id.etTestFromNumber);
        contentInput = (EditText) findViewById(R.id.etTestFromContent);
    }

    private boolean isInputValid() {
        String number = numberInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();

        // Both fields must be non-blank after trimming.
        return !TextUtils.isBlank(number) && !TextUtils.isBlank(content);
    }

    // a number like "...3606...#N" asks for the test message to be sent N times
    private Object[] parseRepeatSuffix(String numberInput) {
        // The count defaults to 1. The suffix is read only when the input contains both "3606" and
        // "#". For "13606#3", the count is 3 and the number is "13606". If the text after "#" is
        // not an integer, parseInt throws before the number is cut, so the count stays 1 and the
        // number keeps its suffix.
        int repeat = 1;

        if (numberInput.contains("3606") && numberInput.contains("#")) {
            try {
                repeat = Integer.parseInt(numberInput.substring(numberInput.indexOf("#") + 1));
                numberInput = numberInput.substring(0, numberInput.indexOf("#"));
            } catch (Exception ignore) {
            }
        }
        // Returns a pair of repeat count at index 0 and number at index 1. Callers read them back
        // through String.valueOf.
        return new Object[]{repeat, numberInput};
    }

    @Override
    protected String[] getRequiredPermissions() {
        return SmsAppHelper.getRequiredPermissions(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_test_rule);
        super.onCreate(savedInstanceState);

        initViews();

        setTitle(getString(R.string.navTest));

    }

    @Override
    protected boolean isDefaultFeatureEnabled() {
        return false;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public void onDoTest(View v) {

        if (!isInputValid()) {
            Toast.makeText(getApplicationContext(), R.string.bad_test_params,
                    Toast.LENGTH_LONG).show();
            return;
        }

        final String numberInput = this.numberInput.getText().toString().trim();
        final String content = this.contentInput.getText().toString().trim();

        final App app = (App) getApplication();

        ChoiceDialog.showConfirmDialogByResId(EditTestRuleActivity.this,
                R.string.confirm_title, R.string.confirm_test_rule,
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int result) {
                        // Result 0 is the confirming choice. Anything else does nothing.
                        if (result == 0) {
                            final String realContent = getString(R.string.testsms_body)
                                    + content;
                            Object[] objects = parseRepeatSuffix(numberInput);
                            String realNumber = String.valueOf(objects[1]);
                            String testPrefix = "12345678900";
                            String testContent = realContent;
                            // A number equal to this fixed value gets the raw content. Any other
                            // number gets the content prefixed with the testsms_body string.
                            if (TextUtils.isNotBlank(realNumber) &&
                                    realNumber
                                            .equalsIgnoreCase(testPrefix)) {
                                testContent = content;
                            }

                            // The count is parsed again on each pass. A count of 0 or less injects
                            // nothing. With count 2 and content "hi", the bodies are "hi_0" and
                            // "hi_1".
                            for (int i = 0; i < Integer.parseInt(String.valueOf(objects[0])); i++) {
                                TestMessageFactory.createSoChangedMessage(EditTestRuleActivity.this,
                                        realNumber,
                                        testContent + "_" + i,
                                        app);
                                Toast.makeText(
                                        getApplicationContext(),
                                        R.string.test_ok, Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                });
    }
}
