/*
 * Keeps the forwarding machinery running as a foreground service. Each start registers the shared
 * receiver, initialises RetryManager, registers for network changes, re-registers the device and
 * makes sure a repeating retry timer exists. The timer belongs to this instance; it calls
 * RetryScheduler.startAll at the interval RetryScheduler reports and is cancelled in onDestroy.
 */
package com.syvotec.wozhuan3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.IBinder;

import com.syvotec.wozhuan3.utils.ConnectivityUtils;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.NotificationHelper2;
import com.syvotec.wozhuan3.utils.RegisterManager;
import com.syvotec.wozhuan3.utils.RetryScheduler;
import com.syvotec.wozhuan3.utils.ServiceLauncher;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WoZhuanService extends Service {
    /**
     * This is static, so later starts, even of a new service instance, reuse the receiver from the
     * first registration.
     */
    private static BroadcastReceiver wozhuanReceiver;
    private Timer retryTimer;

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        super.onDestroy();
    }

    /**
     * The timer is created only once per instance, so repeated onStartCommand calls do not stack
     * timers. The first run is set to second 30 of the current minute, and if that time has
     * already passed, Timer runs the task at once. For example, at 10:15:42 the first run is
     * immediate and at 10:15:10 it waits 20 seconds; later runs follow every getInterval seconds.
     */
    private void scheduleRetry() {
        if(retryTimer == null) {
            retryTimer = new Timer();
            Calendar now = Calendar.getInstance();
            now.set(Calendar.SECOND, 30);
            Date time = now.getTime();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Exceptions are caught because an uncaught one would end the Timer thread and
                    // stop all later retries.
                    try {
                        DebugLog.logDebug(getApplicationContext(), "retryall started...");
                        RetryScheduler.startAll(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, time, RetryScheduler.getInterval(getApplicationContext())*1000);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logDebug(getApplicationContext(), "starting wozhuan service ...");
        NotificationHelper2.startForegroundCompat(this, getBaseContext());
        if (wozhuanReceiver == null) {
            // 第一次注册时获取新的 receiver 引用
            wozhuanReceiver = ServiceLauncher.registerForegroundReceiver(this, null);
        } else {
            // 已有引用，则复用旧的 wozhuanReceiver
            ServiceLauncher.registerForegroundReceiver(this, wozhuanReceiver);
        }
        
        // These calls repeat on every start command; only the timer setup is guarded against
        // repeats.
        RetryManager.getInstance().init(getBaseContext());
        ConnectivityUtils.registerNetworkReceiver(getBaseContext());

        RegisterManager.getInstance().register(getBaseContext(), true);

        scheduleRetry();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
