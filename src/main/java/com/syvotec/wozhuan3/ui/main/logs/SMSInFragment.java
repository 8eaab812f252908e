/*
 * Shows the incoming-SMS list with a load-more footer, a button that starts rule creation, and
 * three dismissible banners (rating, OTP guide and protect guide), and sends options-menu items to
 * other screens. onCreateView binds the views and sets up the video and add buttons. Each onResume
 * then rebuilds the rest through setupViews, restores the list and scroll position that onDetach
 * left in static fields, and asks the adapter to reload. Batch selection is a single toggle,
 * shared by the options menu and the close button, that shows or hides the top button bar and
 * switches the adapter's select mode. The rule dialog keeps its RadioGroup in a field, and the
 * choice callback reads that field afterwards.
 */
package com.syvotec.wozhuan3.ui.main.logs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseFragment;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.PermissionChecker;
import com.syvotec.wozhuan3.AppLog;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.ui.account.EditLoginActivity;
import com.syvotec.wozhuan3.ui.account.EditRegisterActivity;
import com.syvotec.wozhuan3.ui.main.EditQuickSettingsActivity;
import com.syvotec.wozhuan3.ui.misc.AboutActivity;
import com.syvotec.wozhuan3.ui.misc.EditFeedbackActivity;
import com.syvotec.wozhuan3.ui.misc.EditGuideActivity;
import com.syvotec.wozhuan3.ui.misc.EditHelpActivity;
import com.syvotec.wozhuan3.ui.rule.RulesActivity;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.FwdStatUtils;
import com.syvotec.wozhuan3.utils.RuleMenuRouter;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.UpdateChecker;

import java.util.List;

public class SMSInFragment extends BaseFragment {

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.llSmsFab)
    LinearLayout llSmsFab;


    @BindView(R.id.tvBtnShowVideo)
    TextView tvBtnShowVideo;

    @BindView(R.id.lvSMSIn)
    SMSInListView lvSMSIn;
    @BindView(R.id.tvAutoEmptyIn)
    TextView tvAutoEmptyIn;
    private SmsFlowAdapter adapter;
    private ProgressDialog progressDialog;
    private boolean progressVisible;


    /**
     * Assigned each time showChooseRuleDialog builds its dialog. createRule's callback reads the
     * checked button from it, so it is always set before that callback can fire.
     */
    private RadioGroup ruleTypeGroup;

    private RelativeLayout topButtonsLayout;
    /**
     * Current batch-selection state; options item 1 flips it and every resume clears it.
     */
    private boolean selectionMode = false;

    /**
     * Static, so the saved list and scroll point outlive this fragment instance. onDetach writes
     * them and restoreState reads them back.
     */
    private static int listPosition, listOffset;
    private static List<ISMS> savedSmsList;

    /**
     * Public static flag. In this class only onCreate reads it, through isBatchMode, and when it
     * is true it calls updateProgress(false).
     */
    public static boolean batchMode;
    private static Object lock = new Object();

    private boolean isBatchMode() {
        return batchMode;
    }

    public static SMSInFragment newInstance() {
        return new SMSInFragment();
    }


    /**
     * Opens the rule-type dialog and acts only on the confirm choice (0); cancel reports 1, which
     * this callback ignores.
     */
    private void createRule() {
        showChooseRuleDialog(getHostActivity(), new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                if (which == 0) {
                    // RadioGroup returns -1 when no button is checked; then no editor opens and
                    // only the debug log line runs.
                    int ruleType = ruleTypeGroup.getCheckedRadioButtonId();
                    if (ruleType != -1) {
                        RadioButton radioButton = (RadioButton) ruleTypeGroup.findViewById(ruleType);
                        if (radioButton != null) {
                            String ruleTypeStr = radioButton.getText().toString();
                            Toast.makeText(getHostActivity().getApplicationContext(),
                                    String.format(getString(R.string.choose_rule_create_info), ruleTypeStr), Toast.LENGTH_SHORT).show();
                            // The router receives the button's displayed label text, not its view
                            // id.
                            RuleMenuRouter.openRuleEditorForMenu(getHostActivity(), ruleTypeStr);
                        }
                    }
                    DebugLog.logDebug(getHostActivity(), "ruleType:" + ruleType);
                }
            }
        });

    }

    /**
     * 设置批量选择模式(true:进入批量选择模式;false:退出批量选择模式)
     */

    private void setSelectionMode(final boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (selectionMode == true) {
            //进入批处理
            if (topButtonsLayout != null) {
                topButtonsLayout.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.setSelectMode(true);
                }
            }
        } else {
            //退出批处理
            if (topButtonsLayout != null) {
                topButtonsLayout.setVisibility(View.GONE);
                adapter.setSelectMode(false);
            }
        }
    }

    public void showChooseRuleDialog(final Activity ac,
                                     final ChoiceDialog.ChoiceListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        LayoutInflater inflater = ac.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_choosecreaterules, null);
        ruleTypeGroup = (RadioGroup) dialogLayout.findViewById(R.id.rg_choose_rule_type);
        builder.setView(dialogLayout);
        builder.setTitle(ac.getString(R.string.title_choose_rule_type));
        builder.setPositiveButton(ac.getString(R.string.confirm_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (listener != null) {
                            // The confirm choice is posted to the UI thread, while the cancel
                            // choice calls the listener directly.
                            ac.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onChoice(0);
                                }
                            });
                        }
                    }
                });
        builder.setNegativeButton(ac.getString(R.string.confirm_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (listener != null) {
                            listener.onChoice(1);
                        }
                    }
                });
        AlertDialog dialog = builder.create();

        Window window = dialog.getWindow();
        // Width wraps content; height is a fixed 200, and Window.setLayout takes sizes in pixels.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                200);
        dialog.show();
    }

    /**
     * Stores the flag and reloads the adapter if one exists. Nothing else in this class reads
     * progressVisible.
     */
    public void updateProgress(boolean showProgress) {
        DebugLog.logDebug(getHostActivity(), "sif update showprogress called " + showProgress);
        progressVisible = showProgress;
        if (adapter != null) {
            adapter.reload();
        }
    }

    public void setAdapterRefreshing(boolean refreshing) {
        if (adapter != null) {
            adapter.reloadWithDialog(refreshing);
        }
    }

    /**
     * Creates the adapter lazily and reuses it, so onResume and setupViews can both call this
     * without replacing the adapter the list already holds.
     */
    private void ensureAdapter() {
        if (adapter == null) {
            adapter = new SmsFlowAdapter(getHostActivity(), this, getHostActivity());
        }
    }

    private void setupFabClick() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRule();
            }
        });
    }

    private void setupOtpGuide() {
        FragmentActivity ac = getHostActivity();
        // The OTP banner is shown only when at least one user rule exists, the user has not
        // dismissed it, and this month's forward count is at least 3. For example, with 2 forwards
        // the method returns before making it visible. Returns that come before the dismissed
        // check leave the banner's current visibility unchanged.
        if (RuleManager.countUserRules(ac) <= 0) {
            return;
        }
        TextView tvBtnShowOtpGuide = (TextView) getHostActivity().findViewById(R.id.tvBtnShowOtpGuide);
        final RelativeLayout rlSMSInOtpGuideButtons = (RelativeLayout) getHostActivity().findViewById(R.id.rlSMSInOtpGuideButtons);
        if (SmsAppHelper.isOtpGuideHidden(ac)) {
            rlSMSInOtpGuideButtons.setVisibility(View.GONE);
            return;
        }
        if (RuleManager.countUserRules(getHostActivity()) <= 0) {
            return;
        }

        if (FwdStatUtils.getMonthFwdCount(ac) < 3) {
            return;
        }

        rlSMSInOtpGuideButtons.setVisibility(View.VISIBLE);

        tvBtnShowOtpGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = getString(R.string.showOtpGuide);
                Intent intent = new Intent(getHostActivity(), EditHelpActivity.class);
                intent.putExtra("helpTitle", title);
                intent.putExtra("helpContentResId", R.string.help_content_otp_guide);
                startActivity(intent);
                getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
            }
        });
        final TextView tvBtnHideOtpGuide = (TextView) getHostActivity().findViewById(R.id.tvBtnHideOtpGuide);
        tvBtnHideOtpGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rlSMSInOtpGuideButtons.setVisibility(View.GONE);
                // The dismissal is persisted, so later setup runs take the hidden branch above.
                SmsAppHelper.markOtpGuideHidden(getHostActivity());
            }
        });

    }

    private void setupVideoButton() {
        // The video button stays only when hasChannelPrefixB is true; otherwise it is removed from
        // the layout.
        if (!SmsAppHelper.hasChannelPrefixB(getHostActivity())) {
            tvBtnShowVideo.setVisibility(View.GONE);
        }
    }

    private void setupProtectGuide() {
        FragmentActivity ac = getHostActivity();

        TextView tvBtnShowProtectGuide = (TextView) getHostActivity().findViewById(R.id.tvBtnShowProtectGuide);
        final RelativeLayout rlSMSInProtectGuideButtons = (RelativeLayout) getHostActivity().findViewById(R.id.rlSMSInProtectGuideButtons);
        // With no user rules the method returns and the banner keeps its layout visibility.
        // Otherwise it is hidden when it was dismissed or when hasChannelPrefixB is true. In every
        // other case it is shown with both buttons wired.
        if (RuleManager.countUserRules(ac) <= 0) {
            return;
        } else {
            if (SmsAppHelper.isProtectGuideHidden(ac) || SmsAppHelper.hasChannelPrefixB(ac)) {

                rlSMSInProtectGuideButtons.setVisibility(View.GONE);
            } else {
                rlSMSInProtectGuideButtons.setVisibility(View.VISIBLE);
                tvBtnShowProtectGuide.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SmsAppHelper.openPermGuide(getHostActivity());
                    }
                });
                final TextView tvBtnHideProtectGuide = (TextView) getHostActivity().findViewById(R.id.tvBtnHideProtectGuide);
                tvBtnHideProtectGuide.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        rlSMSInProtectGuideButtons.setVisibility(View.GONE);
                        SmsAppHelper.hideProtectGuide(getHostActivity());

                    }
                });
            }

        }
    }

    private void setupRateButtons() {
        final Context context = getHostActivity();

        RelativeLayout rlRateButtons = (RelativeLayout) getHostActivity().findViewById(R.id.rlRateButtons);
        // If the app is already rated or the bar was dismissed, the bar is hidden. Otherwise it
        // appears only when supportsApiLevel10 passes and at least 10 forwards were counted this
        // month, so 9 forwards leaves it as laid out.
        if (SmsAppHelper.isRated(context) || SmsAppHelper.isRateHidden(context)) {
            rlRateButtons.setVisibility(View.GONE);
            return;
        }
        if (!SmsAppHelper.supportsApiLevel10(context)) {
            return;
        }
        if (FwdStatUtils.getMonthFwdCount(context) < 10) {
            return;
        }
        rlRateButtons.setVisibility(View.VISIBLE);

        TextView tvBtnRate = (TextView) getHostActivity().findViewById(R.id.tvBtnRate);
        tvBtnRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SmsAppHelper.openMarketRate(getHostActivity());
            }
        });

        TextView tvRateNotShow = (TextView) getHostActivity().findViewById(R.id.tvRateNotShow);
        tvRateNotShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SmsAppHelper.hideRateDialog(context);
                rlRateButtons.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on every onResume. Each listener set here replaces the one from the previous run rather
     * than adding to it.
     */
    protected void setupViews() {
        ensureAdapter();
        setupRateButtons();
        setupOtpGuide();
        setupProtectGuide();

        // Kept in a field because setSelectionMode shows and hides this bar.
        topButtonsLayout = (RelativeLayout) getHostActivity().findViewById(R.id.rlSMSInTopButtons);
        TextView btnSelectAll = (TextView) getHostActivity().findViewById(R.id.tvBtnSelectAllSMSIn);
        btnSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.toggleSelectAll();
                AppLog.logEvent("smsin batch select all");
            }
        });

        TextView btnCloseSelection = (TextView) getHostActivity().findViewById(R.id.tvBtnCloseSelectionMode);
        btnCloseSelection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCloseSelection(v);
                AppLog.logEvent("smsin batch close");
            }
        });

        if (lvSMSIn != null) {
            lvSMSIn.setEmptyView(tvAutoEmptyIn);
        }

        if (lvSMSIn != null) {
            lvSMSIn.setAdapter(adapter);
            lvSMSIn.setFastScrollEnabled(true);
        }
        // A view holds one OnClickListener, so this replaces the one SMSInListView put on its
        // footer label; this version also logs the event. Failures from loadOlder are swallowed.
        lvSMSIn.getLoadMoreButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    adapter.loadOlder(true);
                    AppLog.logEvent("smsin load more");
                } catch (Exception e) {
                    // ignore
                }
            }
        });
        onSetupDone();
    }

    /**
     * Hook to be called when {@link #setupViews()} is finished.
     */
    private void onSetupDone() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, as an indeterminate spinner that the user cannot
        // cancel.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getHostActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getHostActivity().getString(
                    R.string.loading_SMS));
        }
        if (isBatchMode()) {
            DebugLog.logDebug(getHostActivity(), "sif refresh update...");
            updateProgress(false);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int viewId = v.getId();
        switch (viewId) {
            // Only the message list gets items, with menu ids 1 to 4; any other view gets just the
            // superclass's menu.
            case R.id.lvSMSIn: {
                menu.setHeaderTitle(R.string.smsflow_contextmenu_header);
                menu.add(0, 1, 0, R.string.sms_contextmenu_copy);
                menu.add(0, 2, 0, R.string.sms_contextmenu_forward);
                menu.add(0, 3, 0, R.string.sms_contextmenu_fav);
                menu.add(0, 4, 0, R.string.sms_contextmenu_more);
            }
            break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_smsin, container, false);
        ButterKnife.bind(this, root);
        setupVideoButton();
        setupFabClick();
        return root;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    /**
     * Saves the adapter's list and the scroll point into the static fields. The offset is the top
     * of the first visible row: row 12 scrolled 30 pixels up gives listPosition 12 and listOffset
     * -30, which restoreState replays through setSelectionFromTop.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (adapter != null) {
            savedSmsList = adapter.getSmsList();

        }
        listPosition = this.lvSMSIn.getFirstVisiblePosition();
        View view = this.lvSMSIn.getChildAt(0);
        listOffset = (view == null) ? 0 : view.getTop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id has its own if, so at most one branch matches a given item, and super's result
        // is always returned.
        if (item.getItemId() == 1) {
            // batch mode
            AppLog.logEvent("smsin batch process");
            // Toggles batch selection, showing or hiding the top button bar.
            setSelectionMode(!selectionMode);
        }

        if (item.getItemId() == 2) {
            AppLog.logEvent("smsin refresh");
            adapter.reloadWithDialog(true);
            Toast.makeText(getHostActivity().getApplicationContext(), R.string.refresh_ok, Toast.LENGTH_SHORT)
                    .show();
        }
        if (item.getItemId() == 5) {
            // give feedback
            AppLog.logEvent("smsin feedback");
            startActivity(new Intent(getHostActivity(), EditFeedbackActivity.class));
        }
        if (item.getItemId() == 6) {
            // check update
            AppLog.logEvent("check_update_smsin");
            UpdateChecker checker = new UpdateChecker();
            checker.checkAndUpdate(getHostActivity(), true, true);
        }
        if (item.getItemId() == 16) {
            // application rating
            SmsAppHelper.openMarketRate(getHostActivity());
        }
        // Ids 8 and 15 open the same screen; only 8 adds the startFromInner extra.
        if (item.getItemId() == 8) {
            Intent intent = new Intent(getHostActivity(), EditQuickSettingsActivity.class);
            intent.putExtra("startFromInner", true);
            startActivity(intent);
        }
        if (item.getItemId() == 9) {
            // register
            startActivity(new Intent(getHostActivity(), EditRegisterActivity.class));
        }
        if (item.getItemId() == 10) {
            // login
            startActivity(new Intent(getHostActivity(), EditLoginActivity.class));
        }

        if (item.getItemId() == 7) {
            startActivity(new Intent(getHostActivity(), AboutActivity.class));
        }
        if (item.getItemId() == 17) {
            // 说明
            startActivity(new Intent(getHostActivity(), EditGuideActivity.class));
        }

        if (item.getItemId() == 12) {
            // new fwd
            AppLog.logEvent("smsin new fwd rule");
            startActivity(new Intent(getHostActivity(), RulesActivity.class));
        }
        if (item.getItemId() == 15) {
            AppLog.logEvent("smsin new fake");
            // new fake
            startActivity(new Intent(getHostActivity(), EditQuickSettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // setupViews repeats the adapter creation and setAdapter. restoreState runs after the list
        // has its adapter, so the list swap and the scroll restore apply to the adapter the list
        // is showing.
        ensureAdapter();
        if (lvSMSIn != null) {
            lvSMSIn.setAdapter(adapter);
        }
        setupViews();
        // Passing null means only the static list and position saved by onDetach are applied.
        restoreState(null);
        if (adapter != null) {
            adapter.setActivity(getHostActivity());
        }
        adapter.reloadWithDialog(false);
        int countadapterview = adapter.getCount();
        // Every resume turns batch selection off and hides the top bar.
        setSelectionMode(false);
        // Checks READ_SMS through PermissionChecker on each resume.
        PermissionChecker.checkPermissions(getContext(), new String[]{Manifest.permission.READ_SMS});
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void onCloseSelection(View view) {
        setSelectionMode(false);
    }

    /**
     * A non-empty saved list replaces the adapter's list, while a null or empty one is ignored. A
     * saved position of 0 is never applied, so its offset is dropped as well.
     */
    public void restoreState(Bundle savedInstanceState) {
        DebugLog.logDebug(getHostActivity(), "sif restoreValue...");
        if (savedInstanceState != null) {
            // The list is read under a fixed string key and cast to a list of ISMS without a
            // check.
            savedSmsList = (List<ISMS>) savedInstanceState
                    .getSerializable("2131231448");
        }
        if (savedSmsList != null && savedSmsList.size() > 0) {
            adapter.setSmsList(savedSmsList);
        }
        if (listPosition > 0) {
            if (lvSMSIn != null) {
                lvSMSIn.setSelectionFromTop(listPosition, listOffset);
            }
        }

    }
}
