/*
 * Shows the saved wx targets as a checkable list and returns the checked ones to the caller.
 * WxNumberAdapter holds the checked flags, which row clicks, row checkboxes and the select-all
 * button all change. The targets editor is opened for a result, and a successful return reloads
 * the list. Saving puts the checked numbers in the result and finishes.
 */
package com.syvotec.wozhuan3.ui.wx;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.domain.WxNumber;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

/**
 * to choose target user for wx forwarding
 */
public class ChooseWxNumbersActivity extends BaseSubActivity {
    private WxNumberAdapter adapter;
    private TextView selectAllButton;
    private boolean singleSelectionMode = false;
    private boolean allSelected = false;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public ChooseWxNumbersActivity() {
        Log.d("WoZhuan2", "in constructor of " + ChooseWxNumbersActivity.class.getName());
    }
    private void refreshSelectAllVisibility() {
        // The button is only ever made visible here; when neither channel check holds, its
        // visibility stays as the layout defines it.
        if (SmsAppHelper.hasChannelKeyword(this) || SmsAppHelper.hasChannelPrefixB(this)) {
            selectAllButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2038 must match the request code passed in onManageNetNumbers2, so only a successful
        // return from the targets editor reloads the list.
        if ((RESULT_OK == resultCode) && (requestCode == 2038)) {
            adapter.reloadNumbers(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_wx_numbers);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            Bundle b = intent.getExtras();
            if (null != b) {
                singleSelectionMode = intent.getBooleanExtra("singleSelectionMode", false);
            }
        }

        selectAllButton = (TextView) findViewById(R.id.btnManageFwdWxNumbersSelectAll);

        ListView lv = (ListView) findViewById(R.id.lvWxNumbers);
        lv.setFastScrollEnabled(true);
        adapter = new WxNumberAdapter(this);
        adapter.setSingleSelectionMode(singleSelectionMode);
        adapter.reloadNumbers(this);
        lv.setAdapter(adapter);
        lv.setFastScrollEnabled(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In single mode every row is cleared first, so tapping an already checked row
                // clears it and the toggle below checks it again, leaving it the only checked row.
                if (singleSelectionMode) {
                    adapter.uncheckAll();
                }

                WxNumber current = (WxNumber) adapter.getItem(position);
                current.toggleChecked();
                // The holder is the tag WxNumberAdapter sets on each row; the checkbox is set
                // directly because toggling the model alone does not redraw the row.
                WxRowHolder checker = (WxRowHolder) view.getTag();
                checker.getCheckBox().setChecked(current.isChecked());
            }
        });

        refreshSelectAllVisibility();

        setTitle(getString(R.string.hint_chooseWx));
    }

    public void onManageNetNumbers2(View view) {
        Intent myIntent = new Intent(this, EditFwdWxTargetsActivity.class);
        startActivityForResult(myIntent, 2038);
    }

    public void onSaveWxSelections(View view) {
        Intent returnIntent = new Intent();
        returnIntent.putStringArrayListExtra("selectedWxNumbers", adapter.getCheckedNumbers());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void onSelectUnSelectAll(View view) {
        if (adapter == null) {
            return;
        }

        // allSelected follows only this button, so the first press checks every row even if some
        // were already checked by hand.
        if (allSelected) {
            adapter.uncheckAll();
        } else {
            adapter.checkAll();
        }

        allSelected = !allSelected;
    }

}
