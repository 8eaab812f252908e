/*
 * Connects the fragment's annotated fields and handlers to the views in its inflated layout. The
 * constructor looks up each required view by id, casts it to the field's type, assigns it into the
 * fragment, and attaches listeners that call the fragment's handler methods. The views that carry
 * listeners are kept in fields so unbind can remove those listeners. unbind also nulls the
 * fragment's view fields, releasing the references between fragment and layout, and may run only
 * once.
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

import com.lanrensms.app.R;

public class ForwarderSimpleFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; it is null after unbind, which is how a second unbind is detected.
     */
    private ForwarderSimpleFragment target;

    /**
     * Kept only so unbind can detach the listeners set on these views.
     */
    private View viewFwdSwitch;

    private View viewFwdAdvance;

    private View viewMissedCallFwd;

    private View viewLowBatteryFwd;

    private View viewActivateNow;

    /**
     * source is the inflated root view; every lookup searches within it.
     */
    @UiThread
    public ForwarderSimpleFragment_ViewBinding(final ForwarderSimpleFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type; the quoted text names the field in that error.
        target.tvSMSFwdStatTotal = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdStatTotal, "field 'tvSMSFwdStatTotal'", TextView.class);
        target.tvSMSFwdStatInbox2 = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdStatInbox2, "field 'tvSMSFwdStatInbox2'", TextView.class);
        target.tvSMSFwdStatFwd2 = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdStatFwd2, "field 'tvSMSFwdStatFwd2'", TextView.class);
        target.tvSMSFwdStatFwd3 = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdStatFwd3, "field 'tvSMSFwdStatFwd3'", TextView.class);
        // The switch is looked up once and used both as the field value and as the listener
        // target.
        View view = Utils.findRequiredView(source, R.id.cbSMSFwdSwitch, "field 'cbSMSFwdSwitch' and method 'onCheckChangedOfFwdSwitch'");
        target.cbSMSFwdSwitch = Utils.castView(view, R.id.cbSMSFwdSwitch, "field 'cbSMSFwdSwitch'", CheckBox.class);
        viewFwdSwitch = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every checked-state change, whether from a tap or from setChecked, reaches the
                // fragment's handler.
                target.onCheckChangedOfFwdSwitch(isChecked);
            }
        });
        target.tvTitleFwdSwitchDetail = Utils.findRequiredViewAsType(source, R.id.tvTitleFwdSwitchDetail, "field 'tvTitleFwdSwitchDetail'", TextView.class);
        target.rlSMSFwdRules = Utils.findRequiredViewAsType(source, R.id.rlSMSFwdRules, "field 'rlSMSFwdRules'", RelativeLayout.class);
        target.tvTitleSMSFwdRulesDetail = Utils.findRequiredViewAsType(source, R.id.tvTitleSMSFwdRulesDetail, "field 'tvTitleSMSFwdRulesDetail'", TextView.class);
        target.tvSMSFwdRulesDesc = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdRulesDesc, "field 'tvSMSFwdRulesDesc'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rlSMSFwdAdvance, "field 'rlSMSFwdAdvance' and method 'onClickFwdAdvance'");
        target.rlSMSFwdAdvance = Utils.castView(view, R.id.rlSMSFwdAdvance, "field 'rlSMSFwdAdvance'", RelativeLayout.class);
        viewFwdAdvance = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap opens
        // the advanced settings screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFwdAdvance();
            }
        });
        target.llFwdRemains = Utils.findRequiredViewAsType(source, R.id.llFwdRemains, "field 'llFwdRemains'", RelativeLayout.class);
        target.tvSMSFwdRemains2 = Utils.findRequiredViewAsType(source, R.id.tvSMSFwdRemains2, "field 'tvSMSFwdRemains2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rlMissedCallFwd, "field 'rlMissedCallFwd' and method 'onClickRlMissedCallFwd'");
        target.rlMissedCallFwd = Utils.castView(view, R.id.rlMissedCallFwd, "field 'rlMissedCallFwd'", RelativeLayout.class);
        viewMissedCallFwd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRlMissedCallFwd();
            }
        });
        view = Utils.findRequiredView(source, R.id.rlLowBatteryFwd, "field 'rlLowBatteryFwd' and method 'onClickLowBatteryFwd'");
        target.rlLowBatteryFwd = Utils.castView(view, R.id.rlLowBatteryFwd, "field 'rlLowBatteryFwd'", RelativeLayout.class);
        viewLowBatteryFwd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLowBatteryFwd();
            }
        });
        // The activate button has no field in the fragment; only its listener is attached, and the
        // view is kept here solely for unbind.
        viewActivateNow = Utils.findRequiredView(source, R.id.btnActivateNow, "method 'activateNow'");
        viewActivateNow.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.activateNow();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copies target to a local so the field can be cleared before the fragment's fields are
        // released.
        ForwarderSimpleFragment target = this.target;
        // Calling unbind a second time throws, because target is null after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's view fields become null, so code using them after unbind gets null.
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
        target.llFwdRemains = null;
        target.tvSMSFwdRemains2 = null;
        target.rlMissedCallFwd = null;
        target.rlLowBatteryFwd = null;

        ((CompoundButton) viewFwdSwitch).setOnCheckedChangeListener(null);
        // Each listener is removed before its reference is dropped, so these views no longer call
        // into the fragment.
        viewFwdSwitch = null;
        viewFwdAdvance.setOnClickListener(null);
        viewFwdAdvance = null;
        viewMissedCallFwd.setOnClickListener(null);
        viewMissedCallFwd = null;
        viewLowBatteryFwd.setOnClickListener(null);
        viewLowBatteryFwd = null;
        viewActivateNow.setOnClickListener(null);
        viewActivateNow = null;
    }
}
