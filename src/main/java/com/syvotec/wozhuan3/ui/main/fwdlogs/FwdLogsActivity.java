/*
 * Hosts the forwarding-log screen. It attaches a single FwdLogsFragment to the content frame,
 * reusing any fragment the manager already holds. Its menu can clear the stored logs through the
 * StatsReporter singleton after the user confirms, and then asks the fragment to reload.
 */
package com.syvotec.wozhuan3.ui.main.fwdlogs;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.FragmentUtils;
import com.syvotec.wozhuan3.storage.StatsReporter;

public class FwdLogsActivity extends BaseSubActivity {
    /**
     * Set in onCreate and used later by clearLogs to refresh the visible list.
     */
    FwdLogsFragment fragment;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_fwdlogs);
        super.onCreate(savedInstanceState);

        // Set up the fragment
        if (fragment == null) {
            // After a configuration change the fragment manager restores the previous fragment
            // into this frame, so it is looked up and reused first instead of creating a second
            // copy.
            fragment = (FwdLogsFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrameOfFwdLogs);
        }
        boolean isNewFragment = fragment == null;
        if (isNewFragment) {
            fragment = FwdLogsFragment.newInstance();
        }

        setTitle(R.string.title_activity_logs);
        // Only a freshly created fragment is added, because adding a restored one again would
        // stack two lists in the same frame.
        if (isNewFragment) {
            FragmentUtils.addFragment(
                    getSupportFragmentManager(),
                    null, fragment, R.id.contentFrameOfFwdLogs);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logs_overflow_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_clear_logs: {
                confirmClearLogs();
                break;
            }

        }
        // Every item is reported as handled, including items no case above matches.
        return true;
    }

    private void confirmClearLogs() {
        ChoiceDialog.showConfirmDialog(this, R.string.confirm_title, R.string.confirm_clear_logs, new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                // 0 means the user confirmed
                if (which == 0) {
                    clearLogs();
                }
            }
        });
    }

    private void clearLogs() {
        StatsReporter reporter = StatsReporter.getInstance();
        // Storage is cleared before the reload so the fragment reads the emptied store. loadLogs
        // works in the background, so the success toast can appear before the list refreshes.
        reporter.clearLogs(this);
        if (fragment != null) {
            fragment.loadLogs();
        }
        Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
    }
}
