package com.syvotec.wozhuan3.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.main.SplashActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Notifications of the app: the ongoing notification of the foreground services (id 1337, the id
 * ServiceLauncher uses), alerts for incoming messages, and persistent notices.
 */
public final class NotificationHelper2 {
    public static final int ONGOING_NOTIFICATION_ID = 1337;
    private static final int PERSISTENT_NOTIFICATION_ID = 1338;
    private static final String ONGOING_CHANNEL_ID = "ONGOING_CHANNEL_ID";
    private static final String ALERT_CHANNEL_ID = "ALERT_CHANNEL_ID";
    private static final AtomicInteger nextId = new AtomicInteger(2000);

    private NotificationHelper2() {
    }

    private static void ensureChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) {
                return;
            }
            // Creating a channel that already exists keeps the user's settings for it.
            NotificationChannel ongoing = new NotificationChannel(ONGOING_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ongoing.setShowBadge(false);
            nm.createNotificationChannel(ongoing);
            NotificationChannel alert = new NotificationChannel(ALERT_CHANNEL_ID,
                    context.getString(R.string.notif_title), NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(alert);
        }
    }

    private static PendingIntent buildContentIntent(Context context, Class<?> activityOnTap, int requestCode) {
        Intent intent = new Intent(context, activityOnTap == null ? SplashActivity.class : activityOnTap);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * The notification shown while the forwarding services run.
     */
    public static Notification buildOngoingNotification(Context context) {
        ensureChannels(context);
        return new NotificationCompat.Builder(context, ONGOING_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.auto_fwd_switch_on))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(buildContentIntent(context, SplashActivity.class, ONGOING_NOTIFICATION_ID))
                .build();
    }

    /**
     * The ongoing notification is wanted while forwarding is on and the user has not turned it off
     * (FWDSMS_ONGOING_STATE "false").
     */
    private static boolean isOngoingWanted(Context context) {
        String state = SettingsStore.getInstance(context).getValue(context, "FWDSMS_ONGOING_STATE");
        return AutoSwitch.isAutoSwitchOn(context) && (state == null || !state.equals("false"));
    }

    /**
     * Puts the service in the foreground at once, as a service started with
     * startForegroundService must, then removes the notification again when it is not wanted.
     */
    public static void startForegroundCompat(Service service, Context context) {
        Context ctx = context != null ? context : service;
        try {
            service.startForeground(ONGOING_NOTIFICATION_ID, buildOngoingNotification(ctx));
            if (!isOngoingWanted(ctx)) {
                service.stopForeground(true);
            }
        } catch (Exception e) {
            DebugLog.logError("startForeground failed", e);
        }
    }

    public static void cancelNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(ONGOING_NOTIFICATION_ID);
    }

    /**
     * An alert for an incoming message. Each alert gets its own id, so alerts do not replace each
     * other.
     */
    public static void showAlertNotification(Context context, String title, String text, Class<?> activityOnTap) {
        try {
            ensureChannels(context);
            int id = nextId.incrementAndGet();
            Notification notification = new NotificationCompat.Builder(context, ALERT_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notif)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentIntent(buildContentIntent(context, activityOnTap, id))
                    .build();
            NotificationManagerCompat.from(context).notify(id, notification);
        } catch (Exception e) {
            DebugLog.logError("show alert notification failed", e);
        }
    }

    public static void showNotification(Context context, String title, String text) {
        showAlertNotification(context, title, text, SplashActivity.class);
    }

    /**
     * A notice the user cannot swipe away (for example an update that is ready). A later notice
     * replaces it.
     */
    public static void showPersistentNotification(Context context, String title, String text) {
        try {
            ensureChannels(context);
            Notification notification = new NotificationCompat.Builder(context, ALERT_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notif)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(buildContentIntent(context, SplashActivity.class, PERSISTENT_NOTIFICATION_ID))
                    .build();
            NotificationManagerCompat.from(context).notify(PERSISTENT_NOTIFICATION_ID, notification);
        } catch (Exception e) {
            DebugLog.logError("show persistent notification failed", e);
        }
    }
}
