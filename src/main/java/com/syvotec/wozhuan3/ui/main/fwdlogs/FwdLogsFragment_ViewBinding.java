/*
 * Connects the fragment's three annotated view fields to views in its inflated layout and clears
 * them again on unbind. The fragment triggers this through its ButterKnife.bind call.
 */
package com.syvotec.wozhuan3.ui.main.fwdlogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanrensms.app.R;

public class FwdLogsFragment_ViewBinding implements Unbinder {
    private FwdLogsFragment target;

    @UiThread
    public FwdLogsFragment_ViewBinding(FwdLogsFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type, so a mismatch with
        // the layout shows up at bind time.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fwdlogs_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.tvEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'tvEmptyView'", TextView.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        FwdLogsFragment target = this.target;
        // Because target is cleared first, a second unbind throws instead of silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.tvEmptyView = null;
        target.fab = null;
    }
}
