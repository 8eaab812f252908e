/*
 * Edits the stored list of wx target numbers. NumberAdapter keeps the numbers in memory, and
 * adding, deleting and loading change only that list. The save button is the one place it is
 * written to SettingsStore under DB_WX_NUMBERS as JSON. Saving is refused when the list is longer
 * than the license limit. Otherwise the settings are backed up and RESULT_OK is returned. Each row
 * can also send the notify text to its number after a confirmation.
 */
package com.syvotec.wozhuan3.ui.wx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.ui.ShowImageActivity;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.EntQrDialogHelper;
import com.syvotec.wozhuan3.utils.JsonConverters;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SmsForwarder;
import com.syvotec.wozhuan3.validation.ListUtils;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class EditFwdWxTargetsActivity extends BaseSubActivity {

    private static Gson gson = new Gson();

    /**
     * The views and adapter are set once in onCreate and then used by the listeners and dialogs.
     */
    ListView listView;
    NumberAdapter numberAdapter;
    EditText numberInput;
    TextView insertButton;
    TextView saveButton;
    TextView descView;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_wx_target_numbers);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_edit_wx_numbers));

        listView = (ListView) findViewById(R.id.lvWxNumbers);
        TextView emptyWarnView = (TextView) findViewById(R.id.tvAutoEmptyWxNumbers);
        numberInput = (EditText) findViewById(R.id.etInputNewWxNumber);
        insertButton = (TextView) findViewById(R.id.btnInsertNewWxNumber);
        saveButton = (TextView) findViewById(R.id.tvSaveWxNumbers);
        descView = (TextView) findViewById(R.id.tvWxTargetDesc);

        numberAdapter = new NumberAdapter();
        listView.setAdapter(numberAdapter);
        // The ListView shows the empty-warning view whenever the adapter's count is zero.
        listView.setEmptyView(emptyWarnView);

        setupListeners();

        // Numbers are loaded after the adapter is attached, so the notifyDataSetChanged inside
        // setNumbers refreshes the visible list.
        loadSavedNumbers();
    }

    private void confirmDeleteNumber(final String number) {
        ChoiceDialog.showConfirmMessage(
                EditFwdWxTargetsActivity.this,
                null,
                "" + getString(R.string.confirm_delete_number) + ":" + number,
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        // Choice 0 is treated as confirmation; the number leaves only the
                        // in-memory list and stays stored until the list is saved.
                        if (which == 0) {
                            numberAdapter.removeNumber(number);
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.deleteOk,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void confirmNotifyWx(final String number) {
        ChoiceDialog.showConfirm(
                EditFwdWxTargetsActivity.this,
                R.string.confirm_title,
                R.string.confirm_notify_wx,
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int i) {
                        if (i == 0) {
                            // The send runs on a new thread so the UI thread is not held; its
                            // outcome is not reported back to this screen.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SmsForwarder.sendSmsAndRecord(
                                            EditFwdWxTargetsActivity.this,
                                            getString(R.string.notify_wx_content),
                                            number);
                                }
                            }).start();
                        }
                    }
                });
    }

    private void setupListeners() {
        setupButtonClickListeners();
    }

    private void setupButtonClickListeners() {
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num = numberAdapter.getCount();
                String inputted = numberInput.getText().toString();
                // Blank or whitespace-only input only shows a toast; other input is trimmed, so "
                // 123 " is added as "123".
                if (inputted == null || inputted.trim().length() == 0) {
                    Toast.makeText(
                            getApplicationContext(), R.string.no_number_to_insert, Toast.LENGTH_LONG)
                            .show();
                } else {
                    inputted = inputted.trim();
                    numberAdapter.addNumber(inputted);
                    numberInput.setText("");
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is checked before anything is written. With a limit of 3 and four
                // numbers nothing is saved, and the channel checks choose between the toast and
                // the EntQrDialogHelper dialog.
                if (exceedsNumberLimit()) {
                    if (SmsAppHelper.hasChannelKeyword(EditFwdWxTargetsActivity.this) || SmsAppHelper.hasChannelPrefixB(EditFwdWxTargetsActivity.this)) {
                        Toast.makeText(
                                getApplicationContext(), R.string.not_vip_yet, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        EntQrDialogHelper.confirmEntDownload(EditFwdWxTargetsActivity.this);
                    }
                    return;
                }

                if (saveNumbers()) {
                    BackupUtil.backupSettings(EditFwdWxTargetsActivity.this);
                    Toast.makeText(getApplicationContext(), R.string.save_ok, Toast.LENGTH_SHORT)
                            .show();
                    // RESULT_OK lets ChooseWxNumbersActivity, which starts this screen with
                    // request code 2038, reload its list; a caller that used plain startActivity
                    // never receives it.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }
        });
    }

    private boolean exceedsNumberLimit() {
        // The comparison is strict, so a list exactly as long as the license limit passes.
        return (numberAdapter.getNumbers() != null
                && numberAdapter.getNumbers().size() > LicenseManager.getLicenseLimit(this));
    }

    private void loadSavedNumbers() {
        String numberJson = SettingsStore.getInstance(this).getValue(this, "DB_WX_NUMBERS");
        // A blank stored value leaves the list empty. A value that fails to parse, or holds more
        // numbers than the license limit, is also skipped, so the screen starts empty.
        if (StringUtils.isNotBlank(numberJson)) {
            List<String> loaded = JsonConverters.stringListFromJson(numberJson);
            if (loaded == null || loaded.size() > LicenseManager.getLicenseLimit(this)) {
                return;
            }
            numberAdapter.setNumbers(loaded);
        }
    }

    private boolean saveNumbers() {
        ArrayList<String> numbers = numberAdapter.getNumbers();
        // An empty list removes the key instead of storing an empty JSON array.
        if (ListUtils.isNotEmpty(numbers)) {
            String autoNumberListStr = JsonConverters.stringListToJson(numbers);
            SettingsStore.getInstance(this).setValue(this, "DB_WX_NUMBERS", autoNumberListStr);
        } else {
            SettingsStore.getInstance(this).removeValue(this, "DB_WX_NUMBERS");
        }
        // The method always returns true, so the save handler always goes on to back up and
        // finish.
        return true;
    }

    public void showWxfwQrCode(View view) {
        Intent intent = new Intent(this, ShowImageActivity.class);
        // The extras pass the image name, description and download value to ShowImageActivity; the
        // slide-in transition is applied right after starting it.
        intent.putExtra("imageName", "wxfw_qrcode");
        intent.putExtra("imageDesc", getString(R.string.wxfw_qrcode_desc));
        intent.putExtra("downloadUrl", "#");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    /**
     * Holds the numbers newest first with no duplicates; duplicates are found with equals, so the
     * check is exact and case-sensitive.
     */
    private class NumberAdapter extends BaseAdapter {
        private List<String> numbers = new ArrayList<String>();

        public void addNumber(String number) {
            if (this.numbers.indexOf(number) == -1) {
                this.numbers.add(0, number);
            }
            notifyDataSetChanged();
        }

        public void addNumbers(List<String> list) {
            if (list != null && list.size() > 0) {
                for (String number : list) {
                    // Each new number goes to index 0, so a loaded [a, b, c] is shown as c, b, a;
                    // saving stores that reversed order, and the next load reverses it back.
                    if (this.numbers.indexOf(number) == -1) {
                        this.numbers.add(0, number);
                    }
                }
                notifyDataSetChanged();
            }
        }

        public void removeNumber(String number) {
            // List.remove(Object) drops the first equal entry, and with no duplicates that is the
            // only one.
            this.numbers.remove(number);
            notifyDataSetChanged();
        }

        public ArrayList<String> getNumbers() {
            // The cast holds because the field is created as an ArrayList and never reassigned;
            // the caller gets the live list, not a copy.
            return (ArrayList<String>) this.numbers;
        }

        public void setNumbers(List<String> loaded) {
            // Numbers are merged into the current list rather than replacing it; null or empty
            // input changes nothing.
            if (loaded != null && loaded.size() > 0) {
                addNumbers(loaded);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return (numbers == null) ? 0 : numbers.size();
        }

        @Override
        public Object getItem(int position) {
            return (numbers == null) ? null : numbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            LayoutInflater inflater =
                    (LayoutInflater) parent.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // listeners bound to its own number.
            View wxNumberView = inflater.inflate(R.layout.wx_number_list_item, null);

            final String number = (String) getItem(position);

            // A null entry yields a blank row with no listeners.
            if (number == null) {
                return wxNumberView;
            }

            TextView numberView = (TextView) wxNumberView.findViewById(R.id.tvWxNumber);

            TextView deleteButton = (TextView) wxNumberView.findViewById(R.id.btnDeleteWxNumber);

            TextView notifyButton = (TextView) wxNumberView.findViewById(R.id.btnNotifyWxNumber);

            if (numberView != null) {
                numberView.setText(number);
            }

            if (deleteButton != null) {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDeleteNumber(number);
                    }
                });
            }

            if (notifyButton != null) {
                notifyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmNotifyWx(number);
                    }
                });
            }
            return wxNumberView;
        }
    }
}
