/*
 * Backs the chooser's list. It loads the saved numbers from WxForwardManager, wraps each in a
 * checked WxNumber and draws one checkbox row per number. The checked flags live in those WxNumber
 * objects. Row checkboxes, the chooser's row clicks, checkAll and uncheckAll all change them, and
 * getCheckedNumbers collects them for the result. In single-selection mode a tap clears every row
 * first.
 */
package com.syvotec.wozhuan3.ui.wx;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.domain.WxNumber;
import com.syvotec.wozhuan3.validation.ListUtils;
import com.syvotec.wozhuan3.utils.WxForwardManager;

import java.util.ArrayList;
import java.util.List;

public class WxNumberAdapter extends BaseAdapter {
    private int rowLayoutId = R.layout.activity_choose_wx_numbers_row;

    Activity activity = null;
    private LayoutInflater inflater;
    /**
     * Null when no numbers are saved; getCount, getItem and the check methods test for that, and
     * getCount then reports 0.
     */
    private List<WxNumber> numbers;
    private boolean singleSelectionMode;

    public WxNumberAdapter(Activity act) {
        this.activity = act;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The base context is used here; the chooser calls reloadNumbers again with the activity
        // itself.
        reloadNumbers(this.activity.getBaseContext());
        if (this.numbers != null) {
            notifyDataSetChanged();
        }
    }

    private List<WxNumber> toWxNumbers(List<String> list) {
        if (ListUtils.isEmpty(list)) {
            return null;
        }

        List<WxNumber> wxnums = new ArrayList<WxNumber>();

        for (String number : list) {
            // Every loaded number starts checked, so saving without changes returns all of them.
            wxnums.add(new WxNumber(number, true));
        }
        return wxnums;
    }

    public ArrayList<String> getCheckedNumbers() {
        if (numbers == null) {
            return null;
        }
        ArrayList<String> checkedNumbers = new ArrayList<String>();

        for (WxNumber wn : numbers) {
            if (wn.isChecked()) {
                checkedNumbers.add(String.valueOf(wn.getNumber()));
            }
        }

        return checkedNumbers;
    }

    public void checkAll() {
        if (numbers == null) {
            return;
        }
        for (WxNumber wn : numbers) {
            if (!wn.isChecked()) {
                wn.setChecked(true);
            }
        }
        notifyDataSetChanged();
    }

    public void setSingleSelectionMode(boolean singleSelectionMode) {
        this.singleSelectionMode = singleSelectionMode;
    }
    public void uncheckAll() {
        if (numbers == null) {
            return;
        }
        for (WxNumber wn : numbers) {
            if (wn.isChecked()) {
                wn.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public void reloadNumbers(Context context) {
        // Reloading replaces every WxNumber, so all earlier checks are lost and every row is
        // checked again.
        this.numbers = toWxNumbers(WxForwardManager.getWxNumbersList(context));
        notifyDataSetChanged();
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
        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(this.rowLayoutId, null);
        }

        WxNumber data = (WxNumber)getItem(position);

        TextView rowText = (TextView) rowView.findViewById(R.id.rowWxNumberView);
        CheckBox cbButton = (CheckBox) rowView.findViewById(R.id.cbWxNumber01);
        // A fresh holder and listener are attached on every call, including for reused rows, so
        // both refer to the current position's data.
        rowView.setTag(new WxRowHolder(rowText, cbButton));

        cbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleSelectionMode) {
                    uncheckAll();
                }

                // The checkbox has already toggled itself before onClick, so isChecked is the new
                // state; in single mode uncheckAll cleared the model first, leaving at most this
                // row checked.
                CheckBox rb = (CheckBox) v;
                ((WxNumber) rb.getTag()).setChecked(rb.isChecked());
            }
        });

        // 设置数据并展示UI
        cbButton.setTag(data);
        // The checkbox is set from the model on every bind, since a reused row may still show
        // another number's state.
        cbButton.setChecked(data.isChecked());
        rowText.setText(data.getNumber());

        return rowView;
    }
}
