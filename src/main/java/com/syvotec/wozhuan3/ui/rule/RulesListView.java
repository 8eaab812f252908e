/*
 * A ListView subclass that only delegates. All three constructors call initView, which is empty,
 * and setAdapter just passes the adapter to ListView.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class RulesListView extends ListView {

    public RulesListView(Context context) {
        super(context);
        initView(context);
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public RulesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RulesListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
    }


}
