package com.syvotec.wozhuan3;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.PriorityThread;
import com.syvotec.wozhuan3.utils.ServiceLauncher;

/**
 * The periodic jobs of JobSchedulerUtils, told apart by the extra "type": "custom" (the retry
 * job) starts LanrenRetryService, "long" starts StatService's housekeeping; each also makes sure
 * the core services run.
 */
public class LanrenJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        final String type = params.getExtras() != null ? params.getExtras().getString("type") : null;
        final Context context = getApplicationContext();
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DebugLog.logDebug(context, "job " + type + " started");
                    if ("custom".equals(type)) {
                        ServiceLauncher.startRetryService(context);
                    } else if ("long".equals(type)) {
                        ServiceLauncher.startStatService(context);
                    }
                    ServiceLauncher.startCoreServices(context);
                } catch (Exception e) {
                    DebugLog.logError("job " + type + " failed", e);
                } finally {
                    jobFinished(params, false);
                }
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
