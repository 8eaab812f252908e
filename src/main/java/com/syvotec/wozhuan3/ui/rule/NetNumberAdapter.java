/*
 * Shows the numbers returned by FwdByNetPushUtils.getNetNumbers as a checkbox list and tracks
 * which ones are ticked. reload wraps each string in an unticked NetNumber. getView binds the
 * items to recycled rows and puts each item on its checkbox tag, so the click handler changes the
 * right object. getCheckedNumbers, checkAll and clearChecked all work on those in-memory items,
 * and the next reload discards them along with their ticks. With singleChoice set, a click clears
 * every tick before recording the new one.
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
import com.syvotec.wozhuan3.domain.NetNumber;
import com.syvotec.wozhuan3.utils.FwdByNetPushUtils;
import com.syvotec.wozhuan3.validation.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class NetNumberAdapter extends BaseAdapter {

    Activity activity;
    private int rowLayout = R.layout.activity_choose_net_numbers_row;

    private LayoutInflater inflater;
    private List<NetNumber> numbers;
    private boolean singleChoice;

    public NetNumberAdapter(Activity activity) {
        this.activity = activity;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        reload(this.activity.getBaseContext());

        if (numbers != null)
            this.notifyDataSetChanged();
    }

    /**
     * When ListUtils.isEmpty reports the source empty, this returns null, which makes getCount
     * zero and getCheckedNumbers null. Otherwise two numbers, for example, become two unticked
     * items in the same order.
     */
    private List<NetNumber> toNumbers(List<String> list) {
        if (ListUtils.isEmpty(list)) {
            return null;
        }

        List<NetNumber> newList = new ArrayList<>();
        for (String groupNumber : list) {
            newList.add(new NetNumber(groupNumber, false));
        }
        return newList;
    }


    /**
     * 已选中的号码，列表未加载时为null
     *
     * @return
     */
    public ArrayList<String> getCheckedNumbers() {
        // Null means nothing is loaded, while an empty list means numbers are loaded but none are
        // ticked.
        if (numbers == null)
            return null;

        ArrayList<String> checkedNumbers = new ArrayList<>();
        for (NetNumber netNumber : numbers) {
            if (netNumber.isChecked()) {
                checkedNumbers.add(String.valueOf(netNumber.getNumber()));
            }
        }

        return checkedNumbers;
    }


    /**
     * Ticks every loaded item and redraws the list. This does nothing while the list is null.
     */
    public void checkAll() {
        if (numbers == null)
            return;

        for (NetNumber netNumber : numbers) {
            if (!netNumber.isChecked()) {
                netNumber.setChecked(true);
            }
        }
        this.notifyDataSetChanged();
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    /**
     * Used by the single-choice click handler. It unticks all items before that handler records
     * the clicked one.
     */
    public void clearChecked() {
        if (numbers == null)
            return;

        for (NetNumber netNumber : numbers) {
            if (netNumber.isChecked()) {
                netNumber.setChecked(false);
            }
        }
        this.notifyDataSetChanged();
    }

    public void reload(Context context) {
        // Each reload rebuilds all items unticked, so earlier selections are lost.
        numbers = toNumbers(FwdByNetPushUtils.getNetNumbers(context));

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (numbers == null)
            return 0;

        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        if (numbers == null)
            return null;

        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change when the list is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(rowLayout, null);
        }
        NetNumber netNumber = (NetNumber) getItem(position);

        TextView rowNetNumberView = (TextView) convertView
                .findViewById(R.id.rowNetNumberView);
        CheckBox cb = (CheckBox)convertView.findViewById(R.id.cbNetNumber01);
        convertView.setTag(new ViewHolder(rowNetNumberView, cb));

        // The handler reads the item from the checkbox tag rather than from the enclosing
        // variable, so a recycled row updates the item it is currently bound to.
        cb.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (singleChoice) {
                    // After clearChecked resets all models, the lines below mark only the clicked
                    // item, so just that row appears ticked when the list redraws.
                    clearChecked();

                }

                CheckBox cb = (CheckBox) v;
                final NetNumber netNumber = (NetNumber) cb.getTag();
                netNumber.setChecked(cb.isChecked());

            }
        });

        cb.setTag(netNumber);
        // setChecked does not trigger the click listener, so rebinding a row leaves the model
        // unchanged.
        cb.setChecked(netNumber.isChecked());

        rowNetNumberView.setText(netNumber.getNumber());
        return convertView;
    }
}
