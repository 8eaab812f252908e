/*
 * Shows the membership screen. Which of two panels is visible depends on whether LicenseManager
 * reports a valid license, and the buttons below lead to purchase, info, activation-notice and
 * upgrade screens or to a web page. refreshVipStatus does all the view work; it runs from
 * onActivityCreated, from onResume and after a successful unbind. Unbinding is a
 * confirm-then-request flow: unregisterVip posts the device id as JSON on an RxJava io thread, and
 * the reply comes back on the main thread. There showUnbindProgress, showUnbindFailed and
 * handleUnbindResult share the progressDialog field.
 */
package com.syvotec.wozhuan3.ui.main.vip;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseFragment;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.common.domain.ILicense;
import com.syvotec.wozhuan3.common.domain.VipRequest;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.misc.EditNotifyActivationActivity;
import com.syvotec.wozhuan3.ui.vip.EditVIPActivity;
import com.syvotec.wozhuan3.ui.vip.VipInfoActivity;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SyncHttpClient;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class VipFragment extends BaseFragment {

    /**
     * Null until the first unbind attempt; set by showUnbindProgress when the request subscribes,
     * then dismissed by whichever of showUnbindFailed or handleUnbindResult runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Static, so one client serves every VipFragment instance; its blocking call is made only from
     * the io scheduler inside unregisterVip.
     */
    private static SyncHttpClient httpClient = new SyncHttpClient();

    public static VipFragment newInstance() {
        VipFragment fragment = new VipFragment();
        return fragment;
    }

    /**
     * Used only by the upgrade button; the purchase button repeats the same intent and transition
     * inline.
     */
    private void openEditVip() {
        Intent intent = new Intent(getHostActivity().getBaseContext(), EditVIPActivity.class);
        startActivity(intent);
        getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_newhome_vip, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First refresh happens here because views are looked up through the host activity, not
        // through the inflated root.
        refreshVipStatus();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, so coming back from any screen launched here shows the
        // current license state and rebinds the listeners.
        refreshVipStatus();
    }

    /**
     * Panels change only when both rlIsVIP and rlNotVIP exist. With a valid license the VIP panel
     * shows the level name and the alert text; without one, only the non-VIP panel shows. Button
     * binding below runs whatever the panel result.
     */
    protected void refreshVipStatus() {
        RelativeLayout rlIsVIP = (RelativeLayout) getHostActivity().findViewById(R.id.rlIsVIP);
        RelativeLayout rlNotVIP = (RelativeLayout) getHostActivity().findViewById(R.id.rlNotVIP);
        if (rlIsVIP != null && rlNotVIP != null) {
            ILicense lic = LicenseManager.getLicense(getHostActivity());
            if (LicenseManager.isLicenseValid(getHostActivity())) {
                rlIsVIP.setVisibility(View.VISIBLE);
                TextView tvTitleIsVipDesc = (TextView) getHostActivity().findViewById(R.id.tvTitleIsVipDesc);
                if (tvTitleIsVipDesc != null) {
                    String key = LicenseManager.getLicenseLevelName(getHostActivity());
                    tvTitleIsVipDesc.setText(key);
                }
                // Remaining days appear when getLicense returned null or the type is 3; other
                // types leave that text view as the layout defines it. Example: getRemainingDays
                // returning 12 fills vip_remaindays_template with "12".
                if (lic == null || lic.getType() == 3) {
                    TextView tvTitleIsVipRemainDays = (TextView) getHostActivity().findViewById(R.id.tvTitleIsVipRemainDays);
                    if (tvTitleIsVipRemainDays != null) {
                        tvTitleIsVipRemainDays.setVisibility(View.VISIBLE);
                        String remainDays = String.valueOf(LicenseManager.getRemainingDays(getHostActivity()));
                        tvTitleIsVipRemainDays.setText(String.format(getString(R.string.vip_remaindays_template), remainDays));
                    }
                }
                TextView tvTitleIsVipAlert = (TextView) getHostActivity().findViewById(R.id.tvTitleIsVipAlert);
                tvTitleIsVipAlert.setVisibility(View.VISIBLE);
                rlNotVIP.setVisibility(View.GONE);
            } else {
                rlIsVIP.setVisibility(View.GONE);
                rlNotVIP.setVisibility(View.VISIBLE);
            }
        }
        // These listeners are attached whether or not the panels were found; each one is guarded
        // only by its own null check.
        TextView btnVIPNow = (TextView) getHostActivity().findViewById(R.id.btnVIPNow);
        if (btnVIPNow != null) {
            btnVIPNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostActivity().getBaseContext(), EditVIPActivity.class);
                    startActivity(intent);
                    getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }

        TextView btnFreeNow = (TextView) getHostActivity().findViewById(R.id.btnFreeNow);
        if (btnFreeNow != null) {
            btnFreeNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChoiceDialog.showConfirm(getHostActivity(),
                            R.string.confirm_title,
                            R.string.confirm_free,
                            new ChoiceDialog.ChoiceListener() {
                                @Override
                                public void onChoice(int index) {
                                    // Only index 0 opens the English page; any other choice just
                                    // closes the dialog.
                                    if (index == 0) {
                                        // 创建一个Uri对象，表示要打开的网页地址
                                        Uri uri = Uri.parse("https://www.autoforward.example/en/");
                                        // 创建一个Intent对象，指定动作为ACTION_VIEW，即查看
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            // 启动Intent，打开网页
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            // 如果没有应用程序可以处理此Intent，则显示错误消息
                                            Toast.makeText(getHostActivity(), R.string.openweb_failed, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                }
            });
        }


        TextView btnVIPInfo1 = (TextView) getHostActivity().findViewById(R.id.btnVIPInfo1);
        TextView btnVIPInfo2 = (TextView) getHostActivity().findViewById(R.id.btnVIPInfo2);
        TextView btnVIPUnbind = (TextView) getHostActivity().findViewById(R.id.btnVIPUnbind);
        TextView btnVIPNotify = (TextView) getHostActivity().findViewById(R.id.btnVIPNotify);

        if (btnVIPInfo1 != null) {
            btnVIPInfo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostActivity().getBaseContext(), VipInfoActivity.class);
                    startActivity(intent);
                    getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }
        if (btnVIPInfo2 != null) {
            btnVIPInfo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostActivity().getBaseContext(), VipInfoActivity.class);
                    startActivity(intent);
                    getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }

        if (btnVIPUnbind != null) {

            btnVIPUnbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unbinding needs an explicit confirmation; index 0 starts unregisterVip and
                    // other indices do nothing.
                    ChoiceDialog.showConfirm(getHostActivity(),
                            R.string.confirm_title,
                            R.string.confirm_vip_unbind,
                            new ChoiceDialog.ChoiceListener() {
                                @Override
                                public void onChoice(int index) {
                                    if (index == 0) {
                                        unregisterVip();
                                    }
                                }
                            });
                }
            });
        }

        if (btnVIPNotify != null) {
            // Lifetime licenses hide the activation-notice button, but the listener below is
            // attached either way.
            if (LicenseManager.isLifetimeLicense(getHostActivity())) {
                btnVIPNotify.setVisibility(View.GONE);
            }
            btnVIPNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostActivity().getBaseContext(), EditNotifyActivationActivity.class);
                    startActivity(intent);
                    getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }
        // The base context is enough here because it is only passed to license and helper checks.
        Context context = getHostActivity().getBaseContext();
        TextView btnVIPUpgradeNow = (TextView) getHostActivity().findViewById(R.id.btnVIPUpgradeNow);
        // The upgrade button's visibility changes only while the license is valid. It is hidden
        // for lifetime licenses or when upgrades are disabled; otherwise it is shown and wired to
        // openEditVip. With no valid license, its layout visibility is left as it is.
        if (btnVIPUpgradeNow != null && LicenseManager.isLicenseValid(context)) {
            if (LicenseManager.isLifetimeLicense(context) || SmsAppHelper.isUpgradeDisabled(context)) {
                btnVIPUpgradeNow.setVisibility(View.GONE);
            } else {
                btnVIPUpgradeNow.setVisibility(View.VISIBLE);
                btnVIPUpgradeNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEditVip();
                    }
                });
            }
        }
        if (SmsAppHelper.isUpgradeDisabled(getHostActivity()) && LicenseManager.isLicenseValid(getHostActivity())) {
            btnVIPUpgradeNow.setVisibility(View.GONE);
        }
    }

    //解绑
    private void unregisterVip() {
        // Only the device id goes into the request body. The stored password is read here, before
        // the request, and is used only to fill in the success message.
        VipRequest vip = new VipRequest();
        String deviceId = App.getDeviceId(this.getHostActivity());
        vip.setDeviceId(deviceId);
        String userPassword = SettingsStore.getInstance(this.getContext()).getValue(this.getContext(), "DB_VIP_PASSWD");
        Gson gson = new Gson();
        // subscribeOn(io) moves the blocking HTTP call off the main thread, and
        // observeOn(mainThread) brings onNext and onError back so the handlers can touch dialogs
        // and toasts. Checked exceptions thrown by postUnregister leave subscribe and arrive in
        // onError.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> objectEmitter) throws InterruptedException, ExecutionException, TimeoutException {
                // Emits one value and sends no completion signal, so onComplete below does
                // nothing.
                objectEmitter.onNext(postUnregister(gson.toJson(vip)));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The progress dialog appears as soon as the subscription starts, before
                        // the request runs.
                        showUnbindProgress();
                    }

                    @Override
                    public void onNext(String s) {
                        // "failed" is tested before handleUnbindResult looks for "ok", so a reply
                        // holding both words counts as a failure and shows the unvip_passwd_failed
                        // text.
                        if (s == null || s.contains("failed")) {
                            showUnbindFailed(getString(R.string.unvip_passwd_failed));
                            return;
                        }
                        handleUnbindResult(s, userPassword);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and timeout exceptions arrive here. The exception message goes
                        // after the colon in the toast, and a null message prints as "null".
                        showUnbindFailed(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private String postUnregister(String params) throws InterruptedException, ExecutionException, TimeoutException {
        // Posts the JSON body to the unregVip2 path under the base URL that ApiUrls builds from
        // the context, and blocks until the client returns or throws.
        return httpClient.requestTextWithParam(getHostActivity(), ApiUrls.smsWebServiceUrl(this.getContext()) + "/unregVip2", params);
    }

    /**
     * Works with a null progressDialog, so it copes with a failure that comes before any dialog
     * was shown. Toast text is the submit-failed string, then ":", then the detail.
     */
    public void showUnbindFailed(String message) {
        if (progressDialog != null)
            progressDialog.dismiss();
        Toast.makeText(getHostActivity(), getString(R.string.unvip_failed_submit_failed) + ":" + message, Toast.LENGTH_LONG).show();
    }

    public void showUnbindProgress() {
        // The two true flags make it indeterminate and cancelable, with the same unactivating
        // string as title and message. Cancelling only closes the dialog; the request keeps
        // running.
        progressDialog = ProgressDialog.show(getHostActivity(),
                getString(R.string.unactivating),
                getString(R.string.unactivating), true, true);
    }

    /**
     * Success is any reply containing "ok": the license is cleared on the device, then a message
     * with the password substituted into unvip_ok is shown. Any other reply is only written to the
     * debug log, after the dialog has been dismissed. Exceptions are logged, not rethrown.
     */
    public void handleUnbindResult(String result, String userPassword) {
        if (progressDialog != null)
            progressDialog.dismiss();
        // A missing stored password becomes an empty string, so String.format does not insert
        // "null".
        if (userPassword == null) userPassword = "";
        try {
            if (result.contains("ok")) {
                LicenseManager.clearLicense(getHostActivity());
                final Context context = getHostActivity();
                ChoiceDialog.showMessage(getHostActivity(), context.getString(R.string.confirm_title), String.format(context.getString(R.string.unvip_ok), userPassword), new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int index) {
                        // refreshVipStatus runs before finish, so the panels reflect the cleared
                        // license.
                        refreshVipStatus();
                        getHostActivity().finish();
                    }
                });
            } else {
                DebugLog.logDebug(getHostActivity(), "unvip result:" + result);
            }
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
    }

}
