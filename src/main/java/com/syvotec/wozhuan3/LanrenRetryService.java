package com.syvotec.wozhuan3;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syvotec.wozhuan3.utils.NotificationHelper2;
import com.syvotec.wozhuan3.utils.PriorityThread;

/**
 * Runs one retry round (RetryManager.retryAll) in the foreground and stops when it is done.
 */
public class LanrenRetryService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        NotificationHelper2.startForegroundCompat(this, getBaseContext());
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                try {
                    RetryManager.getInstance().retryAll(getApplicationContext());
                } finally {
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
