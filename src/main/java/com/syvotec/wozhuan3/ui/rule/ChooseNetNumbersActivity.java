/*
 * Lets the user pick individual network forwarding targets, optionally one at a time, and returns
 * the checked numbers to the caller. onCreate reads the singleSelectionMode extra, fills a
 * NetNumberAdapter and wires row clicks that toggle each NetNumber and its row check box. It also
 * shows the select-all button when SmsAppHelper reports a channel keyword or prefix setting.
 * onResume reloads the list so that edits from the target editor opened by onManageNetNumbers
 * appear. onSaveNetSelections returns the checked numbers as an OK result before closing.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.domain.NetNumber;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

public class ChooseNetNumbersActivity extends BaseSubActivity {

    private NetNumberAdapter adapter;

    private TextView selectAllButton;

    private boolean singleSelectionMode = false;

    /**
     * Tracks only taps on the select-all button; row clicks never change it, so it can disagree
     * with what is actually checked.
     */
    private boolean allSelected = false;
    private static final String TAG = "WoZhuan2";

    public ChooseNetNumbersActivity() {
        Log.d(TAG, "in constructor of " + ChooseNetNumbersActivity.class.getName());
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * This method only ever makes the button visible. When neither setting is present, the button
     * keeps whatever visibility the layout gives it.
     */
    private void updateSelectAllVisibility() {
        if (SmsAppHelper.hasChannelKeyword(this) || SmsAppHelper.hasChannelPrefixB(this)) {
            selectAllButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_net_numbers);

        super.onCreate(savedInstanceState);

        selectAllButton = (TextView) findViewById(R.id.btnManageFwdByNetNumbersSelectAll);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            singleSelectionMode = intent.getBooleanExtra("singleSelectionMode", false);
        }

        ListView lv = (ListView) findViewById(R.id.lvNetNumbers);
        lv.setFastScrollEnabled(true);

        adapter = new NetNumberAdapter(this);
        adapter.setSingleChoice(singleSelectionMode);
        adapter.reload(this);
        lv.setAdapter(adapter);

        lv.setFastScrollEnabled(true);

        // In single mode the adapter is cleared before the clicked item is toggled. The tapped
        // row's check box is then set from the item's new flag, found through its ViewHolder tag.
        lv.setOnItemClickListener((adapterView, view, position, id) -> {
            if (singleSelectionMode) {
                adapter.clearChecked();
            }
            NetNumber item = (NetNumber) adapter.getItem(position);
            item.toggleChecked();
            ViewHolder holder = (ViewHolder) view.getTag();
            CheckBox cb = holder.getCheckBox();
            cb.setChecked(item.isChecked());
        });

        // Runs after selectAllButton is looked up, since this method dereferences it.
        updateSelectAllVisibility();

        setTitle(getString(R.string.choose_targets));
    }

    public void onManageNetNumbers(View view) {
        Intent intent = new Intent(this, EditFwdByNetTargetsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this runs right after onCreate and loads the list a second time. On later
        // resumes it refreshes the list after the target editor closes.
        if (adapter != null) {
            adapter.reload(this);
        }
    }

    public void onSaveNetSelections(View view) {
        Intent intent = new Intent();
        // Uses the same result key as the group picker, so both pickers hand back their selection
        // under one key name.
        intent.putStringArrayListExtra("selectedNetNumbers",
                adapter.getCheckedNumbers());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onSelectUnSelectAll(View view) {
        // The flag starts false, so taps alternate: checkAll, clearChecked, checkAll, and the flag
        // goes false→true→false→true.
        if (adapter != null) {
            if (allSelected) {
                adapter.clearChecked();
            } else {
                adapter.checkAll();
            }
            allSelected = !allSelected;

        }
    }

}
