/*
 * Lets the user pick network forwarding groups from a list and returns their ids to the calling
 * screen. onCreate reads the optional singleSelectionMode extra and builds a NetGroupAdapter with
 * it. It loads the data and wires row clicks that flip each item's checked flag and mirror it on
 * the row's check box. onResume reloads the adapter so that changes made in the group editor
 * opened by onManageNetNumbers show up on return. onSaveNetSelections packs the checked group ids
 * into an OK result and closes the screen.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.domain.NetNumber;

public class ChooseNetGroupNumbersActivity extends BaseSubActivity {

    private NetGroupAdapter adapter;

    /**
     * Stays false unless the launching intent sets it. When true, each row click calls
     * clearChecked on the adapter before the clicked item is toggled.
     */
    private boolean singleSelectionMode = false;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_netgroup_numbers);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            singleSelectionMode = intent.getBooleanExtra("singleSelectionMode", false);
        }

        ListView lv = (ListView) findViewById(R.id.lvNetNumbers);
        lv.setFastScrollEnabled(true);

        adapter = new NetGroupAdapter(this);
        adapter.setSingleChoice(singleSelectionMode);
        adapter.reload(this);
        lv.setAdapter(adapter);

        lv.setFastScrollEnabled(true);

        lv.setOnItemClickListener((adapterView, view, position, id) -> {
            if (singleSelectionMode) {
                adapter.clearChecked();
            }
            NetNumber item = (NetNumber) adapter.getItem(position);
            item.toggleChecked();
            // The row's ViewHolder is read from the view tag so that the visible check box matches
            // the item's new flag without rebuilding the list.
            ViewHolder holder = (ViewHolder) view.getTag();
            CheckBox cb = holder.getCheckBox();
            cb.setChecked(item.isChecked());
        });

        setTitle(getString(R.string.choose_targets));
    }

    public void onManageNetNumbers(View view) {
        Intent intent = new Intent(this, EditFwdByNetGroupTargetsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this reload repeats the one already done in onCreate.
        if (adapter != null) {
            adapter.reload(this);
        }
    }

    public void onSaveNetSelections(View view) {
        Intent intent = new Intent();
        // The key is selectedNetNumbers even though the values are group ids from
        // getCheckedGroupIds.
        intent.putStringArrayListExtra("selectedNetNumbers",
                adapter.getCheckedGroupIds());
        setResult(RESULT_OK, intent);
        finish();
    }

}
