/*
 * Backs the about screen and a collection of debug and test actions that take a View and each
 * start one action. onCreate fills the about text and version, labels the debug button from the
 * current debug state and shows or hides views by locale and edition. Debug mode is toggled
 * through DebugSwitch: switching it on asks for confirmation, and switching it off uploads the
 * collected debug file as feedback and then clears it. Several test actions move their work off
 * the main thread with RxJava schedulers. The update checker, Gson instance, HTTP client and
 * status counter are static, so every instance of the screen shares them.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.PermissionChecker;
import com.lanrensms.base.mms.MmsMessage;
import com.lanrensms.base.mms.MmsReader;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.common.domain.EmailQuotaResponse;
import com.syvotec.wozhuan3.common.domain.IFaceResponse;
import com.syvotec.wozhuan3.common.domain.NetGroupActionType;
import com.syvotec.wozhuan3.common.domain.NetGroupRequest;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;
import com.syvotec.wozhuan3.domain.LcInfo;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.cloud.EmailQuotaRequest;
import com.syvotec.wozhuan3.send.PostFeedbackTask;
import com.syvotec.wozhuan3.send.PostNetGroupTask;
import com.syvotec.wozhuan3.send.PostNetPushTask;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.storage.SmsDbHelper;
import com.syvotec.wozhuan3.ui.email.EditFwdEmailTargetsActivity;
import com.syvotec.wozhuan3.utils.StatusType;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.Base64Utils;
import com.syvotec.wozhuan3.utils.SmsForwarder;
import com.syvotec.wozhuan3.utils.TimeUtil;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.DebugSwitch;
import com.syvotec.wozhuan3.utils.StatusUtils;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.TestMessageFactory;
import com.syvotec.wozhuan3.utils.UpdateChecker;
import com.syvotec.wozhuan3.utils.WebForwarder;
import com.syvotec.wozhuan3.utils.StringHelper;
import com.syvotec.wozhuan3.validation.CryptoUtil;

import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class AboutActivity extends BaseSubActivity {
    private static UpdateChecker updateChecker = new UpdateChecker();
    private static Gson gson = new Gson();
    /**
     * Passed to formatDaysAgo and then incremented, so successive runs of insertStatusMapData use
     * 0, 1, 2 and so on; being static, the count survives while the process lives, not just for
     * one screen.
     */
    static int statusIndex = 0;
    private static SyncHttpClient httpClient = new SyncHttpClient();
    /**
     * Resolved in onCreate and relabelled by enableDebugMode and switchDebug, so it always names
     * the action the next tap will take.
     */
    TextView debugButton;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public void onClickFeedBack(View v) {
        startActivity(new Intent(this, EditFeedbackActivity.class));
        overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    public void onClickRate(View v) {
        SmsAppHelper.openMarketRate(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the base class sees this layout's
        // views.
        setContentView(R.layout.activity_about);

        super.onCreate(savedInstanceState);

        // fill layout
        TextView textView = ((TextView) findViewById(R.id.tvTitleAbountContent));
        // The lookups here are null-checked, so a layout without one of these views just skips
        // that step.
        if (textView != null) {
            textView.setText(Html.fromHtml(getString(R.string.about_content)));
        }

        setTitle(getString(R.string.navAbout));

        TextView tvCurrentVersion = findViewById(R.id.tvTitleAbountVersion);
        if (tvCurrentVersion != null) {
            String currentVersion = SmsAppHelper.getAppVersion(this);
            tvCurrentVersion.setText(getString(R.string.titleCurrentVersion) + currentVersion);
        }
        debugButton = (TextView) findViewById(R.id.btnDebug);
        if (debugButton != null) {
            // The label shows the opposite of the current state: debug_off while debug is on,
            // debug while it is off.
            if (DebugSwitch.isDebugOn(this)) {
                debugButton.setText(R.string.debug_off);
            } else {
                debugButton.setText(R.string.debug);
            }
        }

        textView = ((TextView) findViewById(R.id.ivWeiXinPublic));
        if (!SmsAppHelper.isLocaleSupported(this)) {
            textView.setVisibility(View.GONE);
        }

        textView = ((TextView) findViewById(R.id.btnSetAsSMSDefaultHandler));
        if (textView != null) {
            // Visibility is only ever raised here; in other editions the button keeps whatever
            // visibility the layout gives it.
            if (SmsAppHelper.isProEnUltimate(this)) {
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onSetAsDefaultSmsHandler(View view) {
        SmsAppHelper.requestDefaultSms(this);
    }

    public void switchDebug(View v) {
        if (!DebugSwitch.isDebugOn(this)) {
            // show confirm dialog
            ChoiceDialog.showConfirmDialog(this,
                    R.string.confirm_title, R.string.confirm_debug_open, new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int id) {
                            // Only choice id 0 enables debug mode; any other choice leaves it off
                            // and the label unchanged.
                            if (id == 0) {
                                enableDebugMode();
                            }
                        }
                    });
        } else {
            // The button is looked up again so the finally block below has a reference even if the
            // field was not set.
            debugButton = (TextView) findViewById(R.id.btnDebug);
            ChoiceDialog.showInfoDialog(this, getString(R.string.confirm_title), String.format(getString(R.string.debug_file_prompt)), new ChoiceDialog.ChoiceListener() {
                @Override
                public void onChoice(int id) {
                    // The choice id is not checked, so any choice reported by the info dialog
                    // starts the upload and the shutdown of debug mode.
                    JSONObject jo = new JSONObject();
                    try {
                        String debugInfo = DebugSwitch.getDebugFile(AboutActivity.this);

                        // A null or empty debug file sends nothing and only shows the
                        // empty-content toast.
                        if (debugInfo != null && debugInfo.length() != 0) {
                            jo.put("feedback", debugInfo);
                            jo.put("deviceId", App.getDeviceId(AboutActivity.this));
                            String userName = SettingsStore.getInstance(AboutActivity.this).getValue(AboutActivity.this, "user.nickname");
                            String mobileNumber = SettingsStore.getInstance(AboutActivity.this).getValue(AboutActivity.this, "user.mobile");
                            jo.put("userName", userName);
                            jo.put("mobileNumber", mobileNumber);

                            PostFeedbackTask task = new PostFeedbackTask(AboutActivity.this);
                            // The payload carries the debug text, device id and the stored
                            // nickname and mobile values, posted to the feedback path of the
                            // configured web service URL.
                            task.execute(ApiUrls.smsWebServiceUrl(getBaseContext()) + "/feedback", jo.toString());
                        } else {
                            Toast.makeText(AboutActivity.this, getString(R.string.empty_content), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        DebugLog.logError("", e);
                    } finally {
                        // The finally block runs after an upload, an empty file or an exception,
                        // so the debug file is always cleared, debug turned off and the label
                        // reset, even when nothing was sent.
                        DebugSwitch.clearDebugFile(AboutActivity.this);
                        DebugSwitch.setDebugOn(AboutActivity.this, false);
                        debugButton.setText(R.string.debug);
                        Toast.makeText(AboutActivity.this, R.string.debug_off_ok, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void enableDebugMode() {
        // The label is switched first, then the flag saved, then a confirmation toast shown.
        debugButton.setText(R.string.debug_off);
        DebugSwitch.setDebugOn(this, true);
        Toast.makeText(this, R.string.debug_on_ok, Toast.LENGTH_LONG).show();
    }

    private void testFwdToGroup() {
        // Builds a fake incoming message and pushes it through PostNetPushTask with extra
        // properties that flag it as a group send to a fixed group id.
        String userName = WebForwarder.getWebUserName(this);
        MessageIn msg = new MessageIn();
        msg.setFromAddress("12121");
        msg.setBody("test body \u6253\u635e\u5c40");
        msg.setRecvDate(System.currentTimeMillis());
        String ruleName = "the rule";
        // for test.
        Map<String, String> othersMap = new HashMap<>();
        othersMap.put("userName", userName);
        othersMap.put("ruleName", ruleName);
        othersMap.put("is_group", "true");
        othersMap.put("group_ids", "93763854");

        SendNetRequest sendNetRequest = new SendNetRequest();

        String recvTimeStr = TimeUtil.formatDateTimeMillis(this, msg.getRecvDate());
        // The sent body gets a test marker and the formatted receive time appended, while the real
        // body keeps the plain message text.
        sendNetRequest.setBody(msg.getBody() + "--- by test---" +
                recvTimeStr);
        sendNetRequest.setRealBody(msg.getBody());
        sendNetRequest.setSmsKey(msg.getKey());
        sendNetRequest.setDeviceId(App.getDeviceId(this));
        sendNetRequest.setSmsFrom(msg.getFromAddress());
        String smsFromName = ContactUtils.getContactName(this, msg.getFromAddress());
        sendNetRequest.setSmsFromName(smsFromName);
        sendNetRequest.setTargetNumber("");
        sendNetRequest.setSmsRecvTime(msg.getRecvDate());

        sendNetRequest.setOtherProps(othersMap);

        PostNetPushTask task = new PostNetPushTask(this, sendNetRequest);
        task.start();
    }


    /**
     * Builds an Add request carrying the group name as a property; testCreateGroup calls this on
     * an io-scheduler thread, and the task's run method is called directly, so its body executes
     * on that same thread.
     */
    private void createNetGroup(String groupName, Boolean b) {

        NetGroupRequest req = new NetGroupRequest();
        req.setActionType(NetGroupActionType.Add);
        req.setDeviceId(App.getDeviceId(this));
        req.setProperty("group_name", groupName);
        req.setUserName(WebForwarder.getWebUserName(this));

        PostNetGroupTask task = new PostNetGroupTask(this, req);
        task.run();

    }

    public void checkUpdate(View view) {
        ChoiceDialog.showConfirmDialog(this, R.string.confirm_title, R.string.confirm_check_update, new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int id) {
                if (id == 0) {
                    // Setting lastPromptTime to 0 makes the last check look as old as possible, so
                    // no interval timed from it can hold back this manual check.
                    UpdateChecker.lastPromptTime = 0;
                    // The toast appears at once, before any result of the check is known.
                    AboutActivity.updateChecker.startUpdateCheck(AboutActivity.this, true);
                    Toast.makeText(AboutActivity.this, R.string.checkingUpdate, Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    public void onCheckRoaming(View view) {
        // The roaming flag is shown as the text true or false; the dialog's choice is ignored.
        ChoiceDialog.showInfoDialog(this, getString(R.string.confirm_title), String.valueOf(SmsAppHelper.isRoaming(this)), new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int id) {

            }
        });
    }

    public void forceCrash(View view) {
        // Throws an unchecked exception that nothing here catches, so the app crashes.
        throw new RuntimeException("This is a crash");
    }

    public void shareThisApp(View view) {
        // No chooser is built; the platform resolves which app handles the plain-text send.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareThisAppContent));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void guanzhuWX(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://wechat-article.example/s"));
        startActivity(intent);
    }

    public void onClearFwdLogs(View view) {
        ChoiceDialog.showConfirmDialog(this,
                R.string.confirm_title, R.string.confirm_delete_fwdlogs, new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int id) {
                        if (id == 0) {
                            // Logs are cleared only on choice id 0, and the success toast follows
                            // the clear.
                            clearAllFwdLogs();
                            Toast.makeText(AboutActivity.this, R.string.deleteOk, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Wipes the status records for seven status types and then deletes 23 stored settings keys
     * that hold pending task lists and processing state maps; the key strings must match exactly
     * the ones other code writes, or the entries stay behind.
     */
    private void clearAllFwdLogs() {
        // clear logs
        StatusUtils.clearStatus(this, StatusType.WEB);
        StatusUtils.clearStatus(this, StatusType.TELEGRAM);
        StatusUtils.clearStatus(this, StatusType.WEBHOOK);
        StatusUtils.clearStatus(this, StatusType.NET);
        StatusUtils.clearStatus(this, StatusType.SMS);
        StatusUtils.clearStatus(this, StatusType.EMAIL);
        StatusUtils.clearStatus(this, StatusType.WX);

        SettingsStore.getInstance(this).removeValue(this, "MSG_PROCESS_STATE_MAP_BY_CONTENT");
        SettingsStore.getInstance(this).removeValue(this, "tag_and_message_map");
        SettingsStore.getInstance(this).removeValue(this, "last_incoming_message");
        SettingsStore.getInstance(this).removeValue(this, "EMAIL_TODO_REQS");
        SettingsStore.getInstance(this).removeValue(this, "TODO_EVENTS");
        SettingsStore.getInstance(this).removeValue(this, "MISSED_CALL_FWD_STATE_MAP");
        SettingsStore.getInstance(this).removeValue(this, "FWDING_STATE_MAP");
        SettingsStore.getInstance(this).removeValue(this, "FWD_WEB_TODOS");
        SettingsStore.getInstance(this).removeValue(this, "DB_FWD_BYNETPUSH_TODOTASKS");
        SettingsStore.getInstance(this).removeValue(this, "FWD_MSG_VIA_NETWORK_STATE_MAP");
        SettingsStore.getInstance(this).removeValue(this, "WSS_SUCC");
        SettingsStore.getInstance(this).removeValue(this, "FWD_BY_NET_ONLINE_MAP");
        SettingsStore.getInstance(this).removeValue(this, "WSS_ADDRESS_LIST");
        SettingsStore.getInstance(this).removeValue(this, "AUTO_RESP_STATE_MAP");
        SettingsStore.getInstance(this).removeValue(this, "MISSED_CALL_FWD_STATE_MAP2");
        SettingsStore.getInstance(this).removeValue(this, "MSG_PROCESSED_MAP");
        SettingsStore.getInstance(this).removeValue(this, "MSG_PROCESSING_MAP");
        SettingsStore.getInstance(this).removeValue(this, "DB_TELEBOT_TODO_REQS");
        SettingsStore.getInstance(this).removeValue(this, "DB_WX_TODO_REQLIST");
        SettingsStore.getInstance(this).removeValue(this, "DB_TODAY_SMS_BUFFER_MAP");
        SettingsStore.getInstance(this).removeValue(this, "REMOTE_REPLY_STATE_MAP");

        SettingsStore.getInstance(this).removeValue(this, "LONG_SMS_REQ_LIST");
        SettingsStore.getInstance(this).removeValue(this, "DB_WEBHOOK_TODO_TASKS");
    }

    public void onGen(View view) {
        ChoiceDialog.showInfoDialog(this, getString(R.string.confirm_title), "aaa", new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int id) {

            }
        });
    }

    public void onTestGmail(View view) {
    }

    public void onStatusMapInsertData(View view) {
        // timer emits once after one second, and observeOn moves the insert onto an io thread,
        // keeping 1000 writes off the main thread.
        Observable.timer(1, TimeUnit.SECONDS).observeOn(Schedulers.io()).subscribe(aLong -> insertStatusMapData(aLong));
    }

    /**
     * Writes 1000 success flags, each with a random status type and a random 16-character key, all
     * under the same date string.
     */
    private void insertStatusMapData(Long aLong) {
        DebugLog.logInfo("I am running");
        String curDate = TimeUtil.formatDaysAgo(this, statusIndex++);
        for (int i = 0; i < 1000; i++) {
            StatusType statusType = SmsAppHelper.randomEnum(StatusType.class);
            boolean isSucc = true;
            String key = StringHelper.randomString(16);

            String date = curDate;
            StatusUtils.saveStatusFlagForDate(this, date, statusType, key, isSucc);
            // Every 100th write is read back, so i = 0, 100, ... 900 gives ten checks; a missing
            // flag is logged as an error and a found one as info.
            if (i % 100 == 0) {
                boolean isValid = StatusUtils.hasStatusFlag(this, statusType, key);
                if (!isValid) {
                    DebugLog.logError("", new Exception("not valid " + statusType.toString() + "," + key + "," + date + "," + isValid));
                } else {
                    DebugLog.logInfo("status " + statusType.toString() + "," + key + " query ok " + isValid + "," + date);
                }
            }

        }
    }

    public void onStatusMapDeleteData(View view) {
        // observeOn the main thread means resendStatuses runs on the UI thread, not in the
        // background.
        Observable.just(view).observeOn(AndroidSchedulers.mainThread()).subscribe(view1 -> deleteStatusMapData(view1));
    }

    private void deleteStatusMapData(View view1) {
        StatusUtils.resendStatuses(getBaseContext(), 2, 7);
    }

    public void onTestSmsObserver(View view) {
        // delay runs on RxJava's computation scheduler by default, so the observer registration
        // happens there about two seconds after the tap.
        Observable.just(Boolean.TRUE).flatMap(booleanTask -> Observable.just(booleanTask).delay(2, TimeUnit.SECONDS))
                .subscribe(aBoolean -> handleSmsChange(aBoolean));
    }

    private void handleSmsChange(Boolean aBoolean) {
        SmsForwarder.registerSmsObserver(App.getInstance(), this);
    }

    public void onTestQueryQuota(View view) {
        // Sends the device id and current time as JSON to the cloud email quota path on an io
        // thread and logs the parsed quota on the main thread.
        Observable.create(new ObservableOnSubscribe<EmailQuotaResponse>() {
            @Override
            public void subscribe(ObservableEmitter<EmailQuotaResponse> subscriber) {
                EmailQuotaRequest req = new EmailQuotaRequest();
                req.setDeviceId(App.getDeviceId(AboutActivity.this));
                req.setTimestamp(System.currentTimeMillis());

                String respStr = null;
                try {
                    String url = ApiUrls.smsWebServiceUrl(AboutActivity.this) + "/cloudemailquota";
                    respStr = httpClient.requestTextWithParam(AboutActivity.this, url, gson.toJson(req));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If the request threw, returned nothing, or the envelope reports no success,
                // nothing is emitted and the observer gets neither onNext nor onError.
                if (respStr != null && respStr.length() > 0) {
                    IFaceResponse resp = gson.fromJson(respStr, IFaceResponse.class);
                    if (resp != null && resp.isSuccess()) {
                        // The envelope's message field holds its own JSON text, so it needs a
                        // second parse; a parse exception inside subscribe goes to onError, which
                        // logs it to file.
                        EmailQuotaResponse quotaResp = gson.fromJson(resp.getMessage(), EmailQuotaResponse.class);
                        subscriber.onNext(quotaResp);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<EmailQuotaResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(EmailQuotaResponse emailQuotaResponse) {
                DebugLog.logDebugToFile(AboutActivity.this, emailQuotaResponse.toString());
            }

            @Override
            public void onError(Throwable e) {
                DebugLog.logErrorToFile(AboutActivity.this, "query quota failed ", e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void doTestSms1(View view) {
        App app = (App) getApplication();
        // A delay of 0.2 becomes a 200 ms pause after each two-message batch in SmsBatchThread.
        new SmsBatchThread(app, "Mike", 0.2).start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void doTestSms1__old(View view) {
        App app = (App) getApplication();
        // The older variant runs sendTestSmsBatch on an io thread.
        Observable.just(view).observeOn(Schedulers.io()).subscribe(view1 -> sendTestSmsBatch(app, view1));
    }

    /**
     * Sends 50 rounds of 10 test messages, pausing between messages and rounds.
     *
     * @param app
     */
    private void sendTestSmsBatch(App app, View view1) throws InterruptedException {
        // 50 rounds of 10 messages give 500 messages, with 100 ms after each and one second after
        // each round, so about 50 × (10 × 0.1 + 1) = 100 seconds of sleep; a failing message is
        // logged and the loop goes on.
        for (int i = 0; i < 50; i++) {
            for (int j = 0; j < 10; j++) {
                try {
                    String smsContent = "test_test_test_" + j;
                    TestMessageFactory.createSoChangedMessageWithBody(this, String.valueOf(j), smsContent, app);
                    Thread.sleep(100);
                } catch (Exception ex) {
                    DebugLog.logError("", ex);
                }
            }

            Thread.sleep(1000);
        }
    }

    public void onTestDualSim2(View view) {
        // Only the granted case gives feedback; denial and the rationale callback do nothing.
        PermissionChecker.requestPermission(this, "android.permission.READ_PHONE_STATE", new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                Toast.makeText(AboutActivity.this, "read phone state perm granted ok", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
            }
        });
    }

    public void doTestDualSim(View view) {
        String address = "x";

        Intent smsIntent = new Intent("com.wozhuan.SMS_SENT");
        smsIntent.putExtra("LAST_PART", "true");
        smsIntent.putExtra("message", "");
        smsIntent.putExtra("toPhoneNumber", address);

        Context context = getApplicationContext();
        // Casting the millisecond time to int keeps its low 32 bits, giving a request code that
        // changes from call to call.
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, (int) Calendar.getInstance().getTimeInMillis(), smsIntent, PendingIntent.FLAG_ONE_SHOT);

        // SubscriptionManager.from and getSmsManagerForSubscriptionId need API 22, so older
        // devices send nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            int count = subscriptionManager.getActiveSubscriptionInfoCount();
            // With one or no active subscription nothing is sent; with more, one text goes out
            // from each of the first two subscriptions to the same address.
            if (count > 1) { // more than one sim card
                List<SubscriptionInfo> subInfos = subscriptionManager.getActiveSubscriptionInfoList();
                SubscriptionInfo entry1 = subInfos.get(0);
                SubscriptionInfo entry2 = subInfos.get(1);

                // slot sim 1 (0 based index)

                SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(entry1.getSubscriptionId());
                smsManager.sendTextMessage(address, null, "test simcard 1", sentIntent, null);
                smsManager = SmsManager.getSmsManagerForSubscriptionId(entry2.getSubscriptionId());
                smsManager.sendTextMessage(address, null, "test simcard 2", sentIntent, null);

            }
        }
    }

    public void doTest3(View view) {
    }

    /**
     * Builds the device id, a separator and the current time, encrypts it with CryptoUtil,
     * Base64-encodes it and sends it as the d query parameter on an io thread.
     */
    public void doTest3_old(View view) {
        final SyncHttpClient client = new SyncHttpClient();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> subscriber) throws InterruptedException, ExecutionException, TimeoutException {
                String content = App.getDeviceId(getBaseContext()) + "@@@" + System.currentTimeMillis();

                content = CryptoUtil.crypt(content, "lcInfoD");
                content = Base64Utils.base64Encode(content);

                String url = "https://sms-service.example/appweb/SMSWebService/sms/lcInfo?d=" + content;
                subscriber.onNext(client.requestText(AboutActivity.this, url));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String resp) {
                try {
                    // The reply is parsed into LcInfo, and its result is run through CryptoUtil
                    // with a second key and Base64-decoded before being shown as a toast.
                    LcInfo lcInfo = new Gson().fromJson(resp, LcInfo.class);
                    if (lcInfo != null) {
                        String result = CryptoUtil.crypt(lcInfo.getResult(), "lcInfo");
                        result = Base64Utils.base64Decode(result);
                        Toast.makeText(AboutActivity.this, result, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                DebugLog.logError("", e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void doTestMMS(View view) {
        // A null list is logged as 0 and treated the same as an empty one, and only the first
        // message's text and sender are logged.
        List<MmsMessage> mmsList = MmsReader.getMmsList(this);
        Log.d("WoZhuan2", "got " + (mmsList == null ? 0 : mmsList.size()));
        if (mmsList == null || mmsList.isEmpty()) {
            return;
        }
        MmsMessage sampleMMS = mmsList.get(0);
        Log.d("WoZhuan2", "mms content " + MmsReader.getMmsText(this, sampleMMS));
        Log.d("WoZhuan2", "from " + MmsReader.getMmsSender(this, sampleMMS));
    }

    public void doTestEmailTargets(View view) {
        startActivity(new Intent(this, EditFwdEmailTargetsActivity.class));
    }

    /**
     * Run does 500 batches with generated addresses, then one final batch whose addresses are the
     * bare counter, so 501 batches × 2 = 1002 messages with about 100 seconds of pauses at 0.2 s.
     */
    class SmsBatchThread extends Thread {
        private App app;
        /**
         * Only this thread touches the counter, so it needs no synchronisation.
         */
        private int counter;
        private final String tag;
        private final double delaySeconds;

        public SmsBatchThread(App app, String tag, double delaySecond) {
            this.app = app;
            this.tag = tag;
            this.delaySeconds = delaySecond;
        }

        private void sendTaskBatch(boolean startSequence) {
            try {
                for (int i = 0; i < 2; i++) {
                    // The counter is incremented while the content is built, so the address uses
                    // the next value: with counter 0 the content ends in _0 and the address in _1.
                    String smsContent = "task_" + tag + "_" + (counter++);
                    String address = "test20220925_" + counter;
                    if (startSequence) {
                        // After 500 batches the counter is 1000, so the final batch gives content
                        // ending 1000 with address 1001, then 1001 with 1002.
                        address = String.valueOf(counter);
                    }
                    TestMessageFactory.createSoChangedMessageWithBody(AboutActivity.this, address, smsContent, app);
                }
                Thread.sleep((int) (delaySeconds * 1000.0));

            } catch (Exception ex) {
                DebugLog.logError("", ex);
            }
        }

        @Override
        public void run() {
            int batchSize = 500;
            // send many tasks.
            for (int i = 0; i < batchSize; i++) {
                sendTaskBatch(false);
            }

            // send number sequeltially.
            sendTaskBatch(true);
        }
    }

    public void doTestSms2(View view) {
        // Inserts ten rows with ids 1000 to 1009 and addresses 100890 to 100899 in one thread; a
        // failed insert is logged and the loop goes on.
        SmsDbHelper instance = new SmsDbHelper(this);
        for (int i = 0; i < 10; i++) {
            try {
                SMS sms = new SMS();
                sms.set_id(1000 + i);
                sms.set_address("10089" + i);
                sms.set_msg_body(String.valueOf(i));
                sms.set_readState(1);
                sms.set_datetime(TimeUtil.formatDateTimeMillis(this, System.currentTimeMillis()));
                sms.set_threadID(1211);
                sms.set_type(1);
                instance.insertSms(sms);

                DebugLog.logDebug(this, "sms " + i + " added");
            } catch (Exception ex) {
                DebugLog.logError("", ex);
            }
        }

        DebugLog.logDebug(this, "all sms added");
    }

    public void doTestNetGroup(View view) {
        // Runs on the calling thread, so the contact lookup inside testFwdToGroup happens there
        // too.
        testFwdToGroup();
    }

    private void testCreateGroup() {
        // The group name is a fixed prefix plus the compact current time, then Base64-encoded
        // before it is sent.
        String groupName = "\u6d4b\u8bd5\u7ec4_" + TimeUtil.formatCompactDateTime(this, System.currentTimeMillis());
        groupName = Base64Utils.base64Encode(groupName);
        // groupName is reassigned, so it is not effectively final; the lambda needs this final
        // copy.
        final String groupNameReal = groupName;
        Observable.just(Boolean.TRUE).observeOn(Schedulers.io()).subscribe(aBoolean -> createNetGroup(groupNameReal, aBoolean));
    }
}
