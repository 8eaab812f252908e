/*
 * Activates a VIP code typed as a 19-character dashed code. Once the server returns a decoded
 * result, it asks for confirmation, saves the result as the license, closes the screen and calls
 * RegisterManager.register. Each save handler checks the code and connectivity and builds a
 * VipRequest holding the Base64 code, device id and current time. It then runs a blocking HTTP
 * call on the io scheduler and observes the reply on the main thread. The observers share
 * progressDialog: onSubscribe opens it, and the response handlers and showActivationError dismiss
 * it. onSaveVip2 picks the entry or regVip2 endpoint by channel, and handleVipResponse decrypts
 * those envelope replies, while onSaveVip1 also sends registration data and reads a wrapped reply
 * in handleSaveVip1Response.
 */
package com.syvotec.wozhuan3.ui.vip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.common.domain.Reg3Req;
import com.syvotec.wozhuan3.common.domain.VipRequest;
import com.syvotec.wozhuan3.common.domain.VipResponse;
import com.syvotec.wozhuan3.common.domain.VipResponseWrapper;
import com.syvotec.wozhuan3.domain.RegResponse;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.validation.CryptoUtil;
import com.syvotec.wozhuan3.validation.PayloadEncoder;
import com.syvotec.wozhuan3.validation.RequestBuilder;
import com.syvotec.wozhuan3.validation.RequestEnvelope;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.utils.Base64CodecImpl;
import com.syvotec.wozhuan3.utils.Base64Utils;
import com.syvotec.wozhuan3.utils.ConnectivityUtils;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.EventLogger;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.RegisterManager;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SyncHttpClient;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class EditVIPActivity extends BaseSubActivity  {

    private ProgressDialog progressDialog;
    /**
     * Shared by every instance and used both to build request JSON and to parse server replies.
     */
    private static Gson gson = new Gson();
    /**
     * One client shared across instances; its calls block, so they are made only inside the
     * io-scheduler observables below.
     */
    private static SyncHttpClient vipHttpClient = new SyncHttpClient();

    /**
     * Reached only once a non-blank decoded result exists; the dialog callback applies the
     * license, which finishes the activity, and logs a success event.
     */
    private void confirmAndSave(final String vipResult) {
        ChoiceDialog.showConfirm(this, R.string.confirm_title, R.string.confirm_vip_bound, new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int btnIndex) {
                applyVipAndFinish(vipResult);
                EventLogger.logEventSimple(EditVIPActivity.this, "vipSuccess");
            }
        });
    }

    /**
     * Blocking request for the full URL built by the callers, whose query already carries the
     * encoded payload; callers invoke it only off the main thread.
     */
    private String requestVipFromServer(String requestUrl) throws InterruptedException, ExecutionException, TimeoutException {
        return vipHttpClient.requestText(this, requestUrl);
    }

    /**
     * Sends the request JSON as a parameter to the regVipP2 path under the web service base URL
     * from ApiUrls; blocking, so it is called only from the io scheduler.
     */
    private String requestVipP2(String jsonString) throws InterruptedException, ExecutionException, TimeoutException {
        return vipHttpClient.requestTextWithParam(this, ApiUrls.smsWebServiceUrl(this) + "/regVipP2", jsonString);
    }

    /**
     * regVip2 flow: it validates the code, stores it locally and sends an encrypted envelope that
     * also carries app info, then hands the reply to handleVipResponse.
     */
    private void submitVipRegVip2() {
        EditText et = (EditText) findViewById(R.id.etVipPasswd);
        String vipPasswd = et.getText().toString().trim().toUpperCase();
        // A code must be exactly 19 characters after trimming and upper-casing and must contain a
        // dash: " abcd-efgh-ijkl-mnop " becomes "ABCD-EFGH-IJKL-MNOP" and passes, while
        // "ABCDEFGHIJKLMNOPQRS" fails for lacking a dash.
        if (vipPasswd.length() != 19 || vipPasswd.contains("-") == false) {
            Toast.makeText(getApplicationContext(), R.string.bad_vip_passwd, Toast.LENGTH_LONG).show();
            return;
        }

        if (ConnectivityUtils.isOnline(this) == false) {
            Toast.makeText(getApplicationContext(), R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }

        // Started before the request, so the code is stored whether or not activation later
        // succeeds.
        saveVipPasswordAsync(vipPasswd);
        EventLogger.logEventSimple(this, "vipSave2");

        final VipRequest request = new VipRequest();
        request.setVp(Base64Utils.base64NoWrapEncode(vipPasswd));
        request.setDeviceId(App.getDeviceId(getBaseContext()));
        request.setTheTime(System.currentTimeMillis());

        // Adds app details into otherProps before the request is serialized, so they travel inside
        // the encrypted payload.
        fillOtherProps(request);
        // The request JSON is wrapped under the "regVip2" label, and only the encoded envelope
        // payload is sent, as the single vps query parameter.
        final RequestEnvelope requestEnvelope = RequestBuilder.encrypt(Base64CodecImpl.getInstance(), new Gson().toJson(request), "regVip2");
        Uri.Builder builder = new Uri.Builder().scheme("https").authority("www.vipstore.example")
                .path("/appweb/SMSWebService/sms/regVip2")
                .appendQueryParameter("vps", PayloadEncoder.encode(requestEnvelope.getPayload()));

        final Uri uri = builder.build();
        // The blocking call runs on the io scheduler and its reply is observed on the main thread,
        // where dialogs and toasts can be shown; an exception thrown inside subscribe reaches
        // onError instead of crashing.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws InterruptedException, ExecutionException, TimeoutException {
                        String respString = requestVipFromServer(uri.toString());
                        emitter.onNext(respString);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String respString) {
                        // Any reply that contains "failed" anywhere is treated as a rejected code,
                        // not just a reply equal to it.
                        if (respString != null && respString.indexOf("failed") == -1) {
                            handleVipResponse(respString);
                        } else {
                            showActivationError(getString(R.string.vip_passwd_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showActivationError(e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Runs on the calling main thread before the request starts, so the
                        // activating dialog appears at once.
                        showActivatingDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Sets the logo and fills the vipAppInfo format string with the app name, type and version
     * from SmsAppHelper.
     */
    private void showAppInfo() {
        ImageView iv = (ImageView) findViewById(R.id.ivAppLogo);
        iv.setImageResource(SmsAppHelper.getAppIconRes(this));

        TextView tv = (TextView) findViewById(R.id.tvAppInfo);
        String s = String.format(getString(R.string.vipAppInfo), SmsAppHelper.getAppName(this), SmsAppHelper.getAppType(this),
                SmsAppHelper.getAppVersion(this));
        tv.setText(s);
    }

    private void setupViews() {
        showAppInfo();
        // For channels with the keyword the first save button is hidden, leaving only the flows of
        // the other buttons.
        if (SmsAppHelper.hasChannelKeyword(this)) {
            this.findViewById(R.id.btnSaveVip1).setVisibility(View.GONE);
        }
    }

    /**
     * Shared reply handler for the regVip2, entry and onSaveVip3 flows; it dismisses the dialog
     * first, so the dialog is closed before any outcome.
     */
    private void handleVipResponse(String respString) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (StringUtils.isBlank(respString) || respString.equals("failed")) {
            DebugLog.logDebug(this, "Empty vp response got for activation ");
            Toast.makeText(getApplicationContext(), getString(R.string.vip_failed_submit_failed), Toast.LENGTH_LONG).show();
        } else {
            try {
                // lets the IOException handler below compile
                if (false) {
                    throw (IOException) null;
                }
                String resultKey;
                // The key must match the flow that produced the reply: keyword channels reach this
                // through submitVipEntry from onSaveVip2 and read regVipEntResult, and others read
                // regVip2Result.
                if (SmsAppHelper.hasChannelKeyword(this)) {
                    resultKey = "regVipEntResult";
                } else {
                    resultKey = "regVip2Result";
                }
                // The raw reply is treated as an envelope payload and decrypted under that key; a
                // blank result ends silently, because the dialog is already closed.
                RequestEnvelope<String> requestEnvelope = new RequestEnvelope<>(respString);
                String vipResult = RequestBuilder.decrypt(Base64CodecImpl.getInstance(), requestEnvelope, resultKey);
                if(StringUtils.isNotBlank(vipResult)) {
                    confirmAndSave(vipResult);
                }
            } catch (IOException ex) {
                DebugLog.logError("", ex);
            }
        }
    }

    /**
     * Runs the settings write on a new thread for each call, so the click handler does not wait on
     * storage; the code is stored under DB_VIP_PASSWD.
     */
    private void saveVipPasswordAsync(final String vipPasswd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SettingsStore.getInstance(EditVIPActivity.this).setValue(EditVIPActivity.this, "DB_VIP_PASSWD", vipPasswd);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_vip);
        super.onCreate(savedInstanceState);
        setupViews();
        setTitle(getString(R.string.navBeVip));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Opens the shop URL resource in whatever app handles ACTION_VIEW for it.
     */
    public void onGotoBuy(View v) {
        Uri uri = Uri.parse(getString(R.string.shop_url));
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    public void onGotoBuy2(View v) {
        // Channels with prefix B open the purchase page in a custom tab; every other channel falls
        // back to onGotoBuy.
        if (SmsAppHelper.hasChannelPrefixB(this)) {
            SmsAppHelper.openCustomTab(this, "https://www.vipstore.example/en/paypal");
        } else {
            onGotoBuy(v);
        }
    }

    /**
     * Combined flow: besides the code, the request carries this device's registration data, and
     * the reply includes both a registration response and the VIP result.
     */
    public void onSaveVip1(View v) {
        final EditText et = (EditText) findViewById(R.id.etVipPasswd);
        String vipPasswd = et.getText().toString().trim().toUpperCase();
        if (vipPasswd.length() != 19 || vipPasswd.contains("-") == false) {
            Toast.makeText(getApplicationContext(), R.string.bad_vip_passwd, Toast.LENGTH_LONG).show();
            return;
        }

        if (ConnectivityUtils.isOnline(this) == false) {
            Toast.makeText(getApplicationContext(), R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }

        EventLogger.logEventSimple(this, "vipSave1");
        final VipRequest request = new VipRequest();
        request.setVp(Base64Utils.base64NoWrapEncode(vipPasswd));
        request.setDeviceId(App.getDeviceId(getBaseContext()));
        request.setTheTime(System.currentTimeMillis());

        // The user built by RegisterManager is serialized, crypted under the "reg3" label, wrapped
        // in Reg3Req and nested as JSON inside the VIP request.
        String reqJson = gson.toJson(RegisterManager.buildUser(this));
        Reg3Req reg3Req = new Reg3Req();
        reg3Req.setReqJson(CryptoUtil.crypt(reqJson, "reg3"));
        request.setReg3ReqJson(gson.toJson(reg3Req));

        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws InterruptedException, ExecutionException, TimeoutException {
                        // Unlike the other flows, the whole request JSON is sent as a parameter
                        // rather than as an encrypted query payload.
                        String respString = requestVipP2(gson.toJson(request));
                        emitter.onNext(respString);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String respString) {
                        if (respString != null && respString.indexOf("failed") == -1) {
                            // Replies here are a JSON wrapper, so they go to
                            // handleSaveVip1Response instead of handleVipResponse.
                            handleSaveVip1Response(respString);
                        } else {
                            showActivationError(getString(R.string.vip_passwd_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showActivationError(e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        showActivatingDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Chooses the entry endpoint for keyword channels and the regVip2 endpoint otherwise; both
     * replies are read through handleVipResponse.
     */
    public void onSaveVip2(View v) {
        if (SmsAppHelper.hasChannelKeyword(this)) {
            submitVipEntry();
        } else {
            submitVipRegVip2();
        }
    }

    /**
     * Uses the same envelope and regVip2 path as submitVipRegVip2, but adds no otherProps, stores
     * no local copy of the code and targets a different fixed host.
     */
    public void onSaveVip3(View v) {
        final EditText et = (EditText) findViewById(R.id.etVipPasswd);
        String vipPasswd = et.getText().toString().trim().toUpperCase();
        if (vipPasswd.length() != 19 || vipPasswd.contains("-") == false) {
            Toast.makeText(getApplicationContext(), R.string.bad_vip_passwd, Toast.LENGTH_LONG).show();
            return;
        }

        if (ConnectivityUtils.isOnline(this) == false) {
            Toast.makeText(getApplicationContext(), R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }

        EventLogger.logEventSimple(this, "vipSave3");
        final VipRequest request = new VipRequest();
        request.setVp(Base64Utils.base64NoWrapEncode(vipPasswd));
        request.setDeviceId(App.getDeviceId(getBaseContext()));
        request.setTheTime(System.currentTimeMillis());

        final RequestEnvelope requestEnvelope = RequestBuilder.encrypt(Base64CodecImpl.getInstance(), new Gson().toJson(request), "regVip2");
        Uri.Builder builder = new Uri.Builder().scheme("https").authority("203.0.113.1")
                .path("/appweb/SMSWebService/sms/regVip2")
                .appendQueryParameter("vps", PayloadEncoder.encode(requestEnvelope.getPayload()));

        final Uri uri = builder.build();
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws InterruptedException, ExecutionException, TimeoutException {
                        String respString = requestVipFromServer(uri.toString());
                        emitter.onNext(respString);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String respString) {
                        if (respString != null && respString.indexOf("failed") == -1) {
                            handleVipResponse(respString);
                        } else {
                            showActivationError(getString(R.string.vip_passwd_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showActivationError(e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        showActivatingDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Entry flow for keyword channels: the envelope uses the "regVipEnt" label and path, matching
     * the regVipEntResult key that handleVipResponse decrypts with.
     */
    private void submitVipEntry() {
        EditText et = (EditText) findViewById(R.id.etVipPasswd);
        String vipPasswd = et.getText().toString().trim().toUpperCase();
        if (vipPasswd.length() != 19 || vipPasswd.contains("-") == false) {
            Toast.makeText(getApplicationContext(), R.string.bad_vip_passwd, Toast.LENGTH_LONG).show();
            return;
        }

        if (ConnectivityUtils.isOnline(this) == false) {
            Toast.makeText(getApplicationContext(), R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }

        saveVipPasswordAsync(vipPasswd);
        final VipRequest request = new VipRequest();
        request.setVp(Base64Utils.base64NoWrapEncode(vipPasswd));
        request.setDeviceId(App.getDeviceId(getBaseContext()));
        request.setTheTime(System.currentTimeMillis());

        final RequestEnvelope requestEnvelope = RequestBuilder.encrypt(Base64CodecImpl.getInstance(), gson.toJson(request), "regVipEnt");
        Uri.Builder builder = new Uri.Builder().scheme("https").authority("www.vipstore.example")
                .path("/appweb/SMSWebService/sms/regVipEnt")
                .appendQueryParameter("vps", PayloadEncoder.encode(requestEnvelope.getPayload()));

        final Uri uri = builder.build();
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws InterruptedException, ExecutionException, TimeoutException {
                        String respString = requestVipFromServer(uri.toString());
                        emitter.onNext(respString);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String respString) {
                        if (respString != null && respString.indexOf("failed") == -1) {
                            handleVipResponse(respString);
                        } else {
                            showActivationError(getString(R.string.vip_passwd_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showActivationError(e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        showActivatingDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Creates the map only when it is absent, so props set earlier are kept and SmsAppHelper adds
     * to them.
     */
    private void fillOtherProps(VipRequest req) {
        if (req.getOtherProps() == null) {
            req.setOtherProps(new HashMap<>());
        }
        SmsAppHelper.putAppInfo(this, req.getOtherProps());
    }

    /**
     * Saves the license, confirms with a toast and closes the screen; if saving throws, the toast
     * and finish are skipped and the screen stays open.
     */
    private void applyVipAndFinish(String vipString) {
        try {
            LicenseManager.saveLicense(this, vipString);
            Toast.makeText(getApplicationContext(), R.string.vip_ok, Toast.LENGTH_LONG).show();
            finish();
        } catch (Exception ex) {
            // ignore
        } finally {
            // Runs after success or failure and calls register with false; its own failures are
            // swallowed so they cannot escape the dialog callback.
            try {
                RegisterManager.getInstance().register(this, false);
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    /**
     * Dismisses any open activating dialog, logs the error text as the "ex" parameter, then shows
     * it after the generic failure text; a null message shows as "null".
     */
    public void showActivationError(String err) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // ignore
            }
        }

        EventLogger.logEventWithParam(this, "vipFailed", "ex", err);

        ChoiceDialog.showMessage(this, getString(R.string.confirm_title), getString(R.string.vip_failed_submit_failed) + ":" + err,
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int btnIndex) {
                    }
                });
    }

    /**
     * Each call creates a new dialog and stores it in the field, so the dismiss calls elsewhere
     * act on the latest one; it is cancelable, so the user can close it while the request
     * continues.
     */
    public void showActivatingDialog() {
        progressDialog = ProgressDialog.show(this, getString(R.string.activating),
                getString(R.string.activating), true, true);
    }

    public void onClickSlash(View v) {
        EditText et = (EditText) findViewById(R.id.etVipPasswd);
        // getSelectionStart and getSelectionEnd return -1 when there is no cursor, so both are
        // clamped to 0 and the dash goes at the start.
        int pos1 = Math.max(et.getSelectionStart(), 0);
        int pos2 = Math.max(et.getSelectionEnd(), 0);
        // Ordering the bounds handles backward selections: a start of 5 and an end of 2 give the
        // range 2 to 5, which is replaced by one dash, while a plain cursor at 4 gives 4 to 4, an
        // insertion.
        int sel1 = Math.min(pos1, pos2);
        int sel2 = Math.max(pos1, pos2);
        et.getText().replace(sel1, sel2, "-", 0, 1);
    }

    /**
     * Parses the JSON wrapper, crypts its encrypted field under the "vipresponse" label back into
     * JSON and reads a VipResponse from that JSON.
     */
    public void handleSaveVip1Response(String respString) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        String vipString = null;
        try {
            VipResponseWrapper wrapper = gson.fromJson(respString, VipResponseWrapper.class);
            if (wrapper != null) {
                String jsonString = CryptoUtil.crypt(wrapper.getVipResponseEncrypted(), "vipresponse");
                VipResponse vipResponse = gson.fromJson(jsonString, VipResponse.class);
                if (vipResponse != null) {
                    // load reg res first
                    RegResponse regResponse = gson.fromJson(vipResponse.getRegResponseJson(), RegResponse.class);
                    // Registration state is updated from the nested response even when the VIP
                    // result later turns out blank or "failed".
                    RegisterManager.getInstance().handleResponse(this, regResponse);

                    vipString = vipResponse.getVipResult();
                }
            }
        } catch (Exception ex) {
            // Any parse or crypt failure leaves vipString null, so after the toast no confirmation
            // is shown.
            DebugLog.logError("", ex);
            Toast.makeText(getApplicationContext(), getString(R.string.vip_failed_submit_failed) + ":" + ex, Toast.LENGTH_LONG).show();
        }
        // Only a non-blank result other than exactly "failed" reaches the confirmation dialog.
        if (StringUtils.isNotBlank(vipString) && vipString.equals("failed") == false) {
            confirmAndSave(vipString);
        }
    }

}
