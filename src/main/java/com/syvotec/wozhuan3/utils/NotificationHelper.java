package com.syvotec.wozhuan3.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.ui.main.SplashActivity;

import java.util.Random;

public class NotificationHelper {
    /**
     * Cached from the first context passed in and reused for all later calls.
     */
    private static NotificationManager notificationManager;
    private static Random random = new Random();

    private NotificationHelper() {
    }

    public static void showNotification(Context context, String title, String text) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent myIntent = new Intent(context, SplashActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 and no flags: every call targets the same PendingIntent slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, 0);
        // Pattern in ms: wait 0, vibrate 500, pause 1000, vibrate 1500.
        long[] pattern = new long[]{0, 500, 1000, 1500};
        // From O on, a notification needs a channel. The channel id is the package name, matching
        // setChannelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder b = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_notif)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setVibrate(pattern)
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setChannelId(context.getPackageName())
                    .setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
            // Creating a channel whose id already exists keeps the user's settings for it, so
            // calling this every time is harmless.
            NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), context.getString(com.karumi.dexter.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            // Fixed id 0, so each notification replaces the previous one.
            notificationManager.notify(0, b.build());
        } else {
            Notification.Builder b = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_notif)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setVibrate(pattern)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
            notificationManager.notify(0, b.build());
        }
    }
}
