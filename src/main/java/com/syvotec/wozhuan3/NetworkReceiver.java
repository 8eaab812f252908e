package com.syvotec.wozhuan3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.ConnectivityUtils;
import com.syvotec.wozhuan3.utils.PriorityThread;

/**
 * Connectivity changes. When the phone is online again it tells the app (NETWORK_CHANGED) and
 * retries what is pending, at most once every 5 seconds.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private static final long MIN_RETRY_GAP = 5 * 1000L;
    private static long lastRetryTime;

    public NetworkReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityUtils.isOnline(context)) {
            return;
        }
        BroadcastSender.sendNetworkChangedBroadcast(context);
        long now = System.currentTimeMillis();
        synchronized (NetworkReceiver.class) {
            if (now - lastRetryTime < MIN_RETRY_GAP) {
                return;
            }
            lastRetryTime = now;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final PendingResult pendingResult = goAsync();
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                try {
                    RetryManager.getInstance().retryAll(appContext);
                } finally {
                    if (pendingResult != null) {
                        pendingResult.finish();
                    }
                }
            }
        }).start();
    }
}
