/*
 * Shows the net groups saved under the "DB_NET_GROUPS" setting as a checkbox list and keeps track
 * of which ones are ticked. reload parses that JSON array into NetGroupNumber items held in
 * groups. getView binds each item to a recycled row and stores the item on the checkbox tag, so
 * the click handler updates the right object. The ticks live only on the in-memory items:
 * getCheckedGroupIds reads them back, and the next reload replaces the list and drops them. With
 * singleChoice set, a click first clears every item and then marks the clicked one.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.domain.NetGroupNumber;
import com.syvotec.wozhuan3.domain.NetNumber;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.FwdByNetPushUtils;
import com.syvotec.wozhuan3.utils.JsonConverters;
import com.syvotec.wozhuan3.validation.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox list of the saved net groups (DB_NET_GROUPS) as NetGroupNumber items. Optionally
 * single-choice.
 */
public class NetGroupAdapter extends BaseAdapter {

    Activity activity;
    private int rowLayout = R.layout.activity_choose_net_numbers_row;

    private LayoutInflater inflater;
    private List<NetGroupNumber> groups;
    /**
     * False by default. When true, each checkbox click unticks all items before recording the
     * clicked one.
     */
    private boolean singleChoice;

    public NetGroupAdapter(Activity activity) {
        this.activity = activity;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        reload(this.activity.getBaseContext());

        if (groups != null)
            this.notifyDataSetChanged();
    }

    private List<NetGroupNumber> toGroupNumbers(List<String> list) {
        if (ListUtils.isEmpty(list)) {
            return null;
        }

        List<NetGroupNumber> newList = new ArrayList<>();
        for (String groupNumber : list) {
            newList.add(new NetGroupNumber(groupNumber, false));
        }
        return newList;
    }


    /**
     * 已选中的分组ID，列表未加载时为null
     *
     * @return
     */
    public ArrayList<String> getCheckedGroupIds() {
        // Returning null instead of an empty list lets the caller tell "no saved groups loaded"
        // apart from "groups loaded but none ticked".
        if (groups == null)
            return null;

        ArrayList<String> checkedIds = new ArrayList<>();
        for (NetGroupNumber netGroupNumber : groups) {
            if (netGroupNumber.isChecked()) {
                // String.valueOf turns each id into a string whatever type getGroupId returns.
                checkedIds.add(String.valueOf(netGroupNumber.getGroupId()));
            }
        }

        return checkedIds;
    }


    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    /**
     * Unticks every item and asks the list to redraw. The single-choice click handler relies on
     * this before it marks the clicked item.
     */
    public void clearChecked() {
        if (groups == null)
            return;

        for (NetGroupNumber netGroupNumber : groups) {
            if (netGroupNumber.isChecked()) {
                netGroupNumber.setChecked(false);
            }
        }
        this.notifyDataSetChanged();
    }

    public void reload(Context context) {
        // A missing setting leaves groups null, which getCount turns into an empty list. Otherwise
        // the parsed array replaces the whole list, so any earlier ticks are lost.
        String json = SettingsStore.getInstance(context).getValue(context, "DB_NET_GROUPS");
        groups = json == null ? null : JsonConverters.fromJsonArray(NetGroupNumber[].class, json);

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (groups == null)
            return 0;

        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        if (groups == null)
            return null;

        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across a reload.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every line below rebinds the view to the item at this position.
        if (convertView == null) {
            convertView = inflater.inflate(rowLayout, null);
        }
        NetNumber netNumber = (NetNumber) getItem(position);

        TextView rowNetNumberView = (TextView) convertView
                .findViewById(R.id.rowNetNumberView);
        CheckBox cb = (CheckBox)convertView.findViewById(R.id.cbNetNumber01);
        convertView.setTag(new ViewHolder(rowNetNumberView, cb));

        // The listener is set again on each bind. It reads its item from the checkbox tag rather
        // than the outer variable, so a recycled row always acts on the item it currently shows.
        cb.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (singleChoice) {
                    // clearChecked resets every model and schedules a redraw. The lines below then
                    // set only the clicked item, so after the redraw that is the only ticked row.
                    clearChecked();

                }

                CheckBox cb = (CheckBox) v;
                final NetNumber netNumber = (NetNumber) cb.getTag();
                netNumber.setChecked(cb.isChecked());

            }
        });

        cb.setTag(netNumber);
        // setChecked does not fire the OnClickListener, so restoring the tick while binding never
        // writes back to the model.
        cb.setChecked(netNumber.isChecked());

        rowNetNumberView.setText(netNumber.getNumber());
        return convertView;
    }
}
