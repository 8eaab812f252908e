/*
 * Lists recent SMS messages through SMSListAdapter and lets the user switch the list into a
 * checkbox selection mode. onCreate loads the messages once with SmsUtils.readRecentSMS. The
 * toolbar menu item toggles selection mode, which shows the top button bar and tells the adapter
 * to show its checkboxes; onResume and the back key both leave that mode. onSelectAllSMSList has
 * the View-taking signature of a layout click handler and flips the checks on every message.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.AppLog;
import com.syvotec.wozhuan3.utils.SmsUtils;

import java.util.ArrayList;

public class SMSListActivity extends BaseSubActivity {

    ListView listView;
    SMSListAdapter adapter;

    private String title;
    private boolean selectable = true;
    private RelativeLayout topButtonsLayout;

    private boolean selectionMode = false;
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            int filterType = intent.getIntExtra("smsFilterType", 4);
            String filterValue = intent.getStringExtra("smsFilterValue");
        }
    }

    /**
     * The adapter is told about the mode only when the button bar was found, so the checkboxes
     * follow the bar's visibility.
     */
    private void setSelectionMode(boolean isSelectionMode) {
        selectionMode = isSelectionMode;
        if (selectionMode) {
            if (topButtonsLayout != null) {
                topButtonsLayout.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.setSelectionMode(true);
                }
            }
        } else {
            if (topButtonsLayout != null) {
                topButtonsLayout.setVisibility(View.GONE);
                adapter.setSelectionMode(false);
            }
        }
    }

    /**
     * Selection mode is turned off before super runs, and the activity still goes back afterwards.
     */
    @Override
    public void onBackPressed() {
        if (selectionMode) {
            setSelectionMode(false);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sms_list);
        super.onCreate(savedInstanceState);

        readIntentExtras();

        listView = (ListView) findViewById(R.id.lvMessages);
        topButtonsLayout = (RelativeLayout) findViewById(R.id.llSMSListTopButtons);
        TextView emptyView = (TextView) findViewById(R.id.tvAutoEmptyMessages);

        // With no messages the empty view shows.
        adapter = new SMSListAdapter(getBaseContext());
        adapter.setActivity(this);
        listView.setAdapter(adapter);
        // The recent messages are copied into a new ArrayList, so a delete from the row menu
        // removes the row from this copy only.
        adapter.setMessages(new ArrayList<>(SmsUtils.readRecentSMS(this, null)));
        listView.setEmptyView(emptyView);

        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem miSelect = menu.add("smsListOper")
                .setIcon(R.drawable.ic_menu);
        miSelect.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        miSelect.setVisible(true);
        miSelect.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false lets the framework carry on with its usual handling of the item.
                setSelectionMode(!selectionMode);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every return to the screen starts outside selection mode.
     */
    @Override
    protected void onResume() {
        setSelectionMode(false);
        super.onResume();
    }

    /**
     * Each tap alternates between checking and unchecking every message.
     */
    public void onSelectAllSMSList(View view) {
        adapter.toggleSelectAll();
        AppLog.log("smslist batch select all");
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
