/*
 * Implements the registration screen. It prefills the phone, nickname, user name, password and
 * email from stored values, validates the form, and posts either a registration request or an
 * email verification request as JSON to the SMS web service. Each blocking request runs on an
 * RxJava io thread, and its raw text reply comes back on the main thread to a handler that parses
 * it with Gson, dismisses the shared progress dialog and shows a toast or dialog. validateInput
 * must run before submitRegistration, because it fills the fields that the request and the success
 * handler read. On a successful registration the credentials are written to SettingsStore, the
 * login flag is set and the screen closes.
 */
package com.syvotec.wozhuan3.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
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
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.common.domain.RegAllRequest;
import com.syvotec.wozhuan3.common.domain.RegAllResponse;
import com.syvotec.wozhuan3.common.domain.VerifyEmailRequest;
import com.syvotec.wozhuan3.common.domain.VerifyEmailResponse;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.ConnectivityUtils;
import com.syvotec.wozhuan3.utils.DbLoginState;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.PhoneCallHelper;
import com.syvotec.wozhuan3.utils.RegisterManager;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.WebForwarder;
import com.syvotec.wozhuan3.validation.StringUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class EditRegisterActivity extends BaseSubActivity {
    /**
     * Shared by every instance of this screen; both web service calls go through it.
     */
    private static SyncHttpClient apiClient = new SyncHttpClient();
	private Handler handler;
	private EditText phoneView;
	private EditText passwordView;
	private EditText passwordRepeatView;
	private EditText nickNameView;
	private EditText userNameView;
	/**
	 * Filled from RegisterManager.getUserInfo: index 0 prefills the phone field and index 1 the
	 * nickname field.
	 */
	private String[] savedAccount;
	private String savedWebUserName;
	private String savedPassword;
	private String savedEmail;
	private ProgressDialog progressDialog;
	private EditText emailView;
	private EditText emailCodeView;
	/**
	 * Written by validateInput and read later by submitRegistration and onRegisterResponse, so
	 * they hold the values from the last successful validation.
	 */
	private String userName;
	private String password;
	private String phone;
	private String nickName;
	private String email;
	private String emailCode;
	private Gson gson = new Gson();
	/**
	 * Holds the subscription of each request so that onDestroy can stop results from reaching a
	 * finished screen.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Checks the form in order and stops at the first failure. Phone and email errors show their
	 * own toast, while a blank user name or password returns false silently and the caller's
	 * generic toast covers it.
	 */
	private boolean validateInput() {
		phone = phoneView.getText().toString().trim();
		if (StringUtils.isBlank(phone) || !PhoneCallHelper.isGlobalPhoneNumber(phone)) {
			Toast.makeText(this, R.string.invalid_localphone, Toast.LENGTH_LONG).show();
			return false;
		}
		userName = userNameView.getText().toString().trim();
		if (StringUtils.isBlank(userName)) {
			return false;
		}
		password = passwordView.getText().toString().trim();
		String password2 = passwordRepeatView.getText().toString().trim();
		if (StringUtils.isBlank(password) || StringUtils.isBlank(password2)) {
			return false;
		}
		email = emailView.getText().toString().trim();
		emailCode = emailCodeView.getText().toString().trim();
		// Email is optional: when it is blank, the code field is not checked at all. When it is
		// present, the code must be exactly six digits, so "123456" passes and "12345" or "12a456"
		// fails.
		if (StringUtils.isNotBlank(email)) {
			if (!StringUtils.isEmail(email)) {
				Toast.makeText(this, R.string.bad_email_address, Toast.LENGTH_LONG).show();
				return false;
			}
			if (StringUtils.isBlank(emailCode) || !emailCode.matches("\\d{6}")) {
				Toast.makeText(this, R.string.bad_email_verify_code, Toast.LENGTH_LONG).show();
				return false;
			}
		}

		// Both passwords are non-blank by this point, so they must be equal and at least six
		// characters long; "abc12" typed twice fails the length check.
		if (StringUtils.isNotBlank(password) || StringUtils.isNotBlank(password2)) {
			if (!password.equals(password2)) {
				Toast.makeText(this, R.string.invalid_password_repeat, Toast.LENGTH_LONG).show();
				return false;
			}
			if (password.length() < 6) {
				Toast.makeText(this, R.string.invalid_password_length, Toast.LENGTH_LONG).show();
				return false;
			}
		}

		nickName = nickNameView.getText().toString().trim();
		// An empty nickname falls back to the phone number, so the request always carries one.
		if (StringUtils.isBlank(nickName))
			nickName = phone;

		return true;
	}

    /**
     * The blocking HTTP call runs on an io thread and the reply is observed on the main thread. An
     * exception thrown inside subscribe reaches onError instead of onNext. onSubscribe registers
     * the subscription and shows progress before the request starts.
     */
    private void sendVerifyEmail() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> t) throws InterruptedException, ExecutionException, TimeoutException {
                String responseText = requestVerifyEmail();
                // Only one value is emitted and onComplete is never called, so all of the
                // observer's work happens in onNext.
                t.onNext(responseText);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
                showProgress();
            }

            @Override
            public void onNext(String responseText) {
                onVerifyEmailResponse(responseText);
            }

            @Override
            public void onError(Throwable e) {
                onVerifyEmailFailed(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });

	}

   /**
    * Runs on the io thread. Builds a VerifyEmailRequest from the email field, the device id and a
    * token hashed from that device id, then posts it as JSON to the /verifyEmail endpoint and
    * returns the reply body unparsed.
    */
   private String requestVerifyEmail() throws InterruptedException, ExecutionException, TimeoutException {
        String theEmail = emailView.getText().toString().trim();

        VerifyEmailRequest request = new VerifyEmailRequest();
        request.setTheEmailAddress(theEmail);
        String deviceId = App.getDeviceId(this);
        request.setDeviceId(deviceId);
        String token = SmsAppHelper.hashWithTimestamp(request.getDeviceId());
        request.setToken(token);
        boolean fromEn = SmsAppHelper.isChannelUnset(this);
        request.setFromEn(fromEn);
        String requestText = gson.toJson(request);
        String respText = apiClient.requestTextWithParam(this, ApiUrls.smsWebServiceUrl(this) + "/verifyEmail", requestText);
        return respText;

	}

	/**
	 * Maps a server failure code to its message. Codes 1 to 6 each have one, and any other code
	 * yields an empty string, so the dialog shows only its title. onRegisterFailed always passes 5
	 * for transport errors.
	 */
	private String getRegFailedMessage(int code) {
		String message = "";
		switch (code) {
			case 1:
				message = getString(R.string.reg_failed_inputerror);
				break;
			case 2:
				message = getString(R.string.reg_failed_phone_registered);
				break;
			case 3:
				message = getString(R.string.reg_failed_web_registered);
				break;
			case 4:
				message = getString(R.string.reg_failed_dberror);
				break;
			case 5:
				message = getString(R.string.reg_failed_unknown_error);
				break;
			case 6:
				message = getString(R.string.reg_failed_email_code_not_match);
				break;
		}
		return message;
	}

	/**
	 * Only codes 1, 5 and 6 have messages; for example, code 6 gives the too-many-times text and
	 * code 3 gives an empty string.
	 */
	private String getVerifyEmailErrorMessage(int code) {
		String message = "";
		switch (code) {
			case 1:
				message = getString(R.string.bad_email_address);
				break;
			case 6:
				message = getString(R.string.verify_email_too_many_times);
				break;
			case 5:
				message = getString(R.string.confirm_verify_email_failed);
				break;
		}
		return message;
	}


	private void initViews() {
		// When offline, a dialog is shown and any of its buttons finishes the screen. The views
		// below are still bound, so the form stays usable until the user answers.
		if (!ConnectivityUtils.isOnline(this)) {
			ChoiceDialog.showChoice(this, R.string.confirm_title, R.string.confirm_need_network,
					new ChoiceDialog.ChoiceListener() {

						@Override
						public void onChoice(int btn) {
							finish();
						}
					});
		}
		phoneView = (EditText) findViewById(R.id.etLocalPhone);
		passwordView = (EditText) findViewById(R.id.etRegPasswd1);
		passwordRepeatView = (EditText) findViewById(R.id.etRegPasswd2);
		nickNameView = (EditText) findViewById(R.id.etRegNickName);
		userNameView = (EditText) findViewById(R.id.etWebUserName);
		emailView = (EditText) findViewById(R.id.etEmail);
		emailCodeView = (EditText) findViewById(R.id.etEmailVerifyCode);

		savedAccount = RegisterManager.getUserInfo(this);
		if (savedAccount != null) {
			if (StringUtils.isNotBlank(savedAccount[0])) {
				phoneView.setText(savedAccount[0]);
			}
			if (StringUtils.isNotBlank(savedAccount[1])) {
				nickNameView.setText(savedAccount[1]);
			}
		}
		// The mobile number from RegisterManager is tried as a fallback only when the stored
		// account gave no phone.
		if (StringUtils.isBlank(phoneView.getText().toString())) {
			String phone = RegisterManager.getMobile(this);
			if (StringUtils.isNotBlank(phone))
				phoneView.setText(phone);
		}

		savedWebUserName = WebForwarder.getWebUserName(this);
		if (StringUtils.isNotBlank(savedWebUserName)) {
			userNameView.setText(savedWebUserName);
		}

		savedPassword = WebForwarder.getWebPassword(this);
		if (StringUtils.isNotBlank(savedPassword)) {
			// The saved password fills both fields so the repeat check in validateInput passes
			// without retyping.
			passwordView.setText(savedPassword);
			passwordRepeatView.setText(savedPassword);
		}

		savedEmail = WebForwarder.getUserEmail(this);
		if (StringUtils.isNotBlank(savedEmail)) {
			emailView.setText(savedEmail);
		}

	}

	/**
	 * A null title becomes the generic registration-failed title. The dialog is posted through
	 * handler, which onCreate creates, so this must not be called before onCreate.
	 */
	private void showResultDialog(String title, final String message) {
		if (title == null)
			title = getString(R.string.reg_failed);
		final String sTitle = title;
		handler.post(new Runnable() {
			public void run() {

				ChoiceDialog.showMessage(EditRegisterActivity.this, sTitle, message, new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int btn) {

					}
				});
			}
		});
	}

	/**
	 * Reads the fields filled by validateInput, so it is only called after that returns true.
	 */
	private void submitRegistration() {

		Observable.create(new ObservableOnSubscribe<String>() {

			@Override
			public void subscribe(ObservableEmitter<String> t) throws InterruptedException, ExecutionException, TimeoutException {
				String responseText = sendRegistration(userName, password, phone, nickName, email, emailCode);
				t.onNext(responseText);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

			@Override
			public void onSubscribe(Disposable d) {
				disposables.add(d);
				showProgress();
			}

			@Override
			public void onNext(String responseText) {
				onRegisterResponse(responseText);
			}

			@Override
			public void onError(Throwable e) {
				onRegisterFailed(e.getMessage());
			}

			@Override
			public void onComplete() {
			}
		});

	}

	/**
	 * Runs on the io thread. The email and its code travel in the otherProps map rather than as
	 * request fields, and are put there even when empty. The reply from /regall is returned
	 * unparsed.
	 */
	private String sendRegistration(String userName, String password, String phone, String nickName, String email, String emailCode)
			throws InterruptedException, ExecutionException, TimeoutException {
		RegAllRequest regAll = new RegAllRequest();
		regAll.setUserName(userName);
		regAll.setUserPasswd(password);
		String deviceId = App.getDeviceId(this);
		regAll.setDeviceId(deviceId);
		regAll.setPhoneNumber(phone);
		regAll.setNickName(nickName);

		Map<String, String> props = new HashMap<>();
		props.put("email", email);
		props.put("emailCode", emailCode);
		regAll.setOtherProps(props);

		String requestText = gson.toJson(regAll);
		String respText = apiClient.requestTextWithParam(this, ApiUrls.smsWebServiceUrl(this) + "/regall", requestText);
		return respText;
	}

	private void showRegisterError(int responseCode) {
		String regFailedMessge = getRegFailedMessage(responseCode);
		showResultDialog(null, regFailedMessge);
	}

	/**
	 * Transport or HTTP errors from submitRegistration land here. The message is only logged, and
	 * the user sees the unknown-error text for code 5.
	 */
	public void onRegisterFailed(String message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
        DebugLog.logDebug(this, "onFailedRegAll:" + message);
        showRegisterError(5);
    }

    /**
     * The error message is not shown; the user gets the generic verify-failed toast instead.
     */
    public void onVerifyEmailFailed(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.confirm_verify_email_failed), Toast.LENGTH_LONG).show();

	}

	/**
	 * Replaces progressDialog with a new indeterminate dialog that the user can cancel. Each
	 * response or failure handler dismisses whatever this field holds.
	 */
	public void showProgress() {
		progressDialog = ProgressDialog.show(this, getString(R.string.doing),
				getString(R.string.doing), true, true);

	}

    public void onRegisterResponse(String responseText) {
        if (progressDialog != null) {
            try {
                // dismiss is guarded because it can throw when the window is no longer attached,
                // and that must not stop the reply from being handled.
                progressDialog.dismiss();
            } catch (Exception e) {
                // ignore
            }
        }
        DebugLog.logDebugToFile(this, "regSuccess userName" + userName);
        RegAllResponse regAllResponse = null;
        // A reply that is not valid JSON leaves regAllResponse null, which sends control to the
        // branch that shows the raw reply text.
        try {
            regAllResponse = gson.fromJson(responseText, RegAllResponse.class);
        } catch (Exception e) {

        }
        if (regAllResponse != null && regAllResponse.isSuccessful()) {
            try {
                // On success, the login flag and the stored user name, password, nickname, mobile
                // and email are written before the screen closes. If any write throws, the error
                // is logged and the screen stays open.
                DbLoginState.setLoggedIn(this, true);
                SettingsStore.getInstance(this).setValue(this, "FWD_WEB_USER_NAME", userName);
                SettingsStore.getInstance(this).setValue(this, "FWD_WEB_USER_PASSWD", password);
                SettingsStore.getInstance(this).setValue(this, "user.nickname", nickName);
                SettingsStore.getInstance(this).setValue(this, "user.mobile", phone);
                SettingsStore.getInstance(this).setValue(this, "user.email", email);
                Toast.makeText(this, R.string.reg_ok, Toast.LENGTH_LONG).show();
                finish();

            } catch (Exception ex) {
                DebugLog.logError("", ex);
            }
        } else {
            if (regAllResponse != null) {
                showRegisterError(regAllResponse.getCode());
            } else {
				// When there is no parsed response, the raw reply text itself becomes the dialog
				// message.
				showResultDialog(null, responseText);
            }
        }
    }

    public void onVerifyEmailResponse(String responseText) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // ignore
            }
        }
        VerifyEmailResponse vr = null;
        try {
            vr = gson.fromJson(responseText, VerifyEmailResponse.class);
        } catch (Exception ex) {

        }
        // A successful send updates the send count and the last-send time kept by SmsAppHelper.
        if (vr != null && vr.isSuccessful()) {
            SmsAppHelper.incrementVemailCount(this);
            SmsAppHelper.setVemailLastTime(this);
            ChoiceDialog.showChoice(this, R.string.confirm_title, R.string.confirm_verify_email_success, new ChoiceDialog.ChoiceListener() {
                @Override
                public void onChoice(int btn) {

                }
            });
        } else {
            // A positive code picks a specific message under the failure title. A missing or
            // non-positive code, or an unparsable reply, falls back to the generic toast.
            if (vr != null && vr.getCode() > 0) {
                String title = getString(R.string.title_send_verify_email_failed);
                String emsg = getVerifyEmailErrorMessage(vr.getCode());
                showResultDialog(title, emsg);
            } else {
                Toast.makeText(this, getString(R.string.confirm_verify_email_failed), Toast.LENGTH_LONG).show();
            }
        }
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	protected boolean hasOptionsMenu() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the login screen, opened with request code 155 in
		// onGotoLogin, is handled; if it reports loginOk, the registration screen closes too.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// request code used when opening the login screen
				case 155:
					boolean loginOk = data.getBooleanExtra("loginOk", false);
					if (loginOk) {
						finish();
					}
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the view tree already exists when the base
		// class runs.
		setContentView(R.layout.activity_edit_register);
		super.onCreate(savedInstanceState);

		// handler must exist before any showResultDialog call, so it is created here before
		// initViews.
		handler = new Handler();
		initViews();

		setTitle(getString(R.string.navRegister));

	}

	@Override
	protected void onDestroy() {
		// Disposing stops pending results from calling the handlers after the activity is
		// destroyed.
		disposables.dispose();
		super.onDestroy();
	}

	public void onGotoLogin(View view) {
		Intent intent = new Intent(this, EditLoginActivity.class);
		intent.putExtra("fromRegister", true);
		startActivityForResult(intent, 155);
	}

	public void onSaveRegister(View v) {
		// The user name field is overwritten with the trimmed phone before validation, so the
		// registered user name is always the phone number.
		userNameView.setText(phoneView.getText().toString().trim());
		if (!validateInput()) {
			Toast.makeText(this, R.string.input_not_valid, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ConnectivityUtils.isOnline(this)) {
			Toast.makeText(this, R.string.network_not_ok, Toast.LENGTH_LONG).show();
			return;
		}
		submitRegistration();
	}

    public void onVerifyEmail(View v) {
        if (!ConnectivityUtils.isOnline(this)) {
            Toast.makeText(this, R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }
        String email = emailView.getText().toString().trim();
        if (StringUtils.isBlank(email) || !StringUtils.isEmail(email)) {
            Toast.makeText(this, R.string.bad_email_address, Toast.LENGTH_SHORT).show();
            return;
        }
        // The checks run in order: network, email format, send count, then recent-send interval.
        // The first one that fails shows its toast and nothing is sent.
        if (!SmsAppHelper.canSendVemail(this)) {
            Toast.makeText(this, R.string.verify_email_too_many_times, Toast.LENGTH_SHORT).show();
            return;
        }
        if (SmsAppHelper.isVemailRecentlySent(this)) {
            Toast.makeText(this, R.string.verify_email_too_frequent, Toast.LENGTH_SHORT).show();
            return;
        }

        ChoiceDialog.showChoice(this, R.string.confirm_title, R.string.confirm_verify_Email,
                new ChoiceDialog.ChoiceListener() {

                    @Override
                    public void onChoice(int btn) {
                        // Only button 0 of the confirmation dialog starts the request; any other
                        // choice does nothing.
                        if (0 == btn) {
                            sendVerifyEmail();

                        }
                    }
                });
    }
}
