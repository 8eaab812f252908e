/*
 * Lets the user keep a list of email addresses, have a server send a verification mail to any of
 * them, and store the list as JSON in settings. onCreate binds the views, attaches an
 * EmailTargetAdapter and fills it from the stored "DB_EMAIL_TARGETS" value. The add, delete and
 * verify actions all change the adapter's list, which is the only in-memory copy. Verification
 * posts over HTTP on an io thread and applies the result on the main thread, with a progress
 * dialog shown in between. Saving checks the list size against the license limit, then writes or
 * removes the setting and finishes with RESULT_OK.
 */
package com.syvotec.wozhuan3.ui.email;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.EmailTarget;
import com.syvotec.wozhuan3.domain.SendMailRequest;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.validation.ListUtils;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.TimeUtil;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.EmailForwarder;
import com.syvotec.wozhuan3.utils.JsonConverters;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.ConnectivityUtils;
import com.syvotec.wozhuan3.utils.EntQrDialogHelper;
import com.syvotec.wozhuan3.utils.BackupUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class EditFwdEmailTargetsActivity extends BaseSubActivity {

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @BindView(R.id.lvEmailAddressList)
    ListView lvEmailAddressList;
    @BindView(R.id.etInputNewEmailaddressList)
    EditText etInputNewEmailaddressList;
    @BindView(R.id.tvAutoEmptyEmailList)
    TextView tvAutoEmptyEmailList;
    EmailTargetAdapter adapter;
    ProgressDialog progressDialog;
    private static Gson gson = new Gson();
    /**
     * A single static client serves every instance; sendVerifyEmail calls it synchronously, so it
     * must run off the main thread, as verifyEmail arranges.
     */
    private static SyncHttpClient mailSender = new SyncHttpClient();

    /**
     * Holds the targets with the newest first; duplicates are detected with indexOf, so they
     * depend on EmailTarget's equals.
     */
    private class EmailTargetAdapter extends BaseAdapter {

        private List<EmailTarget> targets = new ArrayList<>();

        /**
         * A target is inserted at index 0 only if it is not already present, so adding b to [a]
         * gives [b, a]. The list view is refreshed even when nothing was added.
         */
        public void addTarget(EmailTarget target) {
            if (targets.indexOf(target) == -1) {
                targets.add(0, target);
            }
            notifyDataSetChanged();
        }

        /**
         * Each new element goes to the front in turn, so a given [a, b] ends up as [b, a] ahead of
         * the existing entries. A null or empty argument changes nothing and triggers no refresh.
         */
        public void addTargets(List<EmailTarget> ts) {
            if (ts == null || ts.size() <= 0) {
                return;
            }
            for (EmailTarget t : ts) {
                if (targets.indexOf(t) == -1) {
                    targets.add(0, t);
                }
            }
            notifyDataSetChanged();
        }

        public void removeTarget(EmailTarget t) {
            targets.remove(t);
            notifyDataSetChanged();
        }


        /**
         * Returns the adapter's own list, so save and the limit check see every add and delete at
         * once.
         */
        public List<EmailTarget> getTargets() {
            return targets;
        }

        /**
         * Merges through addTargets rather than replacing, so entries already in the adapter stay.
         */
        public void setTargets(List<EmailTarget> ts) {
            if (ts == null || ts.size() <= 0) {
                return;
            }
            this.addTargets(ts);
            notifyDataSetChanged();
        }

        public int getCount() {
            return targets == null ? 0 : targets.size();
        }

        @Override
        public Object getItem(int position) {
            return targets == null ? null : targets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call instead of reusing the passed view. The delete and
         * verify listeners capture this row's target, so the dialogs act on that object.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.email_target_list_item, null);
            final EmailTarget target = (EmailTarget) getItem(position);
            if (target != null) {
                TextView m = (TextView) view.findViewById(R.id.tvEmailAddress);
                final TextView deleteBtn = (TextView) view.findViewById(R.id.btnDeleteEmailAddress);
                TextView verifyBtn = (TextView) view.findViewById(R.id.btnVerifyEmailAddress);
                final TextView statusText = (TextView) view.findViewById(R.id.tvEmailStatus);
                if (m != null) {
                    m.setText(target.getEmail());
                }
                // A verified target hides its verify button, so it can't be verified again from
                // this row.
                if (target.isVerified()) {
                    verifyBtn.setVisibility(View.GONE);
                    statusText.setText(R.string.email_verified);
                } else {
                    verifyBtn.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.email_unverified);
                }
                if (deleteBtn != null) {
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDelete(target);
                        }
                    });
                }
                if (verifyBtn != null) {
                    verifyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmVerify(target);
                        }
                    });
                }
            }
            return view;
        }


    }

    /**
     * Choice 0 counts as confirmation. The removal only changes the adapter; the stored list
     * changes only when save runs.
     */
    private void confirmDelete(final EmailTarget t) {
        ChoiceDialog.showConfirm(this, null, getString(R.string.confirm_delete_email) + ":" + t.getEmail(),
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        if (which == 0) {
                            adapter.removeTarget(t);
                            Toast.makeText(getBaseContext(), R.string.deleteOk,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void confirmVerify(final EmailTarget t) {
        ChoiceDialog.showConfirmRes(this,
                R.string.confirm_title, R.string.confirm_verify_Email,
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        if (which == 0) {
                            verifyEmail(t);
                        }
                    }
                });

    }

    /**
     * Blocking call that posts the request as JSON. The current time in millis serves as the sms
     * id, key, request id and received date, so all four carry the same value. Returns true only
     * when the response contains "ok" (for example " ok "). Any exception is logged and gives
     * false.
     */
    private Boolean sendVerifyEmail(Context context, EmailTarget t) {
        SendMailRequest r = new SendMailRequest();
        r.setDeviceId(App.getDeviceId(this));
        r.setSmsId(String.valueOf(System.currentTimeMillis()));
        r.setSmsKey(r.getSmsId());
        r.setReqId(r.getSmsId());
        r.setSubject(getString(R.string.verify_email_template));
        r.setDate(TimeUtil.formatDateTimeMillis(this, Long.parseLong(r.getSmsId())));
        r.setSmsRecvDate(Long.parseLong(r.getSmsId()));
        r.setBody("ddd");
        r.setRealBody(r.getBody());
        r.setSmsFrom("");
        r.setTo(t.getEmail());
        r.setSendViaSMTP(false);
        try {
            String ret = mailSender.requestTextWithParam(this, ApiUrls.emailVerifyUrl(context), gson.toJson(r));
            if (ret != null && ret.length() > 0 && ret.trim().contains("ok")) {
                return true;
            }
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
        return false;
    }

    /**
     * Stops with a toast when offline. Otherwise the observable emits exactly one result and never
     * completes. The progress dialog opens in onSubscribe and is closed by onVerifyResult or
     * showVerifyError.
     */
    private void verifyEmail(final EmailTarget t) {
        if (!ConnectivityUtils.isOnline(this)) {
            Toast.makeText(this, R.string.need_network, Toast.LENGTH_LONG).show();
            return;
        }
        // send the verification mail in the background, report back on the main thread
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> e) {
                e.onNext(sendVerifyEmail(EditFwdEmailTargetsActivity.this, t));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showProgress();
                    }

                    @Override
                    public void onNext(Boolean b) {
                        onVerifyResult(t, b);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showVerifyError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Closes the progress dialog, then puts msg into the verify_email_failed format string.
     */
    private void showVerifyError(final String msg) {
        dismissProgress();
        Toast.makeText(this, String.format(getString(R.string.verify_email_failed), msg), Toast.LENGTH_LONG).show();
    }

    /**
     * The flag is stored on the target object itself, so it lasts only if the list is saved later.
     * On failure, the address is used as the error message.
     */
    private void onVerifyResult(final EmailTarget t, final Boolean verified) {
        dismissProgress();
        t.setVerified(verified);
        adapter.notifyDataSetChanged();
        if (!verified) {
            showVerifyError(t.getEmail());
        }
    }

    /**
     * The comparison is strictly greater, so a list exactly at the limit passes. With a limit of
     * 3, four targets block saving.
     */
    private boolean exceedsTargetLimit() {
        return adapter.getTargets() != null && adapter.getTargets().size() > LicenseManager.getLicenseLimit(this);
    }

    /**
     * When over the limit nothing is written: depending on the channel checks, the user gets
     * either a toast or the download dialog. Otherwise the list is stored, the backup hook runs,
     * RESULT_OK is set and the activity closes.
     */
    private void save() {
        if (exceedsTargetLimit()) {
            if (SmsAppHelper.hasForeignChannelPrefix(this) || SmsAppHelper.hasChannelKeyword(this)) {
                Toast.makeText(this, R.string.exceed_free_target_count, Toast.LENGTH_LONG).show();
            } else {
                EntQrDialogHelper.confirmEntDownload(this);
            }
            return;
        }
        if (saveTargets()) {
            BackupUtil.onSettingsSaved(this);
            Toast.makeText(this, R.string.save_ok, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * ButterKnife.bind runs after setContentView so the ids resolve, and before the list view is
     * touched. The adapter must exist before loadTargets fills it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_email_target_emails);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setTitle(getString(R.string.title_edit_Email_addressList));
        adapter = new EmailTargetAdapter();
        lvEmailAddressList.setEmptyView(tvAutoEmptyEmailList);
        lvEmailAddressList.setAdapter(adapter);
        loadTargets();
    }

    /**
     * A blank value, a parse that yields null, or a stored list longer than the license limit all
     * leave the adapter empty; the oversized list is ignored in full, not truncated.
     */
    private void loadTargets() {
        String v = SettingsStore.getInstance(this).getValue(this, "DB_EMAIL_TARGETS");
        if (StringUtils.isNotBlank(v)) {
            List<EmailTarget> ts = JsonConverters.emailTargetsFromJson(v);
            if (ts != null && ts.size() <= LicenseManager.getLicenseLimit(this)) {
                adapter.setTargets(ts);
            }
        }
    }

    /**
     * An empty list removes the key, so the next loadTargets finds it blank. Both branches return
     * true.
     */
    private boolean saveTargets() {
        List<EmailTarget> newTargets = adapter.getTargets();
        if (ListUtils.isNotEmpty(newTargets)) {
            final String v = JsonConverters.emailTargetsToJson(newTargets);
            SettingsStore.getInstance(this).setValue(this, "DB_EMAIL_TARGETS", v);
        } else {
            SettingsStore.getInstance(this).removeValue(this, "DB_EMAIL_TARGETS");
        }
        return true;
    }

    /**
     * Any exception from dismiss is swallowed, so a failed close can't crash the result handling.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The last two arguments make the dialog indeterminate and cancelable by the user.
     */
    public void showProgress() {
        progressDialog = ProgressDialog.show(this, getString(R.string.doing), getString(R.string.doing_email_verify), true, true);
    }

    /**
     * Blank and invalid input show the same toast. The check runs on the raw text, but the trimmed
     * value is stored, and the field is cleared only after a successful add.
     */
    @OnClick
    public void onClickInputNewEmailAddress() {

        adapter.getCount();
        String v = etInputNewEmailaddressList.getText().toString();
        if (v == null || v.trim().length() == 0) {
            Toast.makeText(getBaseContext(), R.string.no_email_to_insert, Toast.LENGTH_LONG).show();
            return;
        }
        if (!EmailForwarder.isValidEmailAddress(v)) {
            Toast.makeText(getBaseContext(), R.string.no_email_to_insert, Toast.LENGTH_LONG).show();
            return;
        }
        v = v.trim();
        adapter.addTarget(EmailTarget.newTarget(v));
        etInputNewEmailaddressList.setText("");
    }

    /**
     * An empty list needs confirmation first: choice 1 cancels, and any other choice goes on to
     * save.
     */
    @OnClick
    public void onClickSave() {
        if (adapter.getCount() == 0) {
            ChoiceDialog.showConfirmRes(this,
                    R.string.confirm_title, R.string.confirm_save_empty_emailtargets,
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int which) {
                            if (which == 1) {
                                return;
                            }
                            save();
                        }
                    });
        } else {
            save();
        }
    }

}
