package com.syvotec.wozhuan3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvotec.wozhuan3.utils.PriorityThread;

/**
 * Target of the repeating retry alarm (RetryScheduler.scheduleAlarm): runs one retry round.
 */
public class SMSRetryAlarmReceiver2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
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
