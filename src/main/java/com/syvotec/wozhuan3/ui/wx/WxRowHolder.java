/*
 * Holds one row's label and checkbox; the chooser reads it from the row's tag to update the
 * checkbox.
 */
package com.syvotec.wozhuan3.ui.wx;

import android.widget.CheckBox;
import android.widget.TextView;

public class WxRowHolder {
    private TextView textView;
    private CheckBox checkBox;

    public WxRowHolder(TextView row, CheckBox button) {
        this.checkBox = button;
        this.textView = row;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }
}
