package com.syvotec.wozhuan3.utils;

import android.os.Process;

/**
 * A worker thread for background housekeeping. It lowers its own priority to the background
 * level before running the task, so it never competes with the UI thread.
 */
public class PriorityThread extends Thread {

    public PriorityThread(Runnable runnable) {
        super(runnable);
    }

    @Override
    public void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        } catch (Exception ignore) {
        }
        super.run();
    }
}
