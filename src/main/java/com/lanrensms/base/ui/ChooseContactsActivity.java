package com.lanrensms.base.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lanrensms.base.BaseSubActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Contact picker: lists the phone numbers of the contacts, lets the user tick several and
 * returns them with RESULT_OK in the extra "selected" (ArrayList of numbers, in list order).
 */
public class ChooseContactsActivity extends BaseSubActivity {

    private int toolbarId;
    private final List<Entry> allEntries = new ArrayList<>();
    private final List<Entry> shownEntries = new ArrayList<>();
    private final Set<String> selectedNumbers = new LinkedHashSet<>();
    private EntryAdapter adapter;
    private EditText filterInput;
    private boolean loaded = false;

    private static class Entry {
        final String name;
        final String number;

        Entry(String name, String number) {
            this.name = name;
            this.number = number;
        }

        String label() {
            if (name == null || name.length() == 0 || name.equals(number)) {
                return number;
            }
            return name + "  " + number;
        }
    }

    @Override
    protected int getToolbarId() {
        return toolbarId;
    }

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.READ_CONTACTS};
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = CodeLayout.column(this);
        toolbarId = CodeLayout.addToolbar(root).getId();

        filterInput = new EditText(this);
        filterInput.setSingleLine(true);
        filterInput.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
        filterInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyFilter();
            }
        });
        root.addView(filterInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(this);
        adapter = new EntryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Entry entry = shownEntries.get(position);
                if (!selectedNumbers.remove(entry.number)) {
                    selectedNumbers.add(entry.number);
                }
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(listView, CodeLayout.fill());

        CodeLayout.addButtonRow(root,
                CodeLayout.button(this, android.R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }),
                CodeLayout.button(this, android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnSelection();
                    }
                }));
        setContentView(root);

        if (savedInstanceState != null) {
            ArrayList<String> saved = savedInstanceState.getStringArrayList("selected");
            if (saved != null) {
                selectedNumbers.addAll(saved);
            }
        }
        // A missing permission was asked for by the base; the grant loads the list.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("selected", new ArrayList<>(selectedNumbers));
    }

    @Override
    protected void onPermissionsGranted() {
        super.onPermissionsGranted();
        loadContacts();
    }

    @Override
    protected void onPermissionsDenied() {
        super.onPermissionsDenied();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void returnSelection() {
        ArrayList<String> selected = new ArrayList<>();
        // Keep the order of the list rather than the order of ticking.
        for (Entry entry : allEntries) {
            if (selectedNumbers.contains(entry.number) && !selected.contains(entry.number)) {
                selected.add(entry.number);
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("selected", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadContacts() {
        if (loaded) {
            return;
        }
        loaded = true;
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Entry> entries = queryPhoneNumbers(appContext);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        allEntries.clear();
                        allEntries.addAll(entries);
                        applyFilter();
                    }
                });
            }
        }).start();
    }

    /** Each distinct number of the contacts once, with its contact's name, ordered by name. */
    private static List<Entry> queryPhoneNumbers(Context context) {
        List<Entry> entries = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String number = cursor.getString(1);
                    if (number == null) {
                        continue;
                    }
                    number = number.replace(" ", "").replace("-", "");
                    if (number.length() == 0 || !seen.add(number)) {
                        continue;
                    }
                    entries.add(new Entry(name, number));
                }
            }
        } catch (RuntimeException e) {
            // no contacts provider or no permission: an empty list
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    private void applyFilter() {
        String filter = filterInput == null ? "" : filterInput.getText().toString().trim().toLowerCase(Locale.getDefault());
        shownEntries.clear();
        for (Entry entry : allEntries) {
            if (filter.length() == 0
                    || entry.number.contains(filter)
                    || (entry.name != null && entry.name.toLowerCase(Locale.getDefault()).contains(filter))) {
                shownEntries.add(entry);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class EntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return shownEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view = (CheckedTextView) convertView;
            if (view == null) {
                view = (CheckedTextView) getLayoutInflater().inflate(
                        android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            Entry entry = shownEntries.get(position);
            view.setText(entry.label());
            view.setChecked(selectedNumbers.contains(entry.number));
            return view;
        }
    }
}
