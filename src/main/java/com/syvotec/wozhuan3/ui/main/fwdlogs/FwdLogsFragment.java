/*
 * Shows the stored forwarding logs in a list and lets the user start a new rule from a floating
 * button. onCreateView binds the views, fetches the StatsReporter singleton, wires up the button
 * and the list, and then calls loadLogs. loadLogs reads the logs on an IO thread and shows them on
 * the main thread behind a progress dialog; the host activity also calls it after clearing logs.
 * The button opens a radio-group dialog whose group is kept in a field, so the confirm callback
 * can read the checked type and open EditRuleActivity with a matching ruleType extra.
 */
package com.syvotec.wozhuan3.ui.main.fwdlogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseFragment;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.storage.StatsReporter;
import com.syvotec.wozhuan3.ui.rule.EditRuleActivity;
import com.syvotec.wozhuan3.utils.DebugLog;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class FwdLogsFragment extends BaseFragment {

    @BindView(R.id.fwdlogs_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    TextView tvEmptyView;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    private FwdLogsAdapter adapter;
    /**
     * Set in onCreateView before loadLogs runs, because the background task reads it.
     */
    private StatsReporter logManager;
    /**
     * Holds one dialog at a time. showProgress dismisses any previous dialog before replacing it,
     * and showLogs, dismissProgress and showError close it.
     */
    private ProgressDialog progressDialog;
    /**
     * Overwritten each time the choose dialog is built. The fab callback reads it after the user
     * confirms, so it refers to the most recently built dialog.
     */
    private RadioGroup ruleTypeGroup;

    private void showChooseRuleTypeDialog(@Nullable ChoiceDialog.ChoiceListener listener) {
        FragmentActivity activity = getHostActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View v = getHostActivity().getLayoutInflater().inflate(R.layout.dialog_choosecreaterules, null);

        // Kept in the field rather than passed to the listener, which only receives a choice
        // number.
        ruleTypeGroup = v.findViewById(R.id.rg_choose_rule_type);

        builder.setView(v);

        builder.setTitle(getString(R.string.title_choose_rule_type));

        builder.setPositiveButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (listener != null) {
                    // Dialog clicks already arrive on the UI thread, where runOnUiThread runs the
                    // task immediately, so confirm behaves like the direct cancel call below.
                    FwdLogsFragment.this.getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Zero signals confirm, matching the which == 0 check in
                            // setupFabClick; cancel passes 1.
                            listener.onChoice(0);
                        }
                    });
                }
            }
        });

        builder.setNegativeButton(getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (listener != null) {
                    listener.onChoice(1);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // The height is fixed at 200 pixels while the width wraps the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, 200);
        dialog.show();
    }

    private void openRuleEditor(String ruleTypeText) {
        // Nothing opens for empty text or for a label that matches none of the four menu strings.
        if (TextUtils.isNotEmpty(ruleTypeText)) {

            // Matching uses the radio button's displayed label, so the buttons must show the same
            // string resources these comparisons use.
            if (ruleTypeText.equals(getString(R.string.menu_byaddress))) {
                Intent intent = new Intent(getHostActivity(), EditRuleActivity.class);
                intent.putExtra("ruleType", ApiUrls.ruleTypeByNumber);
                getHostActivity().startActivity(intent);
            } else if (ruleTypeText.equals(getString(R.string.menu_bykeyword))) {
                Intent intent = new Intent(getHostActivity(), EditRuleActivity.class);
                intent.putExtra("ruleType", ApiUrls.ruleTypeByContent);
                getHostActivity().startActivity(intent);
            } else if (ruleTypeText.equals(getString(R.string.menu_byboth))) {
                Intent intent = new Intent(getHostActivity(), EditRuleActivity.class);
                intent.putExtra("ruleType", ApiUrls.ruleTypeByNumberAndContent);
                getHostActivity().startActivity(intent);
            } else if (ruleTypeText.equals(getString(R.string.menu_byany))) {
                Intent intent = new Intent(getHostActivity(), EditRuleActivity.class);
                intent.putExtra("ruleType", 3);
                getHostActivity().startActivity(intent);
            }
        }
    }

    private void setupRecyclerView() {
        // The adapter outlives the view, so a recreated view reattaches the same adapter with its
        // loaded logs. The layout manager is new each time because each recycler view needs its
        // own.
        if (adapter == null) {
            adapter = new FwdLogsAdapter(getHostActivity());
        }
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupFabClick() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FwdLogsFragment.this.showChooseRuleTypeDialog(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        if (which == 0) {
                            int rid = ruleTypeGroup.getCheckedRadioButtonId();
                            // getCheckedRadioButtonId returns -1 when no button is checked; then
                            // nothing opens and only the debug log below runs.
                            if (rid != -1) {
                                RadioButton rb = ruleTypeGroup.findViewById(rid);
                                if (rb != null) {
                                    String ruleTypeText = rb.getText().toString();
                                    Toast.makeText(
                                            getHostActivity().getApplicationContext(),
                                            String.format(getString(R.string.choose_rule_create_info), ruleTypeText),
                                            Toast.LENGTH_SHORT).show();
                                    // The toast is shown first, then the editor activity starts
                                    // for the chosen label.
                                    openRuleEditor(ruleTypeText);
                                }
                            }
                            DebugLog.logDebug(getContext(), "ruleType:" + rid);
                        }
                    }
                });
            }
        });
    }

    public static FwdLogsFragment newInstance() {
        return new FwdLogsFragment();
    }

    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Failures from dismiss are swallowed so the error toast still appears, prefixed with the
     * failed string and a colon.
     */
    private void showError(String msg) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignore) {
            }
        }
        Toast.makeText(getHostActivity(), getString(R.string.failed) + ":" + msg, Toast.LENGTH_LONG).show();
    }

    private void showProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The dialog is indeterminate and cancelable, so the user can close it with back before
        // the load finishes.
        progressDialog = ProgressDialog.show(getHostActivity(), getString(R.string.doing),
                getString(R.string.doing),
                true, true);
    }

    private void showLogs(List<FwdLog> result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A null or empty result shows the empty view; otherwise the empty view is hidden and only
        // the list is visible.
        if (result != null && result.size() > 0) {
            tvEmptyView.setVisibility(View.GONE);

        } else {
            tvEmptyView.setVisibility(View.VISIBLE);
        }
        // The adapter copies the result into its own list and refreshes every row.
        adapter.setLogs(result);
    }

    public void loadLogs() {
        // Load the logs in the background and show them on the main thread
        Observable.create(new ObservableOnSubscribe<List<FwdLog>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FwdLog>> emitter) {
                List<FwdLog> list = logManager.getLogs(FwdLogsFragment.this.getHostActivity());
                emitter.onNext(list);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FwdLog>>() {
                    @Override
                    public void onNext(List<FwdLog> value) {
                        showLogs(value);
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.logError("", e);
                        showError(e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showProgress();
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fwdlogs, container, false);
        // Binding must run before the setup calls below, which use recyclerView and fab.
        ButterKnife.bind(this, view);

        logManager = StatsReporter.getInstance();

        setupFabClick();

        setupRecyclerView();

        // Loading starts last, once the adapter exists to receive the result.
        loadLogs();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
