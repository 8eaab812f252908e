package com.syvotec.wozhuan3.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;

import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.domain.SMSForwardLog;
import com.syvotec.wozhuan3.storage.ForwardLogDao;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends forwarded text as SMS. The last part's sent intent ("com.wozhuan.SMS_SENT" with LAST_PART,
 * message and toPhoneNumber) lets RetryManager queue a failed send for retry.
 */
public final class SmsForwarder3 {
    private static final AtomicInteger requestCodes = new AtomicInteger(1);
    private static final Object sendLock = new Object();

    private SmsForwarder3() {
    }

    /**
     * The rule's SIM card when it names one ("forward by SIM card"), else the default one.
     */
    private static SmsManager chooseSmsManager(Context context, Rule rule) {
        if (rule != null && rule.isFwdBySimCard() && TextUtils.isNotEmpty(rule.getSimCard())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionInfo si = SmsAppHelper.findSubscriptionInfo(context, rule.getSimCard());
                if (si != null) {
                    return SmsManager.getSmsManagerForSubscriptionId(si.getSubscriptionId());
                }
            } catch (Exception e) {
                DebugLog.logError("sim card " + rule.getSimCard() + " not usable", e);
            }
        }
        return SmsManager.getDefault();
    }

    private static void sendOne(Context context, SmsManager smsManager, String to, String text) {
        ArrayList<String> parts;
        try {
            parts = smsManager.divideMessage(text);
        } catch (Exception e) {
            parts = new ArrayList<>();
            parts.add(text);
        }
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        int flags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        for (int i = 0; i < parts.size(); i++) {
            Intent sent = new Intent("com.wozhuan.SMS_SENT");
            sent.setPackage(context.getPackageName());
            if (i == parts.size() - 1) {
                sent.putExtra("LAST_PART", "true");
                sent.putExtra("message", text);
                sent.putExtra("toPhoneNumber", to);
            }
            // A request code of its own per part: parts that differ only in extras would otherwise
            // share one PendingIntent.
            sentIntents.add(PendingIntent.getBroadcast(context, requestCodes.incrementAndGet(), sent, flags));
        }
        smsManager.sendMultipartTextMessage(to, null, parts, sentIntents, null);
    }

    /**
     * Sends the text to one number. With split_long_sms "true" a text over 70 characters goes as
     * separate SMS of 70 characters. Returns false when nothing could be handed to the phone.
     */
    public static boolean sendSms(Context context, String to, String text, Rule rule) {
        if (TextUtils.isEmpty(to) || TextUtils.isEmpty(text)) {
            return false;
        }
        synchronized (sendLock) {
            try {
                SmsManager smsManager = chooseSmsManager(context, rule);
                String split = SettingsStore.getInstance(context).getValue(context, "split_long_sms");
                if (split != null && Boolean.parseBoolean(split) && text.length() > 70) {
                    for (int start = 0; start < text.length(); start += 70) {
                        sendOne(context, smsManager, to, text.substring(start, Math.min(text.length(), start + 70)));
                    }
                } else {
                    sendOne(context, smsManager, to, text);
                }
                DebugLog.logDebugToFile(context, "sms sent to " + to);
                return true;
            } catch (Exception e) {
                DebugLog.logError("send sms to " + to + " failed", e);
                return false;
            }
        }
    }

    /**
     * Sends already built forward text to one number. With recordLog it is also logged as a
     * forward (fwd_logs, monthly count) and marked as forwarded to that number under the message
     * key (FWD_STATE_MAP, the state SmsForwarder.isAlreadyForwarded reads).
     */
    public static boolean forwardNewSms(String from, String to, String body, String key, Context context,
                                        boolean recordLog, Rule rule) {
        boolean sent = sendSms(context, to, body, rule);
        if (sent && recordLog) {
            try {
                SMSForwardLog log = new SMSForwardLog();
                log.setFrom(from);
                log.setTo(to);
                log.setMsg(body);
                log.setTime(System.currentTimeMillis());
                log.setSentResult("SENT_OK");
                log.setExt1(rule != null ? rule.getDescription() : "false");
                ForwardLogDao.getInstance(context).insertLog(context, log);
                FwdStatUtils.recordSmsFwd(context, FwdLog.getLog(log));
                if (key != null) {
                    SettingsStore.getInstance(context).putMapValue(context, "FWD_STATE_MAP", key + to, "true");
                }
            } catch (Exception e) {
                DebugLog.logError("record sms forward failed", e);
            }
        }
        return sent;
    }
}
