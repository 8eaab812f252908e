package com.syvotec.wozhuan3;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.NotificationHelper2;
import com.syvotec.wozhuan3.utils.PhoneCallHelper;
import com.syvotec.wozhuan3.utils.ServiceLauncher;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SmsForwarder;

/**
 * The core service: installs the observers of the phone's stores (SMS inbox, MMS when MMS
 * forwarding is on, call log when missed-call forwarding is on) and, once per process, replays
 * messages that arrived while the app was not running.
 */
public class LanrenSMSCoreService extends Service {
    private static final Uri MMS_URI = Uri.parse("content://mms");
    private static SmsObserver mmsObserver;
    private static Context mmsObserverContext;
    private static boolean startedOnce;

    private BroadcastReceiver foregroundReceiver;
    private BroadcastReceiver localReceiver;

    private App getApp() {
        Application application = getApplication();
        return application instanceof App ? (App) application : App.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LanrenSMSFwdService.registerMessageReceivers(this);
        localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.syvotec.wozhuan3.FWD_SWITCH_CHANGED".equals(intent.getAction())) {
                    if (!intent.getBooleanExtra("com.syvotec.wozhuan3.FWD_SWITCH_CHANGED", true)) {
                        stopSelf();
                    }
                } else {
                    // missed-call forwarding was switched on
                    registerObservers();
                }
            }
        };
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(localReceiver, new IntentFilter("com.syvotec.wozhuan3.FWD_SWITCH_CHANGED"));
        lbm.registerReceiver(localReceiver, new IntentFilter("com.syvotec.wozhuan3.BC_MISSEDCALL_SWITCH_ON"));
    }

    private void registerObservers() {
        Context appContext = getApplicationContext();
        App app = getApp();
        if (app == null) {
            DebugLog.logInfo("no App instance, observers not registered");
            return;
        }
        try {
            SmsForwarder.registerSmsObserver(app, appContext);
        } catch (Exception e) {
            DebugLog.logError("register sms observer failed", e);
        }
        try {
            PhoneCallHelper.registerCallLogObserver(app, appContext);
        } catch (Exception e) {
            DebugLog.logError("register call log observer failed", e);
        }
        registerMmsObserver(appContext);
    }

    private static synchronized void registerMmsObserver(Context appContext) {
        try {
            boolean on = SmsAppHelper.isMmsFwdSwitchOn(appContext);
            if (mmsObserver != null && (!on || mmsObserverContext != appContext)) {
                mmsObserverContext.getContentResolver().unregisterContentObserver(mmsObserver);
                mmsObserver = null;
            }
            if (on && mmsObserver == null) {
                mmsObserver = new SmsObserver(appContext);
                mmsObserverContext = appContext;
                appContext.getContentResolver().registerContentObserver(MMS_URI, true, mmsObserver);
            }
        } catch (Exception e) {
            DebugLog.logError("register mms observer failed", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationHelper2.startForegroundCompat(this, getBaseContext());
        foregroundReceiver = ServiceLauncher.registerForegroundReceiver(this, foregroundReceiver);
        registerObservers();
        synchronized (LanrenSMSCoreService.class) {
            if (!startedOnce) {
                startedOnce = true;
                SmsAppHelper.startBackgroundSync(getApplicationContext());
            }
        }
        DebugLog.logDebug(getApplicationContext(), "core service started");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        if (foregroundReceiver != null) {
            lbm.unregisterReceiver(foregroundReceiver);
        }
        lbm.unregisterReceiver(localReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
