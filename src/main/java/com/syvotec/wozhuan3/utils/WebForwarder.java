package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.lanrensms.base.utils.ContactUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.domain.SendWebRequest;
import com.syvotec.wozhuan3.send.PostWebTask;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Forwarding to the web inbox of the user's account, or to the user's own URL. Requests wait as a
 * JSON list under FWD_WEB_TODOS until PostWebTask has posted them; the WEB status flag, keyed by
 * the request's sms key, keeps a message from being posted twice.
 */
public final class WebForwarder {

    private static final String TODO_KEY = "FWD_WEB_TODOS";
    private static final String CUSTOM_URL_SWITCH = "FWD_WEB_CUSTOM_URL_SWITCH";
    private static final String CUSTOM_URL = "FWD_WEB_CUSTOM_URL";
    /** Requests are retried for two days after the message arrived. */
    private static final long MAX_AGE_MS = 2 * 24 * 3600 * 1000L;

    private static final Object lock = new Object();

    private WebForwarder() {
    }

    // ---- account -------------------------------------------------------------------------

    public static String getWebUserName(Context context) {
        return SettingsStore.getInstance(context).getValue(context, "FWD_WEB_USER_NAME");
    }

    public static String getWebPassword(Context context) {
        return SettingsStore.getInstance(context).getValue(context, "FWD_WEB_USER_PASSWD");
    }

    public static String getUserEmail(Context context) {
        return SettingsStore.getInstance(context).getValue(context, "user.email");
    }

    public static String getWebAccount(Context context) {
        return getWebUserName(context);
    }

    public static boolean isWebCredentialsSet(Context context) {
        return notBlank(getWebUserName(context)) && notBlank(getWebPassword(context));
    }

    /**
     * The web extras (custom URL) belong to the paid licence.
     */
    public static boolean isEnterprise(Context context) {
        return LicenseManager.isLicenseValid(context);
    }

    public static boolean isForwardingActive(Context context) {
        return isEnterprise(context);
    }

    // ---- custom URL ----------------------------------------------------------------------

    /**
     * On only when the switch is saved on, a URL is set and the licence is valid.
     */
    public static boolean isCustomUrlEnabled(Context context) {
        String on = SettingsStore.getInstance(context).getValue(context, CUSTOM_URL_SWITCH);
        return on != null && Boolean.parseBoolean(on)
                && notBlank(getCustomUrl(context))
                && isEnterprise(context);
    }

    public static String getCustomUrl(Context context) {
        return SettingsStore.getInstance(context).getValue(context, CUSTOM_URL);
    }

    public static void save(Context context, boolean backupAfterSave, boolean customUrlOn, String customUrl) {
        SettingsStore.getInstance(context).setValue(context, CUSTOM_URL_SWITCH, String.valueOf(customUrlOn));
        SettingsStore.getInstance(context).setValue(context, CUSTOM_URL, customUrl == null ? "" : customUrl.trim());
        if (backupAfterSave) {
            BackupUtil.backupSettings(context);
        }
    }

    // ---- status --------------------------------------------------------------------------

    public static boolean isSmsSentToWeb(Context context, String smsKey) {
        return StatusUtils.hasStatusFlag(context, StatusType.WEB, smsKey);
    }

    public static boolean getFwdStatus(Context context, String smsKey) {
        return isSmsSentToWeb(context, smsKey);
    }

    /**
     * Before a message is forwarded again by hand: drops today's WEB flag so it can be posted
     * again.
     */
    public static void forward(Context context, MessageIn mi) {
        if (mi == null) {
            return;
        }
        StatusUtils.saveStatus(context, StatusType.WEB, mi.getKey());
    }

    // ---- sending -------------------------------------------------------------------------

    /**
     * Forwards a rule-matched message when the rule targets the web.
     */
    public static void forwardSms(Context context, MessageIn mi, Rule rule) {
        if (mi == null || rule == null || !rule.isToWeb()) {
            return;
        }
        SendWebRequest request = new SendWebRequest();
        request.setDeviceId(App.getDeviceId(context));
        request.setBody(SmsForwarder.buildForwardContent(context, mi.getBody(), mi.getFromAddress(), rule));
        request.setSmsFrom(mi.getFromAddress());
        request.setSmsFromName(ContactUtils.getContactName(context, mi.getFromAddress()));
        request.setSmsId(mi.getKey());
        request.setSmsRecvTime(mi.getRecvDate());
        request.setSmsKey(mi.getKey());
        request.setRealBody(mi.getBody());
        request.setUserName(getWebUserName(context));
        request.getOtherProps().put("ruleName", rule.getDescription());
        SmsAppHelper.putAppInfo(context, request.getOtherProps());
        dispatch(context, request, false);
    }

    /**
     * Forwards a non-SMS event (low battery and the like) whose targets include the web.
     */
    public static void sendMsgFwd(Context context, MsgFwdRequest msgFwdRequest) {
        if (msgFwdRequest == null || msgFwdRequest.getTarget() == null || !msgFwdRequest.getTarget().isFwdToWeb()) {
            return;
        }
        if (msgFwdRequest.getContent() == null || msgFwdRequest.getContent().length() == 0) {
            return;
        }
        SendWebRequest request = new SendWebRequest();
        request.setDeviceId(App.getDeviceId(context));
        request.setBody(SmsForwarder.buildForwardContent(context, msgFwdRequest.getContent(), msgFwdRequest.getFrom(), null));
        request.setSmsFrom(msgFwdRequest.getFrom());
        request.setSmsFromName(ContactUtils.getContactName(context, msgFwdRequest.getFrom()));
        request.setSmsId(msgFwdRequest.getKey());
        request.setSmsRecvTime(msgFwdRequest.getRecvTime());
        request.setSmsKey(msgFwdRequest.getKey());
        request.setRealBody(msgFwdRequest.getContent());
        request.setUserName(getWebUserName(context));
        request.getOtherProps().put("ruleName", MsgFwdRequest.getTypeDesc(context, msgFwdRequest));
        SmsAppHelper.putAppInfo(context, request.getOtherProps());
        dispatch(context, request, false);
    }

    /**
     * Queues a first attempt, then posts it at once when online. PostWebTask removes it from the
     * queue and sets the WEB flag on success.
     */
    private static void dispatch(Context context, SendWebRequest request, boolean isRetry) {
        if (isSmsSentToWeb(context, request.getSmsKey())) {
            return;
        }
        if (!isRetry) {
            addTodo(context, request);
        }
        if (!ConnectivityUtils.isOnline(context)) {
            DebugLog.logDebugToFile(context, "not online now, web request " + request.getSmsKey() + " kept for retry");
            return;
        }
        if (WebForwardHelper.isSendingByWeb(context, request)) {
            DebugLog.logDebug(context, "web request " + request.getSmsKey() + " is being sent");
            return;
        }
        WebForwardHelper.markSendingByWeb(context, request);
        new PostWebTask(context, request).run();
    }

    private static List<SendWebRequest> loadTodos(Context context) {
        String json = SettingsStore.getInstance(context).getValue(context, TODO_KEY);
        List<SendWebRequest> list = null;
        if (json != null && json.length() > 0) {
            try {
                list = JsonConverters.sendWebRequestsFromJson(json);
            } catch (Exception e) {
                DebugLog.logError("", e);
            }
        }
        return list == null ? new ArrayList<SendWebRequest>() : new ArrayList<SendWebRequest>(list);
    }

    private static void addTodo(Context context, SendWebRequest request) {
        synchronized (lock) {
            List<SendWebRequest> todos = loadTodos(context);
            if (!todos.contains(request)) {
                todos.add(request);
                SettingsStore.getInstance(context).setValue(context, TODO_KEY, JsonConverters.sendWebRequestsToJson(todos));
            }
        }
    }

    /**
     * Posts every queued request again. With prune, requests already sent or older than two days
     * leave the queue first.
     */
    public static void retryTodos(Context context, boolean prune) {
        List<SendWebRequest> todos;
        synchronized (lock) {
            todos = loadTodos(context);
            if (prune) {
                boolean changed = false;
                long now = System.currentTimeMillis();
                for (Iterator<SendWebRequest> it = todos.iterator(); it.hasNext(); ) {
                    SendWebRequest r = it.next();
                    if (isSmsSentToWeb(context, r.getSmsKey()) || now - r.getSmsRecvTime() > MAX_AGE_MS) {
                        it.remove();
                        changed = true;
                    }
                }
                if (changed) {
                    SettingsStore.getInstance(context).setValue(context, TODO_KEY, JsonConverters.sendWebRequestsToJson(todos));
                }
            }
        }
        if (todos.isEmpty()) {
            return;
        }
        if (!ConnectivityUtils.isOnline(context)) {
            DebugLog.logDebugToFile(context, "net offline, web retry aborted.");
            return;
        }
        for (SendWebRequest r : todos) {
            dispatch(context, r, true);
        }
    }

    private static boolean notBlank(String s) {
        return s != null && s.trim().length() > 0;
    }
}
