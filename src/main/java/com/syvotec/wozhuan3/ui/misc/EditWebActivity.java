/*
 * Configures forwarding to a custom web URL. A license check gates the switch that shows the URL
 * field and test buttons, and saving needs a valid URL and an enterprise account. initViews caches
 * the views and fills them from WebForwarder, then sets their visibility. The test button sends a
 * sample JSON request to the entered URL on an IO thread; the reply, or the error message, is
 * shown on the main thread, while a progress dialog is shown and closed around the call. The other
 * buttons open the web portal in a browser or show help pages in EditHelpActivity.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.syvotec.wozhuan3.domain.SendWebRequest;
import com.syvotec.wozhuan3.utils.EventLogger;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.TimeUtil;
import com.syvotec.wozhuan3.utils.WebForwarder;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class EditWebActivity extends BaseSubActivity {

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }


    /**
     * The view fields are set once in initViews and shared by the switch listener, the save
     * handler and the test handler.
     */
    private EditText customUrlInput;
    private CheckBox customUrlSwitch;
    private TextView testUrlButton, helpTestButton, testUrlSeparator, testResultView;
    /**
     * Created in onSubscribe when a test starts and dismissed by dismissProgress when it ends.
     */
    private ProgressDialog progressDialog;
    /**
     * Static, so every instance of this activity shares one Gson and one HTTP client.
     */
    private static Gson gson =  new Gson();
    private static SyncHttpClient requestClient = new SyncHttpClient();

    /**
     * Builds a sample request with fixed sender, name and device values plus the current time as
     * id and received time, turns it into JSON and sends it synchronously to the URL field's text.
     * It blocks, so it is only called on the IO scheduler from onTestCustomUrl.
     */
    private String sendTestRequest(Object object) throws InterruptedException, ExecutionException, TimeoutException {
        SendWebRequest request = new SendWebRequest();
        request.setBody("测试" + TimeUtil.formatDateTimeMillis(EditWebActivity.this, System.currentTimeMillis()));
        request.setSmsFrom("13912345678");
        request.setSmsFromName("testuser");
        request.setSmsId(String.valueOf(System.currentTimeMillis()));
        request.setSmsRecvTime(System.currentTimeMillis());
        request.setDeviceId("test");
        return requestClient.requestTextWithParam(this, customUrlInput.getText().toString(), gson.toJson(request));
    }

    private void initViews() {
        testUrlButton = (TextView) findViewById(R.id.btnTestCustomWebUrl);
        helpTestButton = (TextView) findViewById(R.id.btnHelpTestCustomWebUrl);
        testUrlSeparator = (TextView) findViewById(R.id.tvTestCustomUrlSep);
        testResultView = (TextView) findViewById(R.id.tvTestCustomUrlResult);

        customUrlSwitch = (CheckBox) findViewById(R.id.cbWebCustomUrlSwitch);
        // Turning the switch on without a valid license shows a dialog; any choice unchecks the
        // box, which runs this listener again with false and hides the URL views.
        customUrlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The early return leaves the visibility as it was while the dialog is open.
                if (isChecked && !LicenseManager.isLicenseValid(EditWebActivity.this)) {
                    com.lanrensms.base.util.ChoiceDialog.show(EditWebActivity.this, R.string.confirm_title, R.string.not_vip_yet, new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int which) {
                            customUrlSwitch.setChecked(false);
                        }
                    });
                    return;
                }
                customUrlInput.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                testUrlButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                helpTestButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                testUrlSeparator.setVisibility(isChecked ? View.VISIBLE : View.GONE);

            }
        });
        // customUrlInput must be assigned before setChecked below, because setChecked can fire the
        // listener, which uses this field.
        customUrlInput = (EditText) findViewById(R.id.etWebCustomUrl);

        customUrlSwitch.setChecked(WebForwarder.isCustomUrlEnabled(this));
        customUrlInput.setText(WebForwarder.getCustomUrl(this));
        SmsAppHelper.refresh();

        // Visibility is also set directly, since setChecked only fires the listener when the state
        // changes; a stored false on an unchecked box gives no callback.
        customUrlInput.setVisibility(customUrlSwitch.isChecked()? View.VISIBLE : View.GONE);
        testUrlButton.setVisibility(customUrlSwitch.isChecked() ? View.VISIBLE : View.GONE);
        helpTestButton.setVisibility(customUrlSwitch.isChecked() ? View.VISIBLE : View.GONE);
        testUrlSeparator.setVisibility(customUrlSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * progressDialog is dismissed on the UI thread, so this can be called from any observer
     * callback.
     */
    private void dismissProgress() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_web);
        super.onCreate(savedInstanceState);

        this.setTitle(this.getString(R.string.nav_web));

        initViews();
    }

    /**
     * An English locale picks the English login page; if no app can open the link, a toast is
     * shown instead of crashing.
     */
    public void onGotoWeb(View view) {
        Uri uri = Uri.parse("https://www.smsrelay.example/appwebssl");
        if (SmsAppHelper.isEnglishLocale(this)) {
            uri = Uri.parse("https://www.smsrelay.example/appwebssl/mvc/login2?locale=en");
        }
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            view.getContext().startActivity(it);
        } catch (Exception e) {
            Toast.makeText(view.getContext(), R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * EditHelpActivity receives the title text and the resource id of the help content as extras.
     */
    public void onHelpTestCustomUrl(View view) {
        String title = this.getString(R.string.help_title_help_customtemplate);
        final Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        intent.putExtra("helpTitle", title);
        intent.putExtra("helpContentResId", R.string.help_content_customweburl);
        startActivity(intent);
    }

    public void onHelpWeb(View view) {
        String title = this.getString(R.string.help_title_web);

        final Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        intent.putExtra("helpTitle", title);
        intent.putExtra("helpContentResId", R.string.help_content_howwebworks);
        startActivity(intent);
    }

    /**
     * The URL must be valid even when the switch is off; then an enterprise account is required
     * before anything is saved.
     */
    public void onSaveWebSettings(View view) {
        String customUrl = customUrlInput.getText().toString().trim();
        if (!URLUtil.isValidUrl(customUrl)) {
            Toast.makeText(this, R.string.not_valid_url, Toast.LENGTH_SHORT).show();
            return;
        }

        if (customUrl != null && !WebForwarder.isEnterprise(this)){
            Toast.makeText(this, R.string.need_ent, Toast.LENGTH_LONG).show();
            return;
        }

        // The first argument is always false here; the switch state and the trimmed URL are stored
        // together, and the URL is also logged.
        WebForwarder.save(this, false, customUrlSwitch.isChecked(), customUrl);
        EventLogger.log(this, "customWebUrlSaved", "webUrl", customUrl);
        // 关闭当前activity
        finish();
    }

    /**
     * The URL is checked before the request is sent, so an invalid URL never reaches the network.
     */
    public void onTestCustomUrl(View view) {
        String url = customUrlInput.getText().toString().trim();
        if (!URLUtil.isValidUrl(url)) {
            Toast.makeText(this, R.string.not_valid_url, Toast.LENGTH_SHORT).show();
            return;
        }
        // sendTestRequest runs on the IO scheduler and its result is delivered on the main thread,
        // which lets onNext and onError update views directly.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws InterruptedException, ExecutionException, TimeoutException {
                emitter.onNext(sendTestRequest(null));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            // onSubscribe runs on the thread that subscribes; runOnUiThread makes sure the dialog
            // is created on the UI thread, and the dialog can be cancelled.
            @Override
            public void onSubscribe(Disposable d) {
                EditWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = ProgressDialog.show(EditWebActivity.this, getString(R.string.doing),
                                getString(R.string.doing), true, true);
                    }
                });
            }

            @Override
            public void onNext(String result) {
                testResultView.setVisibility(View.VISIBLE);
                // A null or empty reply shows a placeholder string instead of an empty result
                // line.
                if (result != null && result.length() > 0) {
                    testResultView.setText(result);
                } else {
                    testResultView.setText(getString(R.string.title_test_customurl_result_empty));
                }
                dismissProgress();
            }

            // Timeouts and HTTP failures thrown by sendTestRequest end up here; the message is
            // shown and the error is logged.
            @Override
            public void onError(Throwable e) {
                dismissProgress();
                testResultView.setVisibility(View.VISIBLE);
                testResultView.setText(e.getMessage());
                com.syvotec.wozhuan3.utils.DebugLog.logError("", e);
            }

            @Override
            public void onComplete() {
                dismissProgress();
            }
        });
    }
}
