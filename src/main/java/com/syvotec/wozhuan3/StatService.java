/*
 * Runs a chain of periodic housekeeping jobs on one background thread each time the service
 * starts, but only once the user has agreed to the privacy terms. The chain checks the license and
 * forward-count state with the server, uploads pending feedback, runs the scheduled settings
 * backup and resends statuses. It then sends the daily summary mail, raises an activation notice
 * near trial expiry, re-registers the device and applies message retention. Each job keeps its own
 * timestamps and counters in SettingsStore, so repeated starts do little work until that job's
 * interval has passed.
 */
package com.syvotec.wozhuan3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.LcInfo;
import com.syvotec.wozhuan3.domain.SendMailRequest;
import com.syvotec.wozhuan3.send.PostEmailTask;
import com.syvotec.wozhuan3.send.PostFeedbackTask;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.validation.CryptoUtil;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.Base64Utils;
import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.ActivationNotifier;
import com.syvotec.wozhuan3.utils.ConnectivityUtils;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.FwdDailyHelper;
import com.syvotec.wozhuan3.utils.FwdStatUtils;
import com.syvotec.wozhuan3.utils.JsonConverters;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.NotificationHelper2;
import com.syvotec.wozhuan3.utils.PriorityThread;
import com.syvotec.wozhuan3.utils.RegisterManager;
import com.syvotec.wozhuan3.utils.ServiceLauncher;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.StatusUtils;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.TextCallback;
import com.syvotec.wozhuan3.utils.TimeUtil;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class StatService extends Service {

    /**
     * This is static, so the receiver returned on the first start is reused by later starts, even
     * across new instances of the service.
     */
    private static BroadcastReceiver statReceiver;

    private static Gson gson = new Gson();
    private static Map<String, Boolean> boolCache = new HashMap<>();

    /**
     * Counts consecutive starts on which the license check was skipped because of low forward
     * volume. It lives on the instance, so it goes back to zero whenever the service object is
     * recreated.
     */
    private int skipCount;
    SyncHttpClient httpFetcher = new SyncHttpClient();
    private long lastTime = 0L;

    /**
     * Acts only when the trial is near expiry and the activation notice switch is on; it resets
     * nothing else.
     */
    private void resetServiceState() {
        if(LicenseManager.isTrialNearExpiry(getBaseContext())) {
            if(ActivationNotifier.isSwitchOn(getBaseContext())) {
                ActivationNotifier.notifyActivation(getBaseContext(), false);
            }
        }
    }

    /**
     * The guards run in order: privacy agreement, low-volume skip, connectivity, then the
     * three-day freshness check. Low-volume devices skip ten starts before checking anyway. For
     * example, an unlicensed device with 12 forwards this month returns early on starts 1 to 10,
     * and on start 11 it goes on if online.
     */
    private void checkLcInfo() {
        if (!SmsAppHelper.isPrivacyAgreed(getBaseContext())) {
            return;
        }
        final int fwdCount = FwdStatUtils.getMonthFwdCount(getBaseContext());
        if (shouldSkipLcCheck(fwdCount)) {
            if(skipCount < 10) {
                DebugLog.logDebugToFile(getBaseContext(), "no need checkLcInfo,fwd count low");
                skipCount++;
                return;
            }
        }
        if(!ConnectivityUtils.isOnline(getBaseContext())) {
            return;
        }
        // The counter is reset only once the device is online. After ten skips, every start
        // therefore keeps trying until one gets past this point.
        skipCount = 0;
        if(isLcInfoFresh()) {
            return;
        }
        final Context appContext = getBaseContext();
        // The request runs on the io scheduler and the response is handled on the main thread. The
        // fwdCount captured here is the value sent to the server.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws InterruptedException, ExecutionException, TimeoutException {
                String id = App.getDeviceId(getBaseContext());
                // The payload is the device id, the current time and the monthly forward count
                // joined by "@@@". It is encrypted with CryptoUtil and Base64-encoded into the d
                // query parameter.
                String info = id + "@@@" + System.currentTimeMillis() + "@@@" + fwdCount;
                String encodedD = Base64Utils.base64Encode(
                        CryptoUtil.crypt(info,
                                "lcInfoD")) ;
                String lcUrl = ApiUrls.smsWebServiceUrl(appContext) + "/" + "lcInfo" + "?d=" + encodedD;
                // This is a blocking call. Rx routes an exception thrown here to onError, which
                // only logs, so DB_LCINFO_LAST is not updated and the next start tries again.
                String result = httpFetcher.requestText(appContext, lcUrl);
                e.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String body) {
                        try {
                            // The reply body is JSON whose result field is decrypted and
                            // Base64-decoded, the reverse of how the request payload was built.
                            LcInfo lcInfo = new Gson().fromJson(body, LcInfo.class);
                            if (lcInfo != null ) {
                                String result = Base64Utils.base64Decode(
                                        CryptoUtil.crypt(lcInfo.getResult(), "lcInfo")
                                );
                                if(result!=null&&result.contains("@@@")) {

                                    // The "false" test comes first, so a result containing both
                                    // words counts as a failure.
                                    if(result.toLowerCase().contains("false")) {
                                        // Failures accumulate across checks until a reply
                                        // containing "true" removes the counter.
                                        SettingsStore.getInstance(getBaseContext()).increaseValue(appContext,
                                                "DB_LCINFO_FAILED_COUNT", 1
                                        );

                                        // From the third recorded failure on, every failed check
                                        // broadcasts a user-facing message, and an invalid license
                                        // is also marked and alerted.
                                        if (hasExceededFailures()) {
                                            if(!LicenseManager.isLicenseValid(appContext)) {
                                                LicenseManager.markInvalidAndAlert(appContext);
                                            }
                                            BroadcastSender.sendBroadcastWithExtra(appContext,
                                                    "com.lanrensms.wozhuan3.main",
                                                    appContext.getString(R.string.exceed_free_fwd_count_toomanytimes)
                                            );
                                        }
                                    }
                                    else if(result.toLowerCase().contains("true")) {
                                        SettingsStore.getInstance(getBaseContext()).removeValue(appContext,
                                                "DB_LCINFO_FAILED_COUNT"
                                        );
                                    }

                                    // A three-part result carries the server's forward count in
                                    // its third part. The local count is only ever raised: local
                                    // 20 with server 35 becomes 35, while server 10 leaves 20. A
                                    // non-numeric part throws and is caught below.
                                    String[] tmp = result.split("@@@");
                                    if(tmp.length==3) {
                                        int onlineCount = Integer.parseInt(tmp[2]);
                                        if(onlineCount>FwdStatUtils.getMonthFwdCount(appContext)) {
                                            FwdStatUtils.setMonthFwdCount(appContext, onlineCount);
                                        }
                                    }
                                }
                                else {
                                    DebugLog.logDebugToFile(getBaseContext(),
                                            "not valid lcInfo result:" + result
                                    );
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            // This runs even when the body fails to parse. Any reply, valid or
                            // not, therefore postpones the next check by three days.
                            SettingsStore.getInstance(getBaseContext())
                                    .setValue(appContext,
                                            "DB_LCINFO_LAST",
                                            String.valueOf(System.currentTimeMillis()));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        DebugLog.logError("", throwable);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs on its own thread so the rest of the chain does not wait for resendStatuses.
     */
    private void startSmsSync() {
        Thread td = new Thread(new Runnable() {
            @Override
            public void run() {
                StatusUtils.resendStatuses(getBaseContext(), 100, 5);
            }
        });
        td.start();
    }

    /**
     * Backs up once per day when scheduled backup is on. The map read from BACKUP_DAILY_STATE_MAP
     * is keyed by the formatted date, and a true entry for today skips the backup. This method
     * only reads the map, so it backs up on every start until today's entry is true.
     */
    private void backupSettingsOnSchedule() {
        if(!BackupUtil.isScheduledBackupOn(getBaseContext())) {
            return;
        }

        String today = TimeUtil.formatDateOnly(System.currentTimeMillis());
        String backupDailyStateJson = SettingsStore.getInstance(getBaseContext())
                .getValue(getApplicationContext(), "BACKUP_DAILY_STATE_MAP");


        Map<String, Boolean> backupDailyStateMap = backupDailyStateJson != null
                ? JsonConverters.booleanMapFromJson(backupDailyStateJson)
                : new HashMap<String, Boolean>();

        // a day missing from the map has not been backed up yet
        boolean backupDailyState = backupDailyStateMap.get(today) != null
                ? backupDailyStateMap.get(today)
                : false;
        if (!backupDailyState) {
            BackupUtil.backupSettings(getBaseContext());
            DebugLog.logDebug(getApplicationContext(), "backuping settings on schedule " + today);
        }
    }

    /**
     * The gates are checked in order, and each logs its reason: an over-limit unlicensed user, the
     * daily switch, today's sent flag, the configured hour, then key permissions. A failure to
     * build the mail request is logged and handled the same way as an empty request.
     */
    private void fwdDailySms() {
        DebugLog.logDebug(getApplicationContext(), "start daily fwd sms ...");
        if (LicenseManager.shouldShowUpgradePrompt(getBaseContext())) {
            if(!LicenseManager.isLicenseValid(getBaseContext())) {
                DebugLog.logDebug(getApplicationContext(), "free limit exceeded.");
                return;
            }
        }

        if (!FwdDailyHelper.isDailyFwdEnabled(getBaseContext())) {
            DebugLog.logDebug(getApplicationContext(), "fwd daily not switch on");
            return;
        }
        if (FwdDailyHelper.isDailySent(getBaseContext())) {
            DebugLog.logDebug(getApplicationContext(), "today already fwd daily sent");
            return;
        }

        if (!FwdDailyHelper.isPastFwdHour(getBaseContext())) {
            DebugLog.logDebug(getApplicationContext(), "not ready hour to fwd daily");
            return;
        }

        if(!SmsAppHelper.hasKeyPermissions(getApplicationContext())) {
            DebugLog.logDebugToFile(getApplicationContext(),
                    "key permission not granted, daily sms fwd abort."
                    );
            return;
        }

        SendMailRequest req = null;
        try {
            req = FwdDailyHelper.buildDailyMailRequest(StatService.this);
        } catch (Exception e) {
            DebugLog.logError("", e);
        }

        if (req == null) {
            DebugLog.logDebug(getApplicationContext(), "no req got,fwd abort.");
            return;
        }


        DebugLog.logDebug(getApplicationContext(), "start real fwd daily sms ...");
        // Today is marked sent only in onSuccess. A failed send leaves the flag clear, so a later
        // start retries once the gates pass again.
        new PostEmailTask(this.getBaseContext(),
                req, new TextCallback() {
            @Override
            public void onError(Exception e) {
                DebugLog.logError("fwd daily sms failed", e);
            }

            @Override
            public void onSuccess(String r) {
                FwdDailyHelper.markDailySent(getBaseContext());
                DebugLog.logDebug(getApplicationContext(), "today fwd daily sent ok");
            }

            @Override
            public void onInfo(String message) {

            }
        }
        ).start();
    }

    /**
     * Returns true only when DB_LCINFO_LAST holds a parsable time less than three days old. A
     * missing, empty or unparsable value makes the check due.
     */
    private boolean isLcInfoFresh() {
        String db_lcinfo_last = SettingsStore.getInstance(getBaseContext())
                .getValue(getApplicationContext(), "DB_LCINFO_LAST");

        boolean ok = TextUtils.isNotEmpty(db_lcinfo_last);
        if (ok) {
            try {
                long lastTime = Long.parseLong(db_lcinfo_last);
                // three days in milliseconds
                long delta = 259200000L;
                if (System.currentTimeMillis() - lastTime < delta) {
                    return true;
                }
            } catch (Exception e) {

            }
        }
        return false;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationHelper2.startForegroundCompat(this, getBaseContext());
        if (statReceiver == null) {
            // 第一次注册时获取新的 receiver 引用
            statReceiver = ServiceLauncher.registerForegroundReceiver(this, null);
        } else {
            // 已有引用，则复用旧的 statReceiver
            ServiceLauncher.registerForegroundReceiver(this, statReceiver);
        }

        if ( SmsAppHelper.isPrivacyAgreed(getBaseContext()) ) {
            // All jobs run one after another on a single PriorityThread. An exception in one job
            // is logged, and every job after it is skipped for this start.
            new PriorityThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                checkLcInfo();
                                sendFeedback();
                                backupSettingsOnSchedule();
                                startSmsSync();
                                fwdDailySms();
                                resetServiceState();
                                RegisterManager.getInstance().register(getBaseContext(), true);
                                SmsAppHelper.applyRetainDays(getBaseContext());
                            } catch (Exception e) {
                                Log.e("WoZhuan2", String.valueOf(e.getMessage()), e);
                            }
                        }
                    }
            ).start();
        }
        else {
            DebugLog.logInfo("StatService abort due to lack of the read sms permission");
        }

        // Returns the base Service start mode, so the platform default decides how a killed
        // service is restarted.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The skip thresholds apply to this month's forward count: unlicensed users skip at up to 15,
     * licensed users at up to 75, and licensed lifetime, keyword or B-channel users at up to 150.
     * For example, a licensed standard user with 80 forwards is checked, while one with 60 is
     * skipped.
     */
    private boolean shouldSkipLcCheck(int fwdCount) {
        boolean isLicValid = LicenseManager.isLicenseValid(getBaseContext());
        // 免费用户判断
        if ( !isLicValid ) {
            final int minSkipCount = 15;
            return fwdCount <= minSkipCount;
        } else {
            final int monthlyCalcMinFreeSkipCount = 15 * 5;
            if ( LicenseManager.isLifetimeLicense(getBaseContext()) // 终生版
                    || SmsAppHelper.hasChannelKeyword(getBaseContext()) // 检查是否关键字用户
                    || SmsAppHelper.hasChannelPrefixB(getBaseContext()) // 检查是否B区用户
            ) {
                return fwdCount <= monthlyCalcMinFreeSkipCount * 2;
            }
            return fwdCount <= monthlyCalcMinFreeSkipCount;
        }
    }

    /**
     * Returns true once DB_LCINFO_FAILED_COUNT reaches 3. A missing value gives false, and an
     * unparsable one is logged and also gives false.
     */
    private boolean hasExceededFailures() {
        String failedCountStr = SettingsStore.getInstance(getBaseContext())
                .getValue(getApplicationContext(), "DB_LCINFO_FAILED_COUNT");
        if (failedCountStr != null) {
            try {
                long failedCount = Long.parseLong(failedCountStr);
                return failedCount >= 3L;
            } catch (Exception e) {
                DebugLog.logError("", e);
            }
        }
        return false;
    }


    /**
     * Posts the stored feedback text, with the device id, nickname and mobile, to the feedback
     * endpoint. Blank or missing feedback sends nothing.
     */
    private void sendFeedback() {
        try {
            String feedback = SettingsStore.getInstance(getBaseContext())
                    .getValue(getApplicationContext(), "feedback");
            if(feedback == null || feedback.trim().length() == 0) {
                return;
            }
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("feedback", feedback);
            String deviceId = App.getDeviceId(getBaseContext());
            jsonObj.put("deviceId", deviceId);
            String userName = SettingsStore.getInstance(getBaseContext())
                    .getValue(getApplicationContext(), "user.nickname");
            String mobileNumber = SettingsStore.getInstance(getBaseContext())
                    .getValue(getApplicationContext(), "user.mobile");
            // org.json drops a key whose value is null, so a missing nickname or mobile is left
            // out of the body rather than sent as null.
            jsonObj.put("userName", userName);
            jsonObj.put("mobileNumber", mobileNumber);
            new PostFeedbackTask(getBaseContext()).execute(ApiUrls.smsWebServiceUrl(getBaseContext()) + "/" + "feedback", jsonObj.toString());
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
