/*
 * Shows the SMS forwarding dashboard: the on/off switch, forward statistics, the monthly remainder
 * for unlicensed use and the rule count, plus rows that open settings screens. Each resume asks
 * the presenter to reload statistics, switch state and rule count. The presenter answers through
 * the ForwarderView methods on the main thread. ButterKnife attaches views and click handlers in
 * onCreateView, and toggling the checkbox goes to the presenter, with a confirmation dialog when
 * turning forwarding off.
 */
package com.syvotec.wozhuan3.ui.main.forwarder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseFragment;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.SMSStat;
import com.syvotec.wozhuan3.ui.misc.AdvanceSettingsActivity;
import com.syvotec.wozhuan3.ui.misc.EditLowBatteryFwdSettingsActivity;
import com.syvotec.wozhuan3.ui.misc.EditMissedCallFwdSettingsActivity2;
import com.syvotec.wozhuan3.ui.rule.RulesActivity;
import com.syvotec.wozhuan3.ui.vip.EditVIPActivity;

public class ForwarderSimpleFragment extends BaseFragment implements ForwarderView {
    /**
     * Set through setPresenter; onResume uses it without a null check, so it must be assigned
     * before the fragment resumes.
     */
    private ForwarderPresenter presenter;

    /**
     * These fields are filled by ForwarderSimpleFragment_ViewBinding during ButterKnife.bind and
     * set back to null by its unbind.
     */
    @BindView(R.id.tvSMSFwdStatInbox2)
    TextView tvSMSFwdStatInbox2;
    @BindView(R.id.tvSMSFwdStatFwd2)
    TextView tvSMSFwdStatFwd2;
    @BindView(R.id.tvSMSFwdStatFwd3)
    TextView tvSMSFwdStatFwd3;
    @BindView(R.id.tvSMSFwdStatTotal)
    TextView tvSMSFwdStatTotal;
    @BindView(R.id.cbSMSFwdSwitch)
    CheckBox cbSMSFwdSwitch;
    @BindView(R.id.tvTitleFwdSwitchDetail)
    TextView tvTitleFwdSwitchDetail;
    @BindView(R.id.tvTitleSMSFwdRulesDetail)
    TextView tvTitleSMSFwdRulesDetail;
    @BindView(R.id.tvSMSFwdRulesDesc)
    TextView tvSMSFwdRulesDesc;
    @BindView(R.id.rlSMSFwdRules)
    RelativeLayout rlSMSFwdRules;
    @BindView(R.id.rlSMSFwdAdvance)
    RelativeLayout rlSMSFwdAdvance;
    @BindView(R.id.llFwdRemains)
    RelativeLayout llFwdRemains;
    @BindView(R.id.tvSMSFwdRemains2)
    TextView tvSMSFwdRemains2;
    @BindView(R.id.rlMissedCallFwd)
    RelativeLayout rlMissedCallFwd;
    @BindView(R.id.rlLowBatteryFwd)
    RelativeLayout rlLowBatteryFwd;

    /**
     * Bound to the activate-now button by ForwarderSimpleFragment_ViewBinding; opens the VIP
     * screen with a slide-in transition.
     */
    @OnClick
    public void activateNow() {
        Intent intent = new Intent(getContextActivity().getBaseContext(), EditVIPActivity.class);
        startActivity(intent);
        getContextActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    /**
     * Disables the switch while the app is disabled and re-enables it otherwise, so a resume
     * reflects a change in either direction.
     */
    private void refreshSwitchEnabled() {
        if (App.isAppDisabled(getContextActivity())) {
            cbSMSFwdSwitch.setEnabled(false);
        } else {
            cbSMSFwdSwitch.setEnabled(true);
        }
    }

    @Override
    public void showSwitch(Boolean enabled) {
        // setChecked fires the checkbox's change listener when the state differs, so a value
        // loaded from storage also reaches onCheckChangedOfFwdSwitch.
        cbSMSFwdSwitch.setChecked(enabled);
        if (enabled) {
            tvTitleFwdSwitchDetail.setTextColor(Color.BLACK);
        } else {
            // The off state turns the title red and shows a long toast on every call, including
            // each resume while forwarding is off.
            tvTitleFwdSwitchDetail.setTextColor(Color.RED);
            Toast.makeText(getContextActivity().getApplicationContext(), getString(R.string.auto_fwd_switch_off),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showRemains(int smsFwdThisMonth, int left) {
        // With no forwards this month, the panel's visibility is left as it was.
        if (smsFwdThisMonth > 0) {
            llFwdRemains.setVisibility(View.VISIBLE);
            tvSMSFwdRemains2.setText(String.format(getString(R.string.title_fwd_remains), String.valueOf(left)));
            // Example: 15 forwards gives left 0, so the remainder text is replaced by the
            // quota-exceeded text.
            if (left <= 0) {
                tvSMSFwdRemains2.setText(getString(R.string.exceed_fwd_count));
            }
        }
    }

    @Override
    public void hideRemains(int count) {
        llFwdRemains.setVisibility(View.GONE);
    }

    @Override
    public void showStat(SMSStat stat) {
        tvSMSFwdStatTotal.setText(Html.fromHtml(String.format(getString(R.string.fwd_stat_total),
                String.valueOf(stat.getTotalSMS()), String.valueOf(stat.getTotalFwded()))));

        tvSMSFwdStatFwd2.setText(Html.fromHtml(String.format(getString(R.string.fwd_stat_fwd),
                String.valueOf(stat.getSmsFwdToday()), String.valueOf(stat.getSmsFwdThisMonth()))));

        tvSMSFwdStatFwd3.setVisibility(View.GONE);
    }

    @Override
    public void showRulesCount(Integer count) {
        // The count is formatted into an HTML string resource before display.
        tvTitleSMSFwdRulesDetail.setText(
                android.text.Html.fromHtml(String.format(getString(R.string.navSMSFwdRules), String.valueOf(count))));
        // An empty rule list shows the extra description line.
        if (count == 0) {
            tvSMSFwdRulesDesc.setVisibility(View.VISIBLE);
        } else {
            tvSMSFwdRulesDesc.setVisibility(View.GONE);
        }

        // The click listener is replaced on each call; it opens the rules list.
        rlSMSFwdRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ForwarderSimpleFragment.this.getContextActivity().getBaseContext(),
                        RulesActivity.class);
                ForwarderSimpleFragment.this.startActivity(intent);
            }
        });
    }

    @Override
    public void setPresenter(ForwarderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Unchecking asks for confirmation first; checking is applied at once.
     */
    @OnCheckedChanged
    public void onCheckChangedOfFwdSwitch(boolean checked) {
        if (!checked) {
            ChoiceDialog.show(getContextActivity(), R.string.confirm_title, R.string.confirm_turnoff_fwdswitch,
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int which) {
                            // Choice 1 turns forwarding back on; any other choice saves the off
                            // state.
                            if (which == 1) {
                                presenter.updateSwitch(true);
                            } else {
                                presenter.updateSwitch(checked);
                            }
                        }
                    });
        } else {
            // Skipped if no presenter has been set yet.
            if (presenter != null) {
                presenter.updateSwitch(checked);
            }
        }
    }

    @OnClick
    public void onClickFwdAdvance() {
        Intent intent = new Intent(getContextActivity().getBaseContext(), AdvanceSettingsActivity.class);
        startActivity(intent);
        getContextActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    @OnClick
    public void onClickRlMissedCallFwd() {
        Intent intent = new Intent(getContextActivity().getBaseContext(), EditMissedCallFwdSettingsActivity2.class);
        startActivity(intent);
        getContextActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    @OnClick
    public void onClickLowBatteryFwd() {
        Intent intent = new Intent(getContextActivity().getBaseContext(), EditLowBatteryFwdSettingsActivity.class);
        startActivity(intent);
        getContextActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forwarder_simple, container, false);
        // Binding must happen before the row fields below are used, because they are null until
        // then.
        ButterKnife.bind(this, view);

        // When the app is disabled, the missed-call and low-battery rows are turned off and do not
        // react to clicks.
        if (App.isAppDisabled(getContextActivity())) {
            rlMissedCallFwd.setEnabled(false);
            rlLowBatteryFwd.setEnabled(false);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These loads finish asynchronously on the main thread, so their view updates can arrive
        // in any order; refreshSwitchEnabled runs at once.
        presenter.loadSmsStat();
        presenter.loadSwitchState();
        refreshSwitchEnabled();
        presenter.loadRemains();
    }
}
