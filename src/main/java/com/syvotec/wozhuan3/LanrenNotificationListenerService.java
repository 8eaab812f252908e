package com.syvotec.wozhuan3;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.FwdNotifSettings;
import com.syvotec.wozhuan3.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.FwdNotifSettingsStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Forwards the notifications of other apps that pass the notification-forwarding settings
 * (FwdNotifSettings: switch, sources, filter and exclude words, targets) as a MsgFwdRequest of
 * type 3 on SO_CHANGED_NOTIF. The settings are read again on SYSNOTIF_RULE_CHANGED.
 */
public class LanrenNotificationListenerService extends NotificationListenerService {
    public static final int MSG_TYPE_NOTIFICATION = 3;
    public static final String ACTION_SYSNOTIF_RULE_CHANGED = "com.syvotec.wozhuan3.SYSNOTIF_RULE_CHANGED";
    /** The same text of the same notification is forwarded once within this time. */
    private static final long REPEAT_WINDOW = 2 * 60 * 1000L;
    private static final Gson gson = new Gson();

    private volatile FwdNotifSettings settings;
    private volatile boolean settingsLoaded;
    private final Map<String, Long> recent = new HashMap<>();
    private BroadcastReceiver rulesReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        LanrenSMSFwdService.registerMessageReceivers(this);
        rulesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                settingsLoaded = false;
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(rulesReceiver, new IntentFilter(ACTION_SYSNOTIF_RULE_CHANGED));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(rulesReceiver);
        super.onDestroy();
    }

    private FwdNotifSettings getSettings() {
        if (!settingsLoaded) {
            settings = FwdNotifSettingsStore.getSettings(this);
            settingsLoaded = true;
        }
        return settings;
    }

    private static boolean isSourceChosen(FwdNotifSettings s, String pkg) {
        if (s.isFwdAll()) {
            return true;
        }
        switch (pkg) {
            case "com.tencent.mm":
                return s.isFwdWx();
            case "com.tencent.mobileqq":
            case "com.tencent.tim":
                return s.isFwdQQ();
            case "org.telegram.messenger":
                return s.isFwdTelegram();
            case "com.whatsapp":
            case "com.whatsapp.w4b":
                return s.isFwdWhatsApp();
            case "com.facebook.katana":
                return s.isFwdFacebook();
            case "jp.naver.line.android":
                return s.isFwdLine();
            case "com.instagram.android":
                return s.isFwdInstagram();
            case "com.facebook.orca":
                return s.isFwdMessenger();
            case "com.tencent.wework":
                return s.isFwdWxent();
            case "com.alibaba.android.rimet":
                return s.isFwdDingding();
            case "com.ss.android.lark":
                return s.isFwdFeishu();
            case "com.eg.android.AlipayGphone":
                return s.isFwdZhifubao();
            default:
                return false;
        }
    }

    /**
     * Words are separated by spaces. Filter words: the text must contain one of them (none set:
     * any text). Exclude words: the text must contain none of them.
     */
    private static boolean passesFilters(FwdNotifSettings s, String text) {
        String exclude = s.getExcludeContent();
        if (TextUtils.isNotEmpty(exclude)) {
            for (String word : exclude.trim().split("\\s+")) {
                if (word.length() > 0 && text.contains(word)) {
                    return false;
                }
            }
        }
        String filter = s.getFilterContent();
        if (TextUtils.isEmpty(filter) || filter.trim().length() == 0) {
            return true;
        }
        for (String word : filter.trim().split("\\s+")) {
            if (word.length() > 0 && text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    private String getAppLabel(String pkg) {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            CharSequence label = pm.getApplicationLabel(info);
            return label == null ? pkg : label.toString();
        } catch (Exception e) {
            return pkg;
        }
    }

    private synchronized boolean isRepeat(String key, long now) {
        for (Iterator<Map.Entry<String, Long>> it = recent.entrySet().iterator(); it.hasNext(); ) {
            if (now - it.next().getValue() > REPEAT_WINDOW) {
                it.remove();
            }
        }
        if (recent.containsKey(key)) {
            return true;
        }
        recent.put(key, now);
        return false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            handle(sbn);
        } catch (Exception e) {
            DebugLog.logError("notification forward failed", e);
        }
    }

    private void handle(StatusBarNotification sbn) {
        if (sbn == null || sbn.getNotification() == null) {
            return;
        }
        String pkg = sbn.getPackageName();
        if (pkg == null || pkg.equals(getPackageName()) || sbn.isOngoing()) {
            return;
        }
        Notification notification = sbn.getNotification();
        if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
            return;
        }
        FwdNotifSettings s = getSettings();
        if (s == null || !s.isSwitchOn() || s.getTargets() == null || !isSourceChosen(s, pkg)) {
            return;
        }
        Bundle extras = notification.extras;
        CharSequence title = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras == null ? null : extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
        if (text == null && extras != null) {
            text = extras.getCharSequence(Notification.EXTRA_TEXT);
        }
        if (text == null) {
            text = notification.tickerText;
        }
        if (text == null || text.length() == 0) {
            return;
        }
        String titleStr = title == null ? "" : title.toString();
        String textStr = text.toString();
        if (!passesFilters(s, titleStr + " " + textStr)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (isRepeat(pkg + ":" + sbn.getId() + ":" + titleStr + ":" + textStr, now)) {
            return;
        }
        String appLabel = getAppLabel(pkg);
        String content = getString(R.string.app_real_name) + ":[" + appLabel + "]"
                + (titleStr.length() > 0 ? titleStr + ":" : "") + textStr;

        MsgFwdRequest request = new MsgFwdRequest();
        request.setRecvTime(sbn.getPostTime() > 0 ? sbn.getPostTime() : now);
        request.setContent(content);
        request.setTarget(s.getTargets());
        request.setFrom(appLabel);
        request.setType(MSG_TYPE_NOTIFICATION);
        BroadcastSender.sendBroadcastWithExtra(this, LanrenSMSFwdService.ACTION_SO_CHANGED_NOTIF, gson.toJson(request));
        DebugLog.logDebug(this, "notification of " + pkg + " forwarded");
    }
}
