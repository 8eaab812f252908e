package com.syvotec.wozhuan3.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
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
        setContentView(buildContent());
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.titleEdit));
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
        int pad = dp(8);
        inputRow.setPadding(pad, pad, pad, 0);
        numberInput = new EditText(this);
        numberInput.setSingleLine(true);
        numberInput.setInputType(checkNumberFormat && !supportWildcard ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        numberInput.setHint(R.string.enter_valid_number);
        inputRow.addView(numberInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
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

        emptyView = new TextView(this);
        emptyView.setText(R.string.no_number_to_insert);
        emptyView.setPadding(dp(16), dp(16), dp(16), dp(16));
        root.addView(emptyView);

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
                saveNumbers(new ArrayList<String>(numbers));
            }
        });
        root.addView(saveButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Adds what was typed; several numbers may be typed at once, separated by spaces or commas.
     */
    private void onInsert() {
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
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView numberView = new TextView(this);
            numberView.setText(number);
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.addView(numberView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            Button deleteButton = new Button(this);
            deleteButton.setText(R.string.settings_contextmenu_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(number);
                }
            });
            row.addView(deleteButton);
            listLayout.addView(row);
        }
        emptyView.setVisibility(numbers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
