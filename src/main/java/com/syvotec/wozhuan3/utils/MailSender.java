package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.domain.SMTPConfigInfo;
import com.syvotec.wozhuan3.domain.SendMailRequest;
import com.syvotec.wozhuan3.send.PostEmailTask;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class MailSender {
    private static SMTPConfigInfo smtpConfig;
    private static Object mailLock = new Object();
    private static Object configLock = new Object();

    private static String getMailFrom(Context context) {
        String mailFrom = SettingsStore.getInstance(context).getValue(context, "DB_SMTP_MAIL_FROM");
        if (mailFrom == null) {
            return null;
        }
        return mailFrom;
    }

    /**
     * Settings are read once and cached until clearConfigCache is called. Stored SMTP changes are
     * not seen before then. The lock keeps concurrent first callers from building the config more
     * than once.
     */
    public static SMTPConfigInfo getSmtpConfig(Context context) {
        if (smtpConfig != null) {
            return smtpConfig;
        }
        synchronized (configLock) {
            if (smtpConfig != null) {
                return smtpConfig;
            }
            smtpConfig = new SMTPConfigInfo();
            // Expects at least two entries: the user name, then the password.
            String[] ups = EmailForwarder.getSmtpCredentials(context);
            smtpConfig.userName = ups[0];
            smtpConfig.userPass = ups[1];
            smtpConfig.noAuth = isNoAuth(context);
            smtpConfig.ssl = isSsl(context);
            smtpConfig.mailFrom = getMailFrom(context);
            smtpConfig.host = SettingsStore.getInstance(context).getValue(context, "DB_SMTP_HOSTADDR");
            smtpConfig.port = SettingsStore.getInstance(context).getValue(context, "DB_SMTP_HOSTADDR_PORT");
            smtpConfig.fwdByText = EmailForwarder.isFwdByText(context);
            return smtpConfig;
        }
    }


    private static boolean isNoAuth(Context context) {
        String str = SettingsStore.getInstance(context).getValue(context, "DB_SMTP_NOAUTH");
        // Boolean.valueOf gives true only for "true" in any case. A missing or other value means
        // false.
        return str == null ? false : Boolean.valueOf(str);
    }

    private static boolean isSsl(Context context) {
        String str = SettingsStore.getInstance(context).getValue(context, "DB_SMTP_SSL");
        return str == null ? false : Boolean.valueOf(str);
    }


    private static void sendEmailNow(final Context context, SendMailRequest r1) {
        DebugLog.logDebugToFile(context, "realSendEmail " + r1.getTo() + "," + r1.getRealBody());
        if (!ConnectivityUtils.isOnline(context)) {
            DebugLog.logDebugToFile(context, "realSendEmail network not connected");
            return;
        }

        new PostEmailTask(context, r1).run();
    }

    public static void clearConfigCache() {
        smtpConfig = null;
    }

    private static synchronized void addToTodoQueue(Context context, SendMailRequest req) {
        if (context == null) {
            return;
        }
        // A request whose key is already marked forwarded is not queued again.
        if (EmailForwarder.isEmailSent(context, req.getKey())) {
            DebugLog.logDebugToFile(context, "warning todo,duplicated fwd " + req.getRealBody() + " to email " + req.getTo() + "," + req.getDate());
            return;
        }
        String todoReqsJson = SettingsStore.getInstance(context).getValue(context, "EMAIL_TODO_REQS");
        List<SendMailRequest> todoReqs = new ArrayList<>();
        if (todoReqsJson != null) {
            List<SendMailRequest> todoReqsDeser = JsonConverters.sendMailRequestsFromJson(todoReqsJson);
            if (todoReqsDeser != null && todoReqsDeser.size() > 0) {
                todoReqs.addAll(todoReqsDeser);
            }

        }
        // Duplicates are found by SendMailRequest equality, so the same request is stored only
        // once.
        boolean contains = todoReqs.contains(req);
        if (!contains) {
            todoReqs.add(req);
        }

        String todoReqsSer = JsonConverters.sendMailRequestsToJson(todoReqs);
        // The whole list is read, changed and written back as one JSON value.
        SettingsStore.getInstance(context).setValue(context, "EMAIL_TODO_REQS", todoReqsSer);
        DebugLog.logDebugToFile(context, "todo email added:" + req.getRealBody() + "," + req.getTo() + "," + todoReqs.size());
    }


    public static void sendEmail(Context context, SendMailRequest emailReq, boolean makeup) {
        dispatchEmail(context, emailReq, makeup, false);
    }

    public static void dispatchEmail(Context context, SendMailRequest emailReq, boolean makeup, boolean ignoreNoWifi) {
        // A blank recipient returns before anything is queued or sent.
        if (emailReq.getTo() == null || emailReq.getTo().trim().length() == 0) {
            return ;
        }
        DebugLog.logDebugToFile(context, "sendEmail with req " + emailReq.getRealBody() + " to " + emailReq.getTo());
        if (!makeup) {
            addToTodoQueue(context, emailReq);
        }
        // With ignoreNoWifi, any connection sends at once, regardless of the wifi-only setting.
        if (ignoreNoWifi && ConnectivityUtils.isOnline(context)) {
            DebugLog.logDebugToFile(context, "network connected and ignoreWifi");
            sendEmailNow(context, emailReq);
        } else {
            // The two checks have opposite wifi-only conditions, so at most one sends. Without a
            // suitable network the request is not sent and only remains if it was queued.
            if (EmailForwarder.isFwdByWifi(context)
                    &&
                    ConnectivityUtils.isWifiConnected(context)) {
                DebugLog.logDebugToFile(context, "wifi connected and iswifi");
                sendEmailNow(context, emailReq);

            }
            if (!EmailForwarder.isFwdByWifi(context)
                    && ConnectivityUtils.isOnline(context)
            ) {
                DebugLog.logDebugToFile(context, "not wifi and network connected");
                sendEmailNow(context, emailReq);
            }
        }

    }

}
