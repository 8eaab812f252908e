/*
 * Holds a row's text and checkbox views. The adapters set it as the row tag on every bind.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {

    private CheckBox checkBox;
    private TextView textView;

    public ViewHolder(TextView tv, CheckBox cb) {
        checkBox = cb;
        textView = tv;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }
}
