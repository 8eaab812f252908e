package com.syvotec.wozhuan3.send;

import android.content.Context;
import android.os.AsyncTask;

import com.syvotec.wozhuan3.common.domain.WzBotTasks;

/**
 * The Telegram post of TelegramForwardThread on an AsyncTask worker, for callers on the main
 * thread. The result is the relay's reply, or null on failure.
 */
public class TelegramForwardTask extends AsyncTask<String, Void, String> {

    private final Context context;
    private final WzBotTasks task;

    public TelegramForwardTask(Context context, WzBotTasks task) {
        this.context = context;
        this.task = task;
    }

    @Override
    protected String doInBackground(String... params) {
        return new TelegramForwardThread(context, task).post();
    }
}
