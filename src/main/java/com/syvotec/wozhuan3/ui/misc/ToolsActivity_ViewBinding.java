/*
 * Connects ToolsActivity's toolsContentFrame field to its view for ButterKnife: the constructor
 * finds the required view by id and throws if it is missing or of another type, and unbind clears
 * the field again.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrensms.app.R;

public class ToolsActivity_ViewBinding implements Unbinder {
    private ToolsActivity target;

    @UiThread
    public ToolsActivity_ViewBinding(ToolsActivity target, View source) {
        this.target = target;

        target.toolsContentFrame = Utils.findRequiredViewAsType(source,
                R.id.toolsContentFrame, "field 'toolsContentFrame'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ToolsActivity target = this.target;
        // A second unbind throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolsContentFrame = null;
    }
}
