package com.syvotec.wozhuan3.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvotec.wozhuan3.LanrenGoingService;
import com.syvotec.wozhuan3.LanrenRetryService;
import com.syvotec.wozhuan3.LanrenSMSCoreService;
import com.syvotec.wozhuan3.LanrenSMSFwdService;
import com.syvotec.wozhuan3.StatService;
import com.syvotec.wozhuan3.WoZhuanService;

/**
 * Starts the app's services. Each start runs on its own short-lived thread, so a failed start is
 * only logged and does not keep the others from starting.
 */
public final class ServiceLauncher {
    /**
     * Registers a receiver that starts or stops the service's foreground notification
     * when the forwarding switch or ongoing state changes.
     */
    public static BroadcastReceiver registerForegroundReceiver(final Service service, BroadcastReceiver receiver) {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    // Both extras default to true when absent. The second check runs last, so on
                    // one broadcast its extra decides whether the notification ends up shown. An
                    // intent without that extra leaves it shown.
                    Boolean b1 = intent.getBooleanExtra("com.syvotec.wozhuan3.FWD_SWITCH_CHANGED", true);
                    if (b1) {
                        service.startForeground(1337, NotificationHelper2.buildOngoingNotification(context));
                    } else {
                        service.stopForeground(true);
                    }
                    Boolean b2 = intent.getBooleanExtra("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED", true);
                    if (b2) {
                        service.startForeground(1337, NotificationHelper2.buildOngoingNotification(context));
                    } else {
                        service.stopForeground(true);
                    }
                }
            };
        }
        // Unregistering first keeps a receiver that is passed in again from being registered
        // twice, which would run onReceive twice per broadcast. Unregistering one that was never
        // registered does nothing.
        LocalBroadcastManager.getInstance(service).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(service).registerReceiver((receiver),
                new IntentFilter("com.syvotec.wozhuan3.FWD_SWITCH_CHANGED")
        );
        LocalBroadcastManager.getInstance(service).registerReceiver((receiver),
                new IntentFilter("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED")
        );
        // The receiver is returned so a caller can pass the same instance back on a later call
        // instead of adding a new one.
        return receiver;
    }

    public static void startCoreServices(final Context context) {
        // Nothing is started while the auto switch is off.
        if (!AutoSwitch.isAutoSwitchOn(context)) {
            return;
        }
        DebugLog.logDebug(context, "startCoreServices ...");
        new Thread(new Runnable() {
            public void run() {
                //start core service
                Intent intent = new Intent(context, LanrenSMSCoreService.class);
                try {
                    // From API 26 a service started from the background needs
                    // startForegroundService, and that service must then call startForeground
                    // within a short time or the system stops it. Older releases lack that method
                    // and use startService.
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    DebugLog.logDebug(context, "job service start core service ok");
                } catch (Exception e) {
                    DebugLog.logError("LanrenSMSCoreService start failed,", e);
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                //start going service
                Intent intent = new Intent(context, LanrenGoingService.class);
                try {
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    DebugLog.logDebug(context, "job service start going ok");
                } catch (Exception e) {
                    DebugLog.logError("LanrenSMSGoingService start failed,", e);
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                //start wozhuan service
                Intent intent = new Intent(context, WoZhuanService.class);
                try {
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    DebugLog.logDebug(context, "job service start wozhuan service ok");
                } catch (Exception e) {
                    DebugLog.logError("WoZhuanService start failed,", e);
                }
            }
        }).start();
        new Thread(new Runnable() {
            public void run() {
                //start forward service
                Intent intent = new Intent(context, LanrenSMSFwdService.class);
                try {
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    DebugLog.logDebug(context, "job service start fwdService ok");
                } catch (Exception e) {
                    DebugLog.logError("LanrenSMSFwdService start failed,", e);
                }
            }
        }).start();
    }

    public static void startRetryService(final Context context) {
        if (!AutoSwitch.isAutoSwitchOn(context)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                //start retry service
                Intent intent = new Intent(context, LanrenRetryService.class);
                try {
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    DebugLog.logDebug(context, "job service start retry service ok");
                } catch (Exception e) {
                    DebugLog.logError("lanren retry job start custom service start failed,", e);
                }
            }
        }).start();
    }

    /**
     * Unlike the other launchers, this one starts its service without checking the auto switch.
     */
    public static void startStatService(final Context context) {
        new Thread(new Runnable() {
            public void run() {
                //start statService
                Intent intent = new Intent(context, StatService.class);

                try {
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    DebugLog.logDebug(context, "job service start statService ok");
                } catch (Exception e) {
                    DebugLog.logError("lanren job start long service start failed,", e);
                }
            }
        }).start();
    }

}
