package com.syvotec.wozhuan3.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a list of numbers for the rule editor. Extras: "numberList" (ArrayList of String),
 * "checkNumberFormat" ("false" accepts any text, e.g. sender names; the default checks phone
 * number format) and "supportWildcard" ("true" allows a trailing '*', e.g. 10086*). Save returns
 * RESULT_OK with "numbers" (ArrayList of String).
 */
public class EditNumbersActivity extends BaseSubActivity {

    protected final List<String> numbers = new ArrayList<String>();
    protected boolean checkNumberFormat = true;
    protected boolean supportWildcard = false;

    private EditText numberInput;
    private LinearLayout listLayout;
    private TextView emptyView;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        configure(getIntent());
        setContentView(R.layout.activity_edit_numbers);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.titleEdit));
        numberInput = findViewById(R.id.etInputNewNumber);
        numberInput.setInputType(checkNumberFormat && !supportWildcard ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        listLayout = findViewById(R.id.llNumberList);
        emptyView = findViewById(R.id.tvAutoEmptyNumberList);
        List<String> loaded = loadNumbers();
        if (loaded != null) {
            for (String n : loaded) {
                if (n != null && n.trim().length() > 0 && !numbers.contains(n.trim())) {
                    numbers.add(n.trim());
                }
            }
        }
        refreshList();
    }

    /** Reads the format options; runs before the views are built. */
    protected void configure(Intent intent) {
        if (intent == null) {
            return;
        }
        String check = intent.getStringExtra("checkNumberFormat");
        if (check != null) {
            checkNumberFormat = Boolean.parseBoolean(check);
        }
        supportWildcard = Boolean.parseBoolean(intent.getStringExtra("supportWildcard"));
    }

    /** The numbers the screen starts with. */
    protected List<String> loadNumbers() {
        return getIntent() != null ? getIntent().getStringArrayListExtra("numberList") : null;
    }

    /** Called by save with the edited list; returns the result to the caller. */
    protected void saveNumbers(ArrayList<String> result) {
        Intent data = new Intent();
        data.putStringArrayListExtra("numbers", result);
        setResult(RESULT_OK, data);
        finish();
    }

    protected boolean isValidNumber(String number) {
        if (number.indexOf(' ') >= 0) {
            return false;
        }
        if (!checkNumberFormat) {
            return true;
        }
        String n = number;
        if (supportWildcard && n.endsWith("*")) {
            n = n.substring(0, n.length() - 1);
            if (n.length() == 0) {
                return false;
            }
        }
        return PhoneNumberUtils.isGlobalPhoneNumber(n.replace("-", ""));
    }

    /**
     * Adds what was typed; several numbers may be typed at once, separated by spaces or commas.
     */
    public void onInsert(View v) {
        String text = numberInput.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.no_number_to_insert, Toast.LENGTH_LONG).show();
            return;
        }
        List<String> typed = new ArrayList<String>();
        for (String n : text.split("[\\s,;]+")) {
            if (n.length() == 0) {
                continue;
            }
            if (!isValidNumber(n)) {
                Toast.makeText(getApplicationContext(), getString(R.string.invalid_number) + ":" + n, Toast.LENGTH_LONG).show();
                return;
            }
            typed.add(n);
        }
        for (String n : typed) {
            if (!numbers.contains(n)) {
                numbers.add(n);
            }
        }
        numberInput.setText("");
        refreshList();
    }

    public void onSave(View v) {
        saveNumbers(new ArrayList<String>(numbers));
    }

    private void confirmDelete(final String number) {
        ChoiceDialog.showConfirmMessage(this, null,
                getString(R.string.confirm_delete_number) + ":" + number,
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        if (which == 0) {
                            numbers.remove(number);
                            refreshList();
                        }
                    }
                });
    }

    protected void refreshList() {
        listLayout.removeAllViews();
        for (final String number : numbers) {
            View row = getLayoutInflater().inflate(R.layout.number_list_item, listLayout, false);
            ((TextView) row.findViewById(R.id.tvNumber)).setText(number);
            row.findViewById(R.id.btnDeleteNumber).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(number);
                }
            });
            listLayout.addView(row);
        }
        emptyView.setVisibility(numbers.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
