package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.lanrensms.app.R;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.validation.Digest;
import com.syvotec.wozhuan3.domain.SendMailRequest;
import com.syvotec.wozhuan3.send.PostEmailTask;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the remaining-licence-days reminder by email and/or SMS. Settings live in
 * DB_NOTIFY_ACT_SETTINGS.
 */
public class ActivationNotifier {

    private static void sendNotifyEmail(final Context appContext, String targetEmail) {
        SendMailRequest req = null;
        try {
            req = buildEmailRequest(appContext, targetEmail);
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
        DebugLog.logDebug(appContext, "start real send doRealNotifyEmail email ...");
        new PostEmailTask(appContext, req, new TextCallback() {
            @Override
            public void onError(Exception ex) {
                DebugLog.logError("doRealNotifyEmail email send failed", ex);
            }

            @Override
            public void onSuccess(String result) {
                // The time is saved only on a successful email, so a failed email does not hold
                // back the next attempt.
                saveLastNotifyTime(appContext);
                DebugLog.logDebug(appContext, "today doRealNotifyEmail sent ok");
            }

            @Override
            public void onInfo(String msg) {

            }
        }).start();
    }

    private static void sendActivationSms(Context context, String targetPhone) {
        SmsForwarder.sendSmsAndRecord(context, getNotifyContent(context), targetPhone);
        // The SMS path saves the notify time right after handing off, whatever the delivery
        // outcome.
        saveLastNotifyTime(context);
    }

    public static SendMailRequest buildEmailRequest(Context appContext, String to) throws NoSuchAlgorithmException {
        SendMailRequest req = new SendMailRequest();
        String body = getNotifyContent(appContext);
        req.setBody(body);
        // The key is a digest of the body, so identical reminder text gives the same key.
        req.setSmsKey(Digest.getInstance().digest(req.getBody()));
        // Millisecond time plus a random 0..9999 offset, e.g. 1,700,000 + 4,321 = 1,704,321.
        // Math.random() is below 1, so the offset never reaches 10,000.
        req.setReqId(String.valueOf(System.currentTimeMillis() + (long) (Math.random() * 10000)));
        req.setTo(to);
        req.setDeviceId(App.getDeviceId(appContext));
        req.setSubject(appContext.getString(R.string.act_expire_notif_subject));
        req.setSendViaSMTP(EmailForwarder.isSendViaSmtp(appContext));
        Map<String, String> props = new HashMap<String, String>();
        props.put("useMySubject", "true");
        req.setProps(props);
        SmsAppHelper.putAppInfo(appContext, req.getProps());
        return req;
    }

    /**
     * Returns 0 when never stored, so the first check always passes the window. Non-numeric text
     * throws NumberFormatException.
     */
    public static long getLastNotifyTime(Context appContext) {
        String time = SettingsStore.getInstance(appContext).getMapValue(appContext, "DB_NOTIFY_ACT_SETTINGS", "lastNotifyTime");
        if (TextUtils.isNotEmpty(time)) {
            return Long.parseLong(time);
        }
        return 0;
    }

    private static String getNotifyContent(Context appContext) {
        return String.format(appContext.getString(R.string.act_notify_content),
                String.valueOf(LicenseManager.getRemainingDays(appContext)));
    }

    public static String getTargetEmail(Context appContext) {
        return SettingsStore.getInstance(appContext).getMapValue(appContext, "DB_NOTIFY_ACT_SETTINGS", "targetEmail");
    }

    public static String getTargetPhone(Context appContext) {
        return SettingsStore.getInstance(appContext).getMapValue(appContext, "DB_NOTIFY_ACT_SETTINGS", "targetPhone");
    }

    public static boolean isSwitchOn(Context appContext) {
        String on = SettingsStore.getInstance(appContext).getMapValue(appContext, "DB_NOTIFY_ACT_SETTINGS", "switchOn");
        // Only the exact text "true" counts as on.
        return on != null && on.equals("true");
    }

    public static void saveSettings(Context appContext, boolean switchOn, String myPhone,
                                    String myMail) {
        saveSwitch(appContext, switchOn);
        // A null phone or mail is stored as the text "null".
        SettingsStore.getInstance(appContext).putMapValue(appContext, "DB_NOTIFY_ACT_SETTINGS", "targetPhone", String.valueOf(myPhone));
        SettingsStore.getInstance(appContext).putMapValue(appContext, "DB_NOTIFY_ACT_SETTINGS", "targetEmail", String.valueOf(myMail));
    }

    public static void saveSwitch(Context appContext, boolean switchOn) {
        SettingsStore.getInstance(appContext).putMapValue(appContext, "DB_NOTIFY_ACT_SETTINGS", "switchOn", String.valueOf(switchOn));
    }

    public static void notifyActivation(Context appContext, boolean realNow) {
        if (!realNow) {
            long lastTime = getLastNotifyTime(appContext);
            // Window is 86,400,000 - 3,600,000 = 82,800,000 ms (23 h). A daily trigger that fires
            // slightly early still sends.
            if (System.currentTimeMillis() - lastTime <= 24 * 3600 * 1000 - 1000 * 60 * 60) {
                DebugLog.logDebugToFile(appContext, "notify activation expire to close, drop");
                return;
            }
        }

        // Email and SMS are independent, and both are sent when both targets are set.
        String targetEmail = getTargetEmail(appContext);
        if (TextUtils.isNotEmpty(targetEmail)) {
            sendNotifyEmail(appContext, targetEmail);
        }
        String targetPhone = getTargetPhone(appContext);
        if (TextUtils.isNotEmpty(targetPhone)) {
            sendActivationSms(appContext, targetPhone);
        }
    }

    private static void saveLastNotifyTime(Context context) {
        SettingsStore.getInstance(context).putMapValue(context, "DB_NOTIFY_ACT_SETTINGS", "lastNotifyTime", String.valueOf(System.currentTimeMillis()));
    }
}
