/*
 * Shows the user's monthly email quota and saves a target phone number. onCreate starts
 * queryQuota, which sends an encrypted parameter built from the device id and the current time to
 * queryEmailInfo on an io thread. The progress dialog is shown before the request, and the reply
 * arrives on the main thread. A non-empty reply is base64-decoded and passed through
 * CryptoUtil.crypt with the same key used for the request, then parsed into EmailQuotaResponse to
 * fill four text views. An empty reply, "{}" or an error shows a dialog whose any choice closes
 * the screen.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.common.domain.EmailQuotaResponse;
import com.syvotec.wozhuan3.validation.CryptoUtil;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.Base64Utils;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.SyncHttpClient;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class EditEmailQuotaActivity extends BaseSubActivity {

	@BindView(R.id.tvQuotaOfMonth)
	TextView tvQuotaOfMonth;
	@BindView(R.id.tvQuotaUsed)
	TextView tvQuotaUsed;
	@BindView(R.id.tvQuotaRemain)
	TextView tvQuotaRemain;
	@BindView(R.id.tvQuotaExpireAt)
	TextView tvQuotaExpireAt;
	@BindView(R.id.etTargetPhone)
	EditText etTargetPhone;
	/**
	 * Created by showProgress when the subscription starts. showQuota, showQueryFailed and
	 * onComplete may each dismiss it, and each swallows any exception from dismiss.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created in onCreate before loadQuota, because showQuota posts its empty-quota dialog through
	 * it.
	 */
	private Handler handler;
	/**
	 * Static, so every instance of this screen shares one client.
	 */
	private static SyncHttpClient requestClient = new SyncHttpClient();

	private static Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_email_quota);
		ButterKnife.bind(this);
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setTitle(getString(R.string.nav_history));
		loadQuota();
	}


	private void loadQuota() {
		queryQuota();
	}

	private void queryQuota() {
		Observable.create(new ObservableOnSubscribe<String>() {

			@Override
			public void subscribe(ObservableEmitter<String> emitter) throws InterruptedException, ExecutionException, TimeoutException {
				String res = fetchQuotaResponse();
				emitter.onNext(res);
			}

		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer<String>() {

				@Override
				public void onError(Throwable error) {
					showQueryFailed(error.getMessage());
					DebugLog.logError("", error);
				}

				@Override
				public void onComplete() {
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {

						}
					}
				}

				@Override
				public void onSubscribe(Disposable d) {
					// RxJava 2 calls onSubscribe on the subscribing thread, here the main thread
					// from onCreate, so the progress dialog appears before the io request starts.
					showProgress();
				}

				@Override
				public void onNext(String quota) {
					if (quota != null && quota.length() > 0) {
						showQuota(quota);
					} else {
						showQueryFailed("query quota failed");
					}
				}
			});

	}

	private void showQueryFailed(final String errorStr) {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {

			}
		}
		// runOnUiThread runs the body at once when already on the main thread, as it is when
		// called from onError or onNext.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ChoiceDialog.showConfirmDialogById(EditEmailQuotaActivity.this, R.string.confirm_title, R.string.query_quota_failed,
						new ChoiceDialog.ChoiceListener() {
							@Override
							public void onChoice(int choice) {
								EditEmailQuotaActivity.this.finish();
							}
						});
			}
		});

	}

	private void showProgress() {
		progressDialog = ProgressDialog.show(this, getString(R.string.doing),
				getString(R.string.doing), true, true);
	}

	private String fetchQuotaResponse() throws InterruptedException,
			ExecutionException, TimeoutException {
		long curTime = System.currentTimeMillis();
		// Builds a plain string of the form "<device id>@@@<millis>", which CryptoUtil.crypt then
		// transforms with the key "emailquota".
		String str = App.getDeviceId(this) + "@@@" + curTime;
		// No-wrap base64 keeps the encoded parameter on a single line with no line breaks.
		String base64Param = Base64Utils.base64NoWrapEncode(CryptoUtil.crypt(
				str,"emailquota"));
		String encodeStr = base64Param;
		String url = ApiUrls.smsWebServiceUrl(this) + "/queryEmailInfo";
		String resp = requestClient.requestTextWithParam(EditEmailQuotaActivity.this,
				url, encodeStr);
		return resp;
	}

	private void showQuota(final String quota) {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {

			}
		}
		boolean hasQuota = false;
		// A non-empty reply of exactly "{}" is treated the same as an empty one: a dialog appears
		// and the screen closes.
		if (TextUtils.isNotEmpty(quota)
				&& !quota.equals("{}")) {
			hasQuota = true;
		}

		if (!hasQuota) {
			handler.post(new Runnable() {
				public void run() {
					ChoiceDialog.showConfirmDialogById(EditEmailQuotaActivity.this,
							R.string.confirm_title, R.string.confirm_empty_quota,
							new ChoiceDialog.ChoiceListener() {

								@Override
								public void onChoice(int choice) {
									EditEmailQuotaActivity.this.finish();
								}
							});
				}
			});

			return;
		}
		String decryptedQuota = quota;

		// Always true at this point, because empty replies returned above. The reply is
		// base64-decoded and then passed through CryptoUtil.crypt with the "emailquota" key.
		if (TextUtils.isNotEmpty(decryptedQuota)) {
			decryptedQuota = CryptoUtil.crypt(
					Base64Utils.base64Decode(quota), "emailquota");
		}
		EmailQuotaResponse response = gson.fromJson(decryptedQuota,
				EmailQuotaResponse.class);
		if (response != null) {
			tvQuotaOfMonth.setText(String.valueOf(response.getQuota()));
			tvQuotaUsed.setText(String.valueOf(response.getUsed()));
			// The remainder is computed here, not read from the reply. For a quota of 100 with 30
			// used it shows 70, and it goes negative if used exceeds quota.
			tvQuotaRemain.setText(String.valueOf(response.getQuota() - response.getUsed()));
			tvQuotaExpireAt.setText(response.getValidUntilDate());

		}
	}


	/**
	 * Checks only that the trimmed text is not empty, with no format check. The number is stored
	 * under DB_EMAIL_QUOTA_PHONE and the screen closes.
	 */
	public void onSaveMailQuotaSettings(View v) {
		String targetPhone = etTargetPhone.getText().toString().trim();
		if (TextUtils.isEmpty(targetPhone)) {
			Toast.makeText(this, R.string.not_valid_mobilenumber, Toast.LENGTH_SHORT).show();
			return;
		}
		SettingsStore.getInstance(this).setValue(this, "DB_EMAIL_QUOTA_PHONE", targetPhone);

		Toast.makeText(this, R.string.save_ok, Toast.LENGTH_SHORT).show();
		this.finish();
	}

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

}
