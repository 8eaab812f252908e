package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.send.TelegramForwardTask;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds synthetic incoming messages and broadcasts them as JSON with the SO_CHANGED_MI action.
 * One counter is shared by all builders, so numbers stay distinct within a process.
 */
public class TestMessageFactory {
    private static Gson gson = new Gson();
    private static AtomicInteger cnt = new AtomicInteger();

    public static void createSoChangedMessage(Context appContext, String fromPhone, String content, App app) {
        MessageIn mi1 = buildDefaultMessage(appContext, fromPhone, content);
        BroadcastSender.sendBroadcastWithExtra(appContext, "com.syvotec.wozhuan3.SO_CHANGED_MI", gson.toJson(mi1));
    }

    public static void createSoChangedMessageWithBody(Context appContext, String fromPhone, String content, App app) {
        MessageIn mi1 = buildMessageWithBody(appContext, fromPhone, content);
        BroadcastSender.sendBroadcastWithExtra(appContext, "com.syvotec.wozhuan3.SO_CHANGED_MI", gson.toJson(mi1));
    }

    public static void createSoChangedMessageRaw(Context appContext, String fromPhone, String content, App app) {
        MessageIn mi1 = buildRawMessage(appContext, fromPhone, content);
        BroadcastSender.sendBroadcastWithExtra(appContext, "com.syvotec.wozhuan3.SO_CHANGED_MI", gson.toJson(mi1));
    }

    private static MessageIn buildDefaultMessage(Context appContext, String fromPhone, String content) {
        MessageIn mi1 = new MessageIn();
        mi1.setRecvDate(System.currentTimeMillis());
        mi1.setMyRecvDate(mi1.getRecvDate());
        if (TextUtils.isEmpty(content)) {
            mi1.setBody(buildDefaultBody(appContext));
        } else {
            // The "--ID=n" suffix makes repeated test bodies with the same text differ from each
            // other.
            mi1.setBody(content + "--ID=" + cnt.incrementAndGet());
        }
        if (TextUtils.isEmpty(fromPhone)) {
            // Used as the sender when none is given.
            mi1.setFromAddress("10650000000000");
        } else {
            mi1.setFromAddress(fromPhone);
        }
        // The id is the receive time in ms, so two messages built in the same millisecond share an
        // id.
        mi1.setMessageId(String.valueOf(mi1.getRecvDate()));
        return mi1;
    }

    private static MessageIn buildMessageWithBody(Context appContext, String fromPhone, String content) {
        MessageIn mi1 = new MessageIn();
        mi1.setRecvDate(System.currentTimeMillis());
        mi1.setMyRecvDate(mi1.getRecvDate());
        if (TextUtils.isEmpty(content)) {
            mi1.setBody(buildDefaultBody(appContext));
        } else {
            mi1.setBody(content);
        }
        if (TextUtils.isEmpty(fromPhone)) {
            mi1.setFromAddress("10650000000000");
        } else {
            mi1.setFromAddress(fromPhone);
        }
        mi1.setMessageId(String.valueOf(mi1.getRecvDate()));
        return mi1;
    }

    /**
     * No defaults are applied: empty or null sender and body pass through unchanged.
     */
    private static MessageIn buildRawMessage(Context appContext, String fromPhone, String content) {
        MessageIn mi1 = new MessageIn();
        mi1.setRecvDate(System.currentTimeMillis());
        mi1.setMyRecvDate(mi1.getRecvDate());
        mi1.setBody(content);
        mi1.setFromAddress(fromPhone);
        mi1.setMessageId(String.valueOf(mi1.getRecvDate()));
        return mi1;
    }

    private static String buildDefaultBody(Context appContext) {
        // The counter prefix keeps default bodies distinct between calls.
        return cnt.incrementAndGet() + appContext.getString(R.string.testsms_body) + App.getDeviceId(appContext) + ",manu:" + Build.BRAND + ",os:" + SmsAppHelper.getSdkVersion(appContext);
    }

    public static void testNotify(Context appContext) {
        NotificationHelper2.showNotification(appContext, "test", "slakdfjlksadfj" + new Date());
    }

    public static void testWzBot(Context appContext) {
        WzBotTasks task = new WzBotTasks();
        task.setMessageContent("hello 测试 " + TimeUtil.formatDateTimeMillis(appContext, System.currentTimeMillis()));
        task.setTargetUsernames("testbotuser");
        task.setDeviceId(App.getDeviceId(appContext));
        // The task is sent with no key set.
        new TelegramForwardTask(appContext, task).execute(new String[0]);
    }
}
