/*
 * Screen where the user logs in to an account, logs out, or unregisters it. initViews reads
 * DbLoginState and shows either the login form or the current account details. Login and
 * unregister each send one request on an RxJava io thread and handle the reply on the main thread:
 * the shared progress dialog is dismissed, the JSON reply is parsed, and any failure ends in a
 * dialog chosen by a numeric code. A successful login saves the profile and credentials in
 * SettingsStore and then offers to restore or upload a backup; the activity finishes after that
 * choice. Pending requests are held in a CompositeDisposable that onDestroy disposes.
 */
package com.syvotec.wozhuan3.ui.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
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
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.AppLog;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.common.domain.LoginRequest;
import com.syvotec.wozhuan3.common.domain.LoginResponse;
import com.syvotec.wozhuan3.common.domain.UnRegRequest;
import com.syvotec.wozhuan3.common.domain.UnRegResponse;
import com.syvotec.wozhuan3.common.domain.UnregUserWrapperRequest;
import com.syvotec.wozhuan3.common.domain.UnregUserWrapperResponse;
import com.syvotec.wozhuan3.domain.BackupSettings;
import com.syvotec.wozhuan3.validation.CryptoUtil;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.Base64Utils;
import com.syvotec.wozhuan3.utils.ConnectivityUtils;
import com.syvotec.wozhuan3.utils.DbLoginState;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.EventLogger;
import com.syvotec.wozhuan3.utils.RegisterManager;
import com.syvotec.wozhuan3.utils.ResultCallback;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.WebForwarder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class EditLoginActivity extends BaseSubActivity {

    /**
     * Set from the "fromRegister" intent extra; when true, finishWithResult returns RESULT_OK with
     * loginOk so the starting screen learns of the login.
     */
    private boolean fromRegister;

    /**
     * Shared by the login and unregister flows; it holds the dialog most recently shown by
     * showLoginProgress or showUnRegProgress.
     */
    private ProgressDialog progressDialog;
    private EditText userNameInput;
    private EditText passwordInput;
    private String userName;
    private String password;
    private Gson gson = new Gson();
    /**
     * Holds the subscriptions from doLogin and doUnReg so onDestroy can stop their callbacks from
     * reaching a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * 失败原因：未知错误
     */
    private static final int FAIL_UNKNOWN_ERROR = 5;

    /**
     * Static, so one client instance serves every instance of this activity.
     */
    private static SyncHttpClient httpHelper = new SyncHttpClient();
    /**
     * Created in onCreate on the main thread, so the runnables posted by showDialog run on the UI
     * thread.
     */
    private Handler handler;

    /**
     * Trims both fields and stores them in userName and password, which are later logged and saved
     * after a successful login. An empty field returns false without a toast of its own, and the
     * caller then shows input_not_valid. A short password shows both toasts: for example " abc12 "
     * trims to length 5, which is under 6, so it is rejected.
     */
    private boolean checkInput() {
        userName = userNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            return false;
        }
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        if (TextUtils.isNotEmpty(password)) {
            if (password.length() < 6) {
                Toast.makeText(getApplicationContext(), R.string.invalid_password_length, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Called after a login when the server reports no backup. If the device is offline it returns
     * without finishing, so the activity stays open. Otherwise choice 0 starts an upload, and any
     * choice then closes the screen.
     */
    private void confirmBackup() {
        if (!ConnectivityUtils.isOnline(this)) {
            Toast.makeText(getApplicationContext(), R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }
        ChoiceDialog.show(EditLoginActivity.this, getString(R.string.confirm_title),
                getString(R.string.confirm_login_backup), new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        if (which == 0) {
                            // 备份现在的数据
                            AppLog.log("backup now");
                            BackupUtil.backup(EditLoginActivity.this);
                        }
                        finishWithResult();
                    }
                });
    }

    /**
     * Called after a login when the server reports a backup. Choice 0 starts the asynchronous
     * download in restoreBackup, and finishWithResult runs right after without waiting, so the
     * restore callbacks show their toasts after the screen has closed.
     */
    private void confirmRestore() {
        if (!ConnectivityUtils.isOnline(this)) {
            Toast.makeText(getApplicationContext(), R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }
        ChoiceDialog.show(this, getString(R.string.confirm_title),
                getString(R.string.confirm_login_restore), new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        if (which == 0) {
                            // 恢复现在的数据
                            EventLogger.logEventWithParam(EditLoginActivity.this, "loginRestored",
                                    "userName", userName);
                            restoreBackup();
                        }
                        finishWithResult();
                    }
                });
    }

    /**
     * Builds the login payload with the current epoch-millisecond time and the device id,
     * serialises it with Gson, and sends it to "/login2" under the configured web service base
     * URL. Its only caller is doLogin's subscribe block, which runs on the io scheduler.
     */
    private String requestLogin(String userName, String pwd) throws InterruptedException, java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException {
        LoginRequest req = new LoginRequest();
        req.setTime(String.valueOf(System.currentTimeMillis()));
        req.setUserName(userName);
        req.setDeviceId(App.getDeviceId(EditLoginActivity.this));
        req.setUserPasswd(pwd);

        String reqJson = gson.toJson(req);
        return httpHelper.requestTextWithParam(this, ApiUrls.smsWebServiceUrl(this) + "/login2", reqJson);
    }

    /**
     * Serialises the unregister request, encrypts the JSON with CryptoUtil.crypt, Base64-encodes
     * it without line breaks, and sends it in the wrapper's request field to a fixed URL.
     * onUnRegResponse reverses this on the reply with the same crypt call.
     */
    private String requestUnReg(String userName) throws InterruptedException, java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException {
        UnRegRequest req = new UnRegRequest();
        req.setTime(String.valueOf(System.currentTimeMillis()));
        req.setUserName(userName);
        req.setDeviceId(App.getDeviceId(EditLoginActivity.this));
        req.setUserPasswd(SettingsStore.getInstance(this).getValue(this, "user.mobile"));

        String reqJson = gson.toJson(req);
        UnregUserWrapperRequest reqWrapper = new UnregUserWrapperRequest();
        String requestBase64 = Base64Utils.base64NoWrapEncode(CryptoUtil.crypt(reqJson, ""));
        reqWrapper.setRequest(requestBase64);
        String wrapperJson = gson.toJson(reqWrapper);
        return httpHelper.requestTextWithParam(this, "https://www.forwarder.example/appwebssl/mc/unRegUser", wrapperJson);
    }

    /**
     * Without the fromRegister flag the result is left unset, and the caller sees the platform's
     * default result.
     */
    private void finishWithResult() {
        if (fromRegister) {
            // 返回登录成功的结果
            Intent data = new Intent();
            data.putExtra("loginOk", true);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Turns a server failure code into a user message. Codes 1, 2, 4 and 5 have strings. Any other
     * code, such as 3, gives "", so the dialog shows only its title.
     */
    private String getFailMessage(int failCode) {
        switch (failCode) {
            case 1:
                return getString(R.string.reg_failed_inputerror);
            case 2:
                return getString(R.string.reg_failed_login);
            case 4:
                return getString(R.string.reg_failed_dberror);
            case 5:
                return getString(R.string.reg_failed_unknown_error);
            default:
                return "";
        }

    }

    @Override
    protected boolean hasOptionsMenu() {
        return false;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }


    /**
     * The two branches change the same set of views: logged in shows the account state with logout
     * and unregister buttons, and logged out shows the username and password form. btnRegister1 is
     * hidden only in the logged-in branch; otherwise it keeps its layout visibility.
     */
    private void initViews() {
        passwordInput = (EditText) findViewById(R.id.etLoginPasswd);
        userNameInput = (EditText) findViewById(R.id.etLoginUsername);
        boolean loggedIn = DbLoginState.isLoggedIn(this);
        if (loggedIn) {
            showLoginState();
            findViewById(R.id.tvLoginState).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSaveLogout).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSaveUnReg).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSaveLogin).setVisibility(View.GONE);
            findViewById(R.id.tvLoginWebUserNameHeader).setVisibility(View.GONE);
            findViewById(R.id.rlLoginWebUserName).setVisibility(View.GONE);
            findViewById(R.id.tvLoginPasswdSep).setVisibility(View.GONE);
            findViewById(R.id.rlLoginPasswd).setVisibility(View.GONE);
            findViewById(R.id.btnRegister1).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tvLoginState).setVisibility(View.GONE);
            findViewById(R.id.btnSaveLogout).setVisibility(View.GONE);
            findViewById(R.id.btnSaveUnReg).setVisibility(View.GONE);
            findViewById(R.id.btnSaveLogin).setVisibility(View.VISIBLE);
            findViewById(R.id.tvLoginWebUserNameHeader).setVisibility(View.VISIBLE);
            findViewById(R.id.rlLoginWebUserName).setVisibility(View.VISIBLE);
            findViewById(R.id.tvLoginPasswdSep).setVisibility(View.VISIBLE);
            findViewById(R.id.rlLoginPasswd).setVisibility(View.VISIBLE);
        }
        // fromRegister is read only when the intent carries at least one extra; otherwise it keeps
        // its default of false.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().size() > 0) {
            fromRegister = getIntent().getExtras().getBoolean("fromRegister", false);
        }
    }

    private void doLogin() {
        // Emits exactly one reply string and never calls onComplete. Exceptions thrown by
        // requestLogin go to onError.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> task)
                    throws InterruptedException,
                    java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException {
                // Sends the raw field text, not the trimmed userName and password that checkInput
                // stored and that onLoginResponse later saves.
                String resp = requestLogin(userNameInput.getText().toString(), passwordInput.getText().toString());
                task.onNext(resp);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs on the thread that calls subscribe, which is the main
                        // thread when the call comes from the login button, so it can show the
                        // progress dialog.
                        disposables.add(d);
                        showLoginProgress();
                    }

                    @Override
                    public void onNext(String resp) {
                        // An empty reply is handled as a failure in the same way as a network
                        // error.
                        if (resp != null && resp.length() > 0) {
                            onLoginResponse(resp);
                        } else {
                            onFailedLogin("Empty SMS");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The exception message is only logged by onFailedLogin; the user sees the
                        // generic unknown-error text.
                        onFailedLogin(e.getMessage());
                        DebugLog.logErrorToFile(EditLoginActivity.this, "login failed " + userNameInput.getText().toString(),
                                e);
                    }
                });
    }
    private void restoreBackup() {
        Toast.makeText(getApplicationContext(), R.string.restore_start, Toast.LENGTH_SHORT).show();
        final Context context = this;
        // On success, the downloaded text is first parsed as JSON. If that throws, it is
        // Base64-decoded and parsed again. A null result is turned into an exception so that it
        // ends in the same restore_failed toast.
        BackupUtil.download(this, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(getApplicationContext(), R.string.restore_get_message_ok, Toast.LENGTH_SHORT).show();
                BackupSettings settings;
                try {
                    settings = gson.fromJson(result, BackupSettings.class);
                } catch (Exception ex) {
                    settings = gson.fromJson(Base64Utils.base64Decode(result), BackupSettings.class);
                }
                try {
                    if (settings != null) {
                        BackupUtil.restore(context, settings);
                        // After the settings are applied, registration is run again with the
                        // restored values.
                        RegisterManager.getInstance().register(context, true);
                        Toast.makeText(getApplicationContext(), R.string.restore_ok, Toast.LENGTH_LONG).show();
                    } else {
                        throw new Exception();
                    }
                } catch (Exception ex) {
                    DebugLog.logError(result, ex);
                    Toast.makeText(getApplicationContext(), R.string.restore_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Exception ex) {
                DebugLog.logError(ex.getMessage(), ex);
                Toast.makeText(getApplicationContext(), R.string.restore_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts through handler so it can be called from any thread. Choice 0 closes the activity; any
     * other choice leaves it open so the user can try again. Exceptions from finish are swallowed.
     */
    private void showDialog(final String title, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ChoiceDialog.show(EditLoginActivity.this, title, message, new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        if (which == 0) {
                            try {
                                EditLoginActivity.this.finish();
                            } catch (Exception e) {
                                // just ignore it
                            }
                        }
                    }
                });
            }
        });
    }

    private void showLoginState() {
        TextView tvLoginState = (TextView) findViewById(R.id.tvLoginState);
        // The loginStateTempate string receives four values in this order: web user name, mobile,
        // nickname and email. Html.fromHtml renders any markup in the template.
        tvLoginState.setText(Html.fromHtml(String.format(getString(R.string.loginStateTempate),
                WebForwarder.getWebUserName(this),
                RegisterManager.getMobile(this),
                RegisterManager.getNickname(this),
                WebForwarder.getUserEmail(this))));
    }

    private void showFailure(String prefix, int faiCode) {
        showDialog(prefix, getFailMessage(faiCode));
    }

    private void doUnReg() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> task)
                    throws InterruptedException,
                    java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException {
                // Unregisters the account stored in settings, not whatever is typed in the
                // username field.
                String resp = requestUnReg(WebForwarder.getWebUserName(EditLoginActivity.this));
                task.onNext(resp);
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        showUnRegProgress();
                    }

                    @Override
                    public void onNext(String resp) {
                        // An empty reply is handled as a failure with a fixed message, not a parse
                        // attempt.
                        if (resp != null && resp.length() > 0) {
                            onUnRegResponse(resp);
                        } else {
                            onFailedUnReg("UnReg failed");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        onFailedUnReg(e.getMessage());
                        DebugLog.logError("", e);
                    }
                });
    }


    /**
     * Always shows code FAIL_UNKNOWN_ERROR regardless of message; it does not change the stored
     * login state.
     */
    public void onFailedLogin(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DebugLog.logDebug(this, "onFailedLogin:" + message);
        EventLogger.logEventWithParam(EditLoginActivity.this, "loginFailed",
                "userName", userName);
        showFailure(getString(R.string.login_failed), EditLoginActivity.FAIL_UNKNOWN_ERROR);
    }

    /**
     * Same handling as onFailedLogin, with the generic "failed" title. A failed unregister leaves
     * the login state unchanged.
     */
    public void onFailedUnReg(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DebugLog.logDebug(this, "onFailedUnReg:" + message);
        EventLogger.logEventWithParam(EditLoginActivity.this, "unRegFailed",
                "userName", userName);
        showFailure(getString(R.string.failed), EditLoginActivity.FAIL_UNKNOWN_ERROR);
    }

    /**
     * Indeterminate and cancelable. Cancelling only closes the dialog; the request keeps running
     * and its reply is still handled.
     */
    public void showLoginProgress() {
        progressDialog = ProgressDialog.show(this, getString(R.string.doing), getString(R.string.doing), true, true);
    }

    public void showUnRegProgress() {
        progressDialog = ProgressDialog.show(this, getString(R.string.doing), getString(R.string.doing), true, true);
    }

    /**
     * Dismissal is wrapped in try because the dialog may already be gone, for example after the
     * user cancelled it. If parsing fails, loginResponse stays null and the raw reply body is
     * shown as the dialog message. A reply that parses but is not successful marks the user logged
     * out and maps its code through getFailMessage.
     */
    public void onLoginResponse(String smsBody) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                //ignore
            }
        }
        LoginResponse loginResponse = null;
        try {
            loginResponse = gson.fromJson(smsBody, LoginResponse.class);
            DebugLog.logDebug(this, "got resp:" + loginResponse);
        } catch (Exception ex) {
            DebugLog.logError("", ex);
        }
        if (null == loginResponse || !loginResponse.isSuccessful()) {
            DbLoginState.setLoggedIn(this, false);
            if (null != loginResponse) {
                int faiCode = loginResponse.getCode();
                showFailure(getString(R.string.login_failed), faiCode);
            } else {
                showDialog(getString(R.string.login_failed), smsBody);
            }
        } else {
            try {
                Toast.makeText(getApplicationContext(), R.string.login_ok, Toast.LENGTH_LONG).show();
                DbLoginState.setLoggedIn(this, true);
                // Nickname and mobile are written only when non-empty, so values already stored
                // survive a reply that omits them.
                if (TextUtils.isNotEmpty(loginResponse.getNickName())) {
                    SettingsStore settingsStore = SettingsStore.getInstance(this);
                    settingsStore.setValue(this, "user.nickname", loginResponse.getNickName());
                }
                if (TextUtils.isNotEmpty(loginResponse.getMobileNumber())) {
                    SettingsStore.getInstance(this).setValue(this, "user.mobile", loginResponse.getMobileNumber());
                }
                SettingsStore.getInstance(this).setValue(this, "FWD_WEB_USER_NAME", userName);
                SettingsStore.getInstance(this).setValue(this, "FWD_WEB_USER_PASSWD", password);
                EventLogger.logEventWithParam(EditLoginActivity.this, "loginSuccess",
                        "userName", userName);
                // Both branches end in finishWithResult once the user answers, unless
                // confirmBackup or confirmRestore returns early because the device is offline.
                if (loginResponse.isHasBackup()) {
                    //有备份时
                    confirmRestore();
                } else {
                    //未备份时
                    confirmBackup();
                }

            } catch (Exception ex) {
                DebugLog.logError("", ex);
            }
        }
    }

    /**
     * Unwraps the reply in three steps: the wrapper JSON, then decryption of its response field,
     * then the inner UnRegResponse JSON. An exception at any step leaves unRegResponse null, and
     * the raw body is shown instead.
     */
    public void onUnRegResponse(String smsBody) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                //ignore
            }
        }
        UnregUserWrapperResponse unregUserWrapperResponse;
        UnRegResponse unRegResponse = null;
        try {
            unregUserWrapperResponse = gson.fromJson(smsBody, UnregUserWrapperResponse.class);
            String decryptResponse = CryptoUtil.crypt(unregUserWrapperResponse.getResponse(), "");
            unRegResponse = gson.fromJson(decryptResponse, UnRegResponse.class);
            DebugLog.logDebug(this, "got unreg resp:" + unRegResponse);
        } catch (Exception ex) {
            DebugLog.logError("", ex);
        }
        if (null == unRegResponse || !unRegResponse.isSuccessful()) {
            if (null != unRegResponse) {
                int faiCode = unRegResponse.getCode();
                showFailure(getString(R.string.failed), faiCode);
            } else {
                showDialog(getString(R.string.failed), smsBody);
            }
        } else {
            try {
                Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_LONG).show();
                // On success the user is logged out locally and the stored credentials are
                // overwritten with empty strings before the screen closes.
                DbLoginState.setLoggedIn(this, false);
                SettingsStore.getInstance(this).setValue(this, "FWD_WEB_USER_NAME", "");
                SettingsStore.getInstance(this).setValue(this, "FWD_WEB_USER_PASSWD", "");
                EventLogger.logEventWithParam(EditLoginActivity.this, "unRegSuccess",
                        "userName", userName);
                finish();
            } catch (Exception ex) {
                DebugLog.logError("", ex);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and before initViews, because initViews looks up
        // views by id.
        setContentView(R.layout.activity_edit_login);
        super.onCreate(savedInstanceState);
        // Must be created before any call to showDialog, which posts through it.
        handler = new Handler();
        initViews();
        setTitle(getString(R.string.navLogin));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the observers of any request still in flight from calling back into this
        // destroyed activity.
        disposables.dispose();
        super.onDestroy();
    }

    public void onGotoRegister(View view) {
        startActivity(new Intent(this, EditRegisterActivity.class));
    }

    /**
     * Input is checked before connectivity, so an invalid form gives input_not_valid even when the
     * device is offline.
     */
    public void onSaveLogin(View view) {
        if (!checkInput()) {
            Toast.makeText(getApplicationContext(), R.string.input_not_valid, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ConnectivityUtils.isOnline(this)) {
            Toast.makeText(getApplicationContext(), R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }
        doLogin();
    }

    /**
     * A local logout only: it clears the DbLoginState flag, makes no server call, and leaves the
     * saved FWD_WEB_USER_NAME and FWD_WEB_USER_PASSWD values in place.
     */
    public void onSaveLogout(View view) {
        ChoiceDialog.showById(this, R.string.confirm_title, R.string.confirm_logout, new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                if (which == 0) {
                    DbLoginState.setLoggedIn(EditLoginActivity.this, false);
                    Toast.makeText(EditLoginActivity.this.getApplicationContext(), R.string.logout_ok, Toast.LENGTH_LONG).show();
                    EditLoginActivity.this.finish();
                }
            }
        });
    }

    /**
     * Unregistering starts only after the user confirms with choice 0.
     */
    public void onSaveUnReg(View view) {
        ChoiceDialog.showById(this, R.string.confirm_title, R.string.confirm_unreg, new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                if (which == 0) {
                    doUnReg();
                }
            }
        });
    }
}
