/*
 * Binds EditNotifyActivationActivity's annotated fields and click handlers as a ButterKnife
 * Unbinder. The constructor looks up each required view in source, stores it in the activity's
 * field, and attaches debounced click listeners that call onSave and onTest. unbind reverses all
 * of this.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrensms.app.R;

public class EditNotifyActivationActivity_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind, so afterwards the binding holds no reference to the activity.
     */
    private EditNotifyActivationActivity target;

    private View saveView;
    private View testView;

    @UiThread
    public EditNotifyActivationActivity_ViewBinding(final EditNotifyActivationActivity target, View source) {
        this.target = target;

        View view;
        // The description string is used in the error when the view is missing, so a layout
        // without tvSave or tvTest fails here at bind time.
        view = Utils.findRequiredView(source, R.id.tvSave, "field 'tvSave' and method 'onSave'");
        target.tvSave = Utils.castView(view, R.id.tvSave, "field 'tvSave'", TextView.class);
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSave();
            }
        });
        target.etTargetEmail = Utils.findRequiredViewAsType(source, R.id.etTargetEmail, "field 'etTargetEmail'", EditText.class);
        target.etTargetPhone = Utils.findRequiredViewAsType(source, R.id.etTargetPhone, "field 'etTargetPhone'", EditText.class);
        target.cbFwddailySwitch = Utils.findRequiredViewAsType(source, R.id.cbFwddailySwitch, "field 'cbFwddailySwitch'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.tvTest, "method 'onTest'");
        testView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTest();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditNotifyActivationActivity target = this.target;
        this.target = null;

        // Fields and listeners are cleared so that neither the activity nor the views keep
        // references through this binding.
        target.tvSave = null;
        target.etTargetEmail = null;
        target.etTargetPhone = null;
        target.cbFwddailySwitch = null;

        saveView.setOnClickListener(null);
        saveView = null;
        testView.setOnClickListener(null);
        testView = null;
    }
}
