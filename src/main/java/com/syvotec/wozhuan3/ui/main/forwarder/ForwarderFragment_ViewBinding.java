/*
 * Binds ForwarderFragment's view fields and event handlers for one inflated layout. The
 * constructor finds each view by id in source, stores it in the fragment's package-private field
 * with a type check, and installs listeners that forward events to the fragment's handler methods.
 * Views that carry listeners are also kept here, so unbind can detach those listeners after
 * clearing the fragment's fields. unbind works once per binding.
 */
package com.syvotec.wozhuan3.ui.main.forwarder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanrensms.app.R;

public class ForwarderFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; that null is how a second unbind is detected.
     */
    private ForwarderFragment target;

    /**
     * Views that received listeners, kept only so unbind can remove those listeners.
     */
    private View cbSMSFwdSwitchView;
    private View rlSMSFwdAdvanceView;
    private View rlSMSFwdToolsView;
    private View rlFwdNotifView;
    private View btnActivateNowView;

    @UiThread
    public ForwarderFragment_ViewBinding(final ForwarderFragment target, View source) {
        this.target = target;
        target.tvSMSFwdStatTotal = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdStatTotal, "field 'tvSMSFwdStatTotal'", TextView.class);
        target.tvSMSFwdStatInbox2 = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdStatInbox2, "field 'tvSMSFwdStatInbox2'", TextView.class);
        target.tvSMSFwdStatFwd2 = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdStatFwd2, "field 'tvSMSFwdStatFwd2'", TextView.class);
        target.tvSMSFwdStatFwd3 = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdStatFwd3, "field 'tvSMSFwdStatFwd3'", TextView.class);
        // The switch is looked up once and then used both for the field and for the listener.
        View view = Utils.findRequiredView(source, R.id.cbSMSFwdSwitch, "field 'cbSMSFwdSwitch' and method 'onCheckChangedOfFwdSwitch'");
        target.cbSMSFwdSwitch = Utils.castView(view, R.id.cbSMSFwdSwitch, "field 'cbSMSFwdSwitch'", CheckBox.class);
        cbSMSFwdSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                target.onCheckChangedOfFwdSwitch(isChecked);
            }
        });
        target.tvTitleFwdSwitchDetail = Utils.findRequiredViewAsType(source, R.id.tvTitleFwdSwitchDetail, "field 'tvTitleFwdSwitchDetail'", TextView.class);
        target.rlSMSFwdRules = Utils.findRequiredViewAsType(source, R.id.rlSMSFwdRules, "field 'rlSMSFwdRules'", RelativeLayout.class);
        target.tvTitleSMSFwdRulesDetail = Utils.findRequiredViewAsType(source, R.id.tvTitleSMSFwdRulesDetail, "field 'tvTitleSMSFwdRulesDetail'", TextView.class);
        target.tvSMSFwdRulesDesc = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdRulesDesc, "field 'tvSMSFwdRulesDesc'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rlSMSFwdAdvance, "field 'rlSMSFwdAdvance' and method 'onClickFwdAdvance'");
        target.rlSMSFwdAdvance = Utils.castView(view, R.id.rlSMSFwdAdvance, "field 'rlSMSFwdAdvance'", RelativeLayout.class);
        rlSMSFwdAdvanceView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // handled, so a double tap opens one screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFwdAdvance();
            }
        });
        // Bound to a field but given no listener.
        target.rlSMSForwarderStat = Utils.findRequiredViewAsType(source, R.id.rlSMSForwarderStat, "field 'rlSMSForwarderStat'", RelativeLayout.class);
        target.llFwdRemains = Utils.findRequiredViewAsType(source, R.id.llFwdRemains, "field 'llFwdRemains'", RelativeLayout.class);
        target.tvSMSFwdRemains2 = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdRemains2, "field 'tvSMSFwdRemains2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rlSMSFwdTools, "field 'rlSMSFwdTools' and method 'onClickFwdTools'");
        target.rlSMSFwdTools = Utils.castView(view, R.id.rlSMSFwdTools, "field 'rlSMSFwdTools'", RelativeLayout.class);
        rlSMSFwdToolsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFwdTools();
            }
        });
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
        // rlFwdNotif has no field in the fragment, only a click method, so only the view is kept
        // here.
        view = Utils.findRequiredView(source, R.id.rlFwdNotif, "method 'onClickRlFwdNotif'");
        rlFwdNotifView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRlFwdNotif();
            }
        });
        // Like rlFwdNotif, btnActivateNow is bound only for its click method.
        view = Utils.findRequiredView(source, R.id.btnActivateNow, "method 'activateNow'");
        btnActivateNowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.activateNow();
            }
        });
    }

    /**
     * Clears the fragment's view fields first, then detaches every listener, so neither the views
     * nor the fragment keep references to each other.
     */
    @Override
    @CallSuper
    public void unbind() {
        ForwarderFragment target = this.target;
        // A second call throws, because target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSMSFwdStatTotal = null;
        target.tvSMSFwdStatInbox2 = null;
        target.tvSMSFwdStatFwd2 = null;
        target.tvSMSFwdStatFwd3 = null;
        target.cbSMSFwdSwitch = null;
        target.tvTitleFwdSwitchDetail = null;
        target.rlSMSFwdRules = null;
        target.tvTitleSMSFwdRulesDetail = null;
        target.tvSMSFwdRulesDesc = null;
        target.rlSMSFwdAdvance = null;
        target.rlSMSForwarderStat = null;
        target.llFwdRemains = null;
        target.tvSMSFwdRemains2 = null;
        target.rlSMSFwdTools = null;
        target.fab = null;

        ((CompoundButton) cbSMSFwdSwitchView).setOnCheckedChangeListener(null);
        // Dropping the view references lets the released layout be garbage collected.
        cbSMSFwdSwitchView = null;
        rlSMSFwdAdvanceView.setOnClickListener(null);
        rlSMSFwdAdvanceView = null;
        rlSMSFwdToolsView.setOnClickListener(null);
        rlSMSFwdToolsView = null;
        rlFwdNotifView.setOnClickListener(null);
        rlFwdNotifView = null;
        btnActivateNowView.setOnClickListener(null);
        btnActivateNowView = null;
    }
}
