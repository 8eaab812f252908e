package com.lanrensms.base.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lanrensms.base.BaseSubActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact group picker. The boolean extra "singleSelectionMode" allows one group only. Returns
 * with RESULT_OK the row ids (ContactsContract.Groups._ID) of the chosen groups, as the
 * ArrayList extra "selected" and as the space-separated String extra "selectedIds".
 */
public class ChooseContactsGroupActivity extends BaseSubActivity {

    private int toolbarId;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private final List<String> groupIds = new ArrayList<>();
    private final List<String> groupTitles = new ArrayList<>();
    private boolean loaded = false;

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
        boolean single = getIntent().getBooleanExtra("singleSelectionMode", false);

        LinearLayout root = CodeLayout.column(this);
        toolbarId = CodeLayout.addToolbar(root).getId();

        listView = new ListView(this);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this,
                single ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_multiple_choice,
                groupTitles);
        listView.setAdapter(adapter);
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

        // A missing permission was asked for by the base; the grant loads the list.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadGroups();
        }
    }

    @Override
    protected void onPermissionsGranted() {
        super.onPermissionsGranted();
        loadGroups();
    }

    @Override
    protected void onPermissionsDenied() {
        super.onPermissionsDenied();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void loadGroups() {
        if (loaded) {
            return;
        }
        loaded = true;
        groupIds.clear();
        groupTitles.clear();
        queryGroups(this, groupIds, groupTitles);
        adapter.notifyDataSetChanged();
    }

    /** The visible, not deleted contact groups, ordered by title. */
    private static void queryGroups(Context context, List<String> ids, List<String> titles) {
        String[] projection = new String[]{
                ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, projection,
                    ContactsContract.Groups.DELETED + "=?", new String[]{"0"},
                    ContactsContract.Groups.TITLE + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String title = cursor.getString(1);
                    if (id == null) {
                        continue;
                    }
                    ids.add(id);
                    titles.add(title == null ? id : title);
                }
            }
        } catch (RuntimeException e) {
            // no contacts provider or no permission: an empty list
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void returnSelection() {
        ArrayList<String> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        if (checked != null) {
            for (int i = 0; i < groupIds.size(); i++) {
                if (checked.get(i)) {
                    selected.add(groupIds.get(i));
                }
            }
        }
        StringBuilder selectedIds = new StringBuilder();
        for (String id : selected) {
            if (selectedIds.length() > 0) {
                selectedIds.append(' ');
            }
            selectedIds.append(id);
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("selected", selected);
        data.putExtra("selectedIds", selectedIds.toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
