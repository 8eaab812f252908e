package com.syvotec.wozhuan3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.NotificationHelper2;
import com.syvotec.wozhuan3.utils.ServiceLauncher;

/**
 * The ongoing service: keeps the ongoing notification and watches the battery. Below the level
 * of the low-battery settings (DB_LOW_BATTERY_RATE, percent, default 15) and not charging, it
 * hands the level to LowBatteryNotifier, which forwards the alert at most once a day per level
 * and within the settings' interval.
 */
public class LanrenGoingService extends Service {
    private static final int DEFAULT_RATE = 15;

    private BroadcastReceiver foregroundReceiver;
    private BroadcastReceiver switchReceiver;
    private BroadcastReceiver batteryReceiver;

    private static int getLowBatteryRate(Context context) {
        String rate = SettingsStore.getInstance(context).getValue(context, "DB_LOW_BATTERY_RATE");
        if (rate == null) {
            return DEFAULT_RATE;
        }
        try {
            return Integer.parseInt(rate.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_RATE;
        }
    }

    private static void onBatteryChanged(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return;
        }
        if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
            return;
        }
        double batteryLevel = level / (double) scale;
        if (batteryLevel * 100 <= getLowBatteryRate(context)) {
            LowBatteryNotifier.getInstance().onLowBattery(context, batteryLevel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LanrenSMSFwdService.registerMessageReceivers(this);
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    onBatteryChanged(getApplicationContext(), intent);
                } catch (Exception e) {
                    DebugLog.logError("battery check failed", e);
                }
            }
        };
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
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
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception ignore) {
        }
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
