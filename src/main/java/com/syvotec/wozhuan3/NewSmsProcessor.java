package com.syvotec.wozhuan3;

import android.content.Context;
import android.os.Looper;

import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.MessageProcessor;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.AutoSwitch;
import com.syvotec.wozhuan3.utils.BackgroundExecutor;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.MessageRuleMatcher;
import com.syvotec.wozhuan3.utils.RemoteControlUtil;
import com.syvotec.wozhuan3.utils.RemoteReplyUtil;
import com.syvotec.wozhuan3.utils.RuleForwarder;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SmsForwarder;

import java.util.List;

/**
 * The pipeline for one incoming message, whichever way it arrived (inbox observer, SMS_DELIVER
 * receiver, SO_CHANGED_MI broadcast, manual forward): once only, remote commands act instead of
 * being forwarded, then with the master switch on every matching rule forwards it.
 */
public class NewSmsProcessor {
    /**
     * Messages are handled one at a time, so a message that arrives by two ways at once is seen
     * as processed the second time.
     */
    private static final Object lock = new Object();
    private final App app;

    public NewSmsProcessor(App app) {
        this.app = app;
    }

    /**
     * Runs at once on a worker thread; from the main thread the work is handed to the background
     * executor, since forwarding may use the network.
     */
    public void process(Context context, final MessageIn mi) {
        if (mi == null) {
            return;
        }
        Context ctx = context != null ? context.getApplicationContext() : app;
        if (ctx == null) {
            ctx = context;
        }
        if (ctx == null) {
            return;
        }
        final Context appContext = ctx;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BackgroundExecutor.getInstance().submitToSinglePool(new Runnable() {
                @Override
                public void run() {
                    processNow(appContext, mi);
                }
            });
        } else {
            processNow(appContext, mi);
        }
    }

    private void processNow(Context context, MessageIn mi) {
        try {
            synchronized (lock) {
                handle(context, mi);
            }
        } catch (Exception e) {
            DebugLog.logError("process message failed", e);
        }
    }

    private void handle(Context context, MessageIn mi) {
        if (mi.getBody() == null || mi.getFromAddress() == null) {
            return;
        }
        if (App.isAppDisabled(context)) {
            DebugLog.logDebug(context, "app disabled, message " + mi.getKey() + " not processed");
            return;
        }
        MessageProcessor processor = MessageProcessor.getInstance(context);
        boolean manual = SmsForwarder.isManualFwd(mi);
        if (!manual && processor.isProcessed(mi)) {
            DebugLog.logDebug(context, "message " + mi.getKey() + " already processed");
            return;
        }
        SettingsStore.getInstance(context).putMapValue(context, "MSG_PROCESSING_MAP", mi.getKey(), "true");
        try {
            SmsAppHelper.saveSimSlotId(context, mi);
            if (RemoteControlUtil.handleCommand(context, mi) || RemoteReplyUtil.handleCommand(context, mi)) {
                DebugLog.logDebug(context, "message " + mi.getKey() + " was a remote command");
                return;
            }
            RemoteReplyUtil.recordIncoming(context, mi);
            if (!AutoSwitch.isAutoSwitchOn(context)) {
                DebugLog.logDebug(context, "forwarding off, message " + mi.getKey() + " not forwarded");
                return;
            }
            List<Rule> rules = new MessageRuleMatcher(context).getMatchedRules(mi);
            DebugLog.logDebug(context, "message " + mi.getKey() + " matches " + rules.size() + " rules");
            for (Rule rule : rules) {
                RuleForwarder.forwardByRule(context, mi, rule, false, true);
            }
        } finally {
            processor.markProcessed(context, mi);
        }
    }
}
