package com.syvotec.wozhuan3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.send.MsgFwdTask;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.NotificationHelper2;
import com.syvotec.wozhuan3.utils.ServiceLauncher;
import com.syvotec.wozhuan3.utils.SmsForwarder;

/**
 * The forwarding service. It keeps the app-wide receivers of the two in-app broadcasts that carry
 * work, each with its JSON under an extra named like the action: SO_CHANGED_MI (an incoming
 * MessageIn, run through the rules) and SO_CHANGED_NOTIF (a MsgFwdRequest of another source:
 * missed call, low battery, app notification), forwarded by MsgFwdTask.
 */
public class LanrenSMSFwdService extends Service {
    public static final String ACTION_SO_CHANGED_MI = "com.syvotec.wozhuan3.SO_CHANGED_MI";
    public static final String ACTION_SO_CHANGED_NOTIF = "com.syvotec.wozhuan3.SO_CHANGED_NOTIF";
    private static final Gson gson = new Gson();
    private static BroadcastReceiver messageReceiver;
    private static LocalBroadcastManager registeredWith;

    private BroadcastReceiver foregroundReceiver;
    private BroadcastReceiver switchReceiver;

    /**
     * Registers the receivers on the application's broadcast manager, once (again only if that
     * manager changed), so they outlive the service.
     */
    public static synchronized void registerMessageReceivers(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
        if (messageReceiver != null && lbm == registeredWith) {
            return;
        }
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                String json = intent.getStringExtra(action);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                App app = App.getInstance();
                Context target = app != null ? app : appContext;
                try {
                    if (ACTION_SO_CHANGED_MI.equals(action)) {
                        MessageIn mi = gson.fromJson(json, MessageIn.class);
                        SmsForwarder.handleMessageByHandler(app, target, mi);
                    } else if (ACTION_SO_CHANGED_NOTIF.equals(action)) {
                        MsgFwdRequest request = gson.fromJson(json, MsgFwdRequest.class);
                        if (request != null) {
                            new MsgFwdTask(target, request).start();
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logError("bad " + action + " broadcast", e);
                }
            }
        };
        lbm.registerReceiver(messageReceiver, new IntentFilter(ACTION_SO_CHANGED_MI));
        lbm.registerReceiver(messageReceiver, new IntentFilter(ACTION_SO_CHANGED_NOTIF));
        registeredWith = lbm;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerMessageReceivers(this);
        switchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!intent.getBooleanExtra("com.syvotec.wozhuan3.FWD_SWITCH_CHANGED", true)) {
                    stopSelf();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(switchReceiver,
                new IntentFilter("com.syvotec.wozhuan3.FWD_SWITCH_CHANGED"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationHelper2.startForegroundCompat(this, getBaseContext());
        foregroundReceiver = ServiceLauncher.registerForegroundReceiver(this, foregroundReceiver);
        DebugLog.logDebug(getApplicationContext(), "forward service started");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        if (foregroundReceiver != null) {
            lbm.unregisterReceiver(foregroundReceiver);
        }
        lbm.unregisterReceiver(switchReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
