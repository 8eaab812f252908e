/*
 * Forwarder tab: shows the forwarding switch, this month's forward count, the remaining quota and
 * the rule count, and links to rule, settings, tools, notification and VIP screens. newInstance
 * pairs the fragment with a presenter; onCreateView inflates the layout and binds the annotated
 * fields and handlers through ButterKnife; each onResume asks the presenter to load data, and the
 * presenter answers through the show and hide methods. Turning the switch off goes through a
 * confirmation dialog before the presenter is told. The floating button opens a rule-type dialog
 * whose radio group is kept in a field and read when OK is chosen.
 */
package com.syvotec.wozhuan3.ui.main.forwarder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseFragment;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.SMSStat;
import com.syvotec.wozhuan3.ui.misc.AdvanceSettingsActivity;
import com.syvotec.wozhuan3.ui.misc.EditNotifFwdSettingsActivity;
import com.syvotec.wozhuan3.ui.misc.ToolsActivity;
import com.syvotec.wozhuan3.ui.rule.RulesActivity;
import com.syvotec.wozhuan3.ui.vip.EditVIPActivity;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.RuleMenuRouter;

public class ForwarderFragment extends BaseFragment implements ForwarderView {
    /**
     * These view fields are filled by the binding class during ButterKnife.bind in onCreateView
     * and are null before that.
     */
    @BindView(R.id.tvSMSFwdRulesDesc)
    TextView tvSMSFwdRulesDesc;
    @BindView(R.id.tvSMSFwdStatFwd2)
    TextView tvSMSFwdStatFwd2;
    @BindView(R.id.tvSMSFwdRemains2)
    TextView tvSMSFwdRemains2;
    @BindView(R.id.tvSMSFwdStatTotal)
    TextView tvSMSFwdStatTotal;
    @BindView(R.id.tvTitleSMSFwdRulesDetail)
    TextView tvTitleSMSFwdRulesDetail;
    @BindView(R.id.tvTitleFwdSwitchDetail)
    TextView tvTitleFwdSwitchDetail;
    @BindView(R.id.tvSMSFwdStatInbox2)
    TextView tvSMSFwdStatInbox2;
    @BindView(R.id.tvSMSFwdStatFwd3)
    TextView tvSMSFwdStatFwd3;
    /**
     * Container shown by showRemains and hidden by hideRemains.
     */
    @BindView(R.id.llFwdRemains)
    RelativeLayout llFwdRemains;
    @BindView(R.id.rlSMSForwarderStat)
    RelativeLayout rlSMSForwarderStat;
    /**
     * Checked changes reach onCheckChangedOfFwdSwitch through the listener the binding class
     * installs.
     */
    @BindView(R.id.cbSMSFwdSwitch)
    CheckBox cbSMSFwdSwitch;
    @BindView(R.id.rlSMSFwdRules)
    RelativeLayout rlSMSFwdRules;
    @BindView(R.id.rlSMSFwdAdvance)
    RelativeLayout rlSMSFwdAdvance;
    @BindView(R.id.rlSMSFwdTools)
    RelativeLayout rlSMSFwdTools;
    /**
     * Its click listener is set in setupFabListener, not by the binding class.
     */
    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * Set through setPresenter; newInstance and the presenter's constructor both store the same
     * instance here.
     */
    private ForwarderPresenter presenter;
    /**
     * Rechecked on every onResume, so the switch becomes editable again as soon as
     * App.isAppDisabled reports false.
     */
    private void updateSwitchEnabled() {
        if (App.isAppDisabled(getHostActivity())) {
            cbSMSFwdSwitch.setEnabled(false);
        } else {
            cbSMSFwdSwitch.setEnabled(true);
        }
    }

    /**
     * showRuleTypeDialog reports 0 for OK and 1 for cancel; only 0 does anything here.
     */
    private void setupFabListener() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRuleTypeDialog(getHostActivity(), new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int choiceIndex) {
                        if (choiceIndex == 0) {
                            // -1 means no radio button is checked, and then no editor opens.
                            int id = ruleTypeGroup.getCheckedRadioButtonId();
                            if (id != -1) {
                                //所选项的题目
                                RadioButton selectedItemForRuleType = ruleTypeGroup.findViewById(id);
                                if (selectedItemForRuleType != null) {
                                    // The button's visible text is both shown in the toast and
                                    // handed to RuleMenuRouter to choose the editor.
                                    String ruleMenu = selectedItemForRuleType.getText().toString();
                                    Toast.makeText(getHostActivity().getApplicationContext(), String.format(getHostActivity().getString(R.string.choose_rule_create_info), ruleMenu), Toast.LENGTH_SHORT).show();
                                    RuleMenuRouter.openRuleEditorForMenu(getHostActivity(), ruleMenu);
                                }
                            }
                            // Logged for every OK, including the -1 case.
                            DebugLog.logDebug(getHostActivity(), "ruleType:" + id);
                        }
                    }
                });
            }
        });
    }

    /**
     * The presenter's constructor already calls setPresenter on this fragment, so this call stores
     * the same object a second time.
     */
    public static ForwarderFragment newInstance() {
        ForwarderFragment fragment = new ForwarderFragment();
        fragment.setPresenter(new ForwarderPresenterImpl(fragment));
        return fragment;
    }

    @OnClick(R.id.btnActivateNow)
    public void activateNow() {
        Intent intent = new Intent(getHostActivity().getBaseContext(), EditVIPActivity.class);
        startActivity(intent);
        getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    /**
     * A null argument throws NullPointerException when it is unboxed. setChecked fires the
     * checkbox listener when the state changes, so showing false over a checked box runs
     * onCheckChangedOfFwdSwitch(false) and opens the confirmation dialog.
     */
    @Override
    public void showSwitch(Boolean onOrOff) {
        cbSMSFwdSwitch.setChecked(onOrOff);
        if (onOrOff) {
            tvTitleFwdSwitchDetail.setTextColor(Color.BLACK);
        } else {
            tvTitleFwdSwitchDetail.setTextColor(Color.RED);
            // Any exception while building the toast, such as a null host activity, is swallowed
            // so the switch state above is still applied.
            try {
                Toast.makeText(getHostActivity().getApplicationContext(), R.string.auto_fwd_switch_off, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                //	do nothing
            }
        }
    }

    /**
     * Shows the quota block only when the first argument is 0 or more; a negative value leaves its
     * visibility unchanged. For example, remains 5 shows the formatted title with 5, while remains
     * 0 or -2 replaces it with the exceed message.
     */
    @Override
    public void showRemains(int smsFwdThisMonth, int remains) {
        if (getHostActivity() == null) {
            return;
        }
        // The presenter calls this only for an unlicensed app, with this month's forward count
        // first, so the quota shows from the month's first day on.
        if (smsFwdThisMonth >= 0) {
            llFwdRemains.setVisibility(View.VISIBLE);
            tvSMSFwdRemains2.setText(String.format(getHostActivity().getString(R.string.title_fwd_remains), String.valueOf(remains)));

            if (remains <= 0) {
                tvSMSFwdRemains2.setText(getHostActivity().getString(R.string.exceed_fwd_count));
            }
        }
    }

    /**
     * remainMode is ignored; the block is hidden in every case.
     */
    @Override
    public void hideRemains(int remainMode) {
        llFwdRemains.setVisibility(View.GONE);
    }

    /**
     * Writes only this month's forward count, as HTML, into tvSMSFwdStatFwd2; the other stat views
     * stay untouched. Any exception, such as one from a null smsStat, is swallowed.
     */
    @Override
    public void showStat(SMSStat smsStat) {
        if (getHostActivity() == null) {
            return;
        }
        try {
            tvSMSFwdStatFwd2.setText(Html.fromHtml(String.format(getHostActivity().getString(R.string.fwd_stat_fwd), String.valueOf(smsStat.getSmsFwdThisMonth()))));
        } catch (Exception e) {
            //	do nothing
        }
    }

    /**
     * The hint text shows only when the count is 0. A null count prints as null in the title, then
     * throws when it is unboxed for the comparison. The rules click listener is replaced on every
     * call.
     */
    @Override
    public void showRulesCount(Integer count) {
        if (getHostActivity() == null) {
            return;
        }
        tvTitleSMSFwdRulesDetail.setText(Html.fromHtml(String.format(getHostActivity().getString(R.string.navSMSFwdRules), String.valueOf(count))));
        if (count == 0) {
            tvSMSFwdRulesDesc.setVisibility(View.VISIBLE);
        } else {
            tvSMSFwdRulesDesc.setVisibility(View.GONE);
        }
        rlSMSFwdRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getHostActivity().getBaseContext(), RulesActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Unchecking asks for confirmation; index 1 calls updateSwitch(true) and any other index
     * passes false. Checking goes straight to the presenter.
     */
    @OnCheckedChanged(R.id.cbSMSFwdSwitch)
    public void onCheckChangedOfFwdSwitch(final boolean isChecked) {
        if (isChecked == false) {
            ChoiceDialog.confirm(getHostActivity(), R.string.confirm_title,
                    R.string.confirm_turnoff_fwdswitch, new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int which) {
                            if (which == 1) {
                                presenter.updateSwitch(true);
                            } else {
                                presenter.updateSwitch(isChecked);
                            }
                        }
                    }
            );
        } else {
            if (presenter != null) {
                // Only this branch checks presenter for null; the dialog branch uses it directly.
                presenter.updateSwitch(isChecked);
            }
        }
    }

    @OnClick(R.id.rlSMSFwdAdvance)
    public void onClickFwdAdvance() {
        Intent intent = new Intent(getHostActivity().getBaseContext(), AdvanceSettingsActivity.class);
        startActivity(intent);
        getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    @OnClick(R.id.rlSMSFwdTools)
    public void onClickFwdTools() {
        Intent intent = new Intent(getHostActivity(), ToolsActivity.class);
        startActivity(intent);
        getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    @OnClick(R.id.rlFwdNotif)
    public void onClickRlFwdNotif() {
        Intent intent = new Intent(getHostActivity(), EditNotifFwdSettingsActivity.class);
        startActivity(intent);
        getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binding must come before setupFabListener, because fab is null until ButterKnife fills it;
     * the Unbinder returned by bind is not kept.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forwarder, parent, false);
        ButterKnife.bind(this, view);
        setupFabListener();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reloads on every resume: stats, then switch state, then the switch's enabled state, then the
     * remaining quota.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.loadSmsStat();
        presenter.loadSwitchState();
        updateSwitchEnabled();
        presenter.loadRemains();
    }

    @Override
    public void setPresenter(ForwarderPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Replaced each time the rule-type dialog is built, so the FAB callback reads the group of the
     * most recent dialog.
     */
    private RadioGroup ruleTypeGroup;
    /**
     * OK posts onChoice(0) through runOnUiThread, and cancel calls onChoice(1) directly; a null
     * callback makes both buttons simply close the dialog.
     */
    public void showRuleTypeDialog(final Activity activity, final ChoiceDialog.ChoiceListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.dialog_choosecreaterules, null);
        ruleTypeGroup = v.findViewById(R.id.rg_choose_rule_type);
        builder.setView(v);
// Add the buttons
        builder.setTitle(activity.getString(R.string.title_choose_rule_type));
        builder.setPositiveButton(activity.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (callback != null) {
                    // Dialog button clicks already run on the UI thread, so runOnUiThread runs the
                    // callback immediately.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onChoice(0);
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(activity.getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (callback != null) {
                    callback.onChoice(1);
                }
            }
        });
// Create the AlertDialog
        AlertDialog dialog = builder.create();
        // Sets the window width to wrap its content and the height to 200 pixels.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                200);
        dialog.show();
    }
}
