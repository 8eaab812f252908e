/*
 * Forwards a request's content by SMS to each space-separated number in its SMS targets, then
 * records the forward and can copy it to the sent box. forwardToSmsTargets loops over the numbers,
 * forwardToTarget sends to one number under sendLock, optionally cutting long text into
 * 70-character pieces, and sendMultipartSms hands each piece to SmsManager with one sent-broadcast
 * PendingIntent per part. The lock serializes all sends and guards the shared request-code
 * counter.
 */
package com.syvotec.wozhuan3.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.domain.SMSForwardLog;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.storage.SmsDbHelper;
import com.syvotec.wozhuan3.storage.SmsInserter;
import com.syvotec.wozhuan3.validation.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class SmsForwarder2 {

    /**
     * Created on the first saveSentSms call and reused afterwards.
     */
    private static SmsDbHelper smsStore = null;
    private static Object sendLock = new Object();
    /**
     * Request code for the next sent intent, so that each part gets its own PendingIntent.
     * Only used while sendLock is held.
     */
    private static int nextSentRequestCode = (int) Calendar.getInstance().getTimeInMillis();

    /**
     * Returns true or throws. SmsManager.divideMessage picks the part boundaries; if it fails, the
     * whole text goes out as a single part.
     */
    private static boolean sendMultipartSms(String from, String message, String toPhoneNumber, Context context) {
        String nonBlankMessage;
        if (message != null && message.trim().length() > 0) {
            nonBlankMessage = message;
        } else {
            nonBlankMessage = null;
        }
        if (nonBlankMessage != null) {
            message = nonBlankMessage;
        }
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = null;
        try {
            parts = smsManager.divideMessage(message);
            DebugLog.logDebugToFile(context,"divided parts=" + parts.size() + ",for mfr:" + from);
        } catch (Exception e) {
            parts = new ArrayList<>();
            parts.add(message);
            DebugLog.logDebugToFile(context,"divided2 parts=" + parts.size() + ",for mfr:" + from);
        }
        DebugLog.logDebugToFile(context,"really sending sms from " + from + " to " + toPhoneNumber + ",content:" + message);
        if (TextUtils.isEmpty(message)) {
            return true;
        }
        int length = parts.size();
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        for (int i = 0; i < length; i++) {
            // Only the last part's intent carries LAST_PART plus the full text and number, so a
            // receiver of com.wozhuan.SMS_SENT can act once per message rather than once per part.
            Intent sendMessageIntent = new Intent("com.wozhuan.SMS_SENT");
            if (i == length - 1) {
                sendMessageIntent.putExtra("LAST_PART", "true");
                sendMessageIntent.putExtra("message", message);
                sendMessageIntent.putExtra("toPhoneNumber", toPhoneNumber);
            }

            // A fresh request code per part keeps PendingIntent from handing back an earlier
            // matching intent, so each FLAG_ONE_SHOT broadcast stays distinct.
            PendingIntent sentPI = PendingIntent.getBroadcast(context,
                    nextSentRequestCode++,
                    sendMessageIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            sentIntents.add(sentPI);
        }
        smsManager.sendMultipartTextMessage(toPhoneNumber, null, parts, sentIntents, null);
        return true;
    }

    private static void saveForwardLog(Context context, MsgFwdRequest mfr, String toPhoneNumber) {
        try {
            SMSForwardLog smsForwardLog = new SMSForwardLog();
            smsForwardLog.setFrom(mfr.getFrom());
            smsForwardLog.setTo(toPhoneNumber);
            smsForwardLog.setMsg(mfr.getContent());
            smsForwardLog.setTime(System.currentTimeMillis());
            smsForwardLog.setExt1(MsgFwdRequest.getTypeDesc(context, mfr));
            FwdStatUtils.recordSmsFwd(context, FwdLog.getLog(smsForwardLog));
        } catch (Exception e) {
        }
    }

    /**
     * The thread id is filled in before either insert, so both the SmsDbHelper row and the
     * SmsInserter.insertSent copy carry it.
     */
    public static void saveSentSms(Context context, SMS sms) {
        if (smsStore == null)
            smsStore = new SmsDbHelper(context);
        sms.set_threadID(smsStore.getThreadIdByAddress(sms.get_address()));
        smsStore.insertSms(sms);
        SmsInserter.insertSent(context, sms);
    }

    private static void copyToSentBox(Context context, String content, String phonenumber) {
        String fwdtosentboxs = SettingsStore.getInstance(context).getValue(context, "FWD_TO_SENTBOX");
        // Boolean.valueOf ignores case, so "TRUE" also enables the copy; any other value, or none,
        // skips it.
        if (fwdtosentboxs != null && Boolean.valueOf(fwdtosentboxs)) {
            SmsForwarder.insertSentBox(context, phonenumber, content);
        }
    }

    public static void forwardToSmsTargets(Context context, MsgFwdRequest mfr) {
        // 短信转发给多个号码
        if (mfr == null) {
            return;
        }
        String targets = mfr.getTarget().getFwdToSMSTargets();
        if (StringUtils.isBlank(targets)) {
            DebugLog.logDebug(context,"warning,no target found for mfr forwarding." + mfr);
            return;
        }
        // Numbers are separated by single spaces, e.g. "A B" gives two sends in that order; two
        // spaces in a row yield an empty entry that is still passed to forwardToTarget.
        String[] targetArr = targets.split(" ");
        for (String phonenumber : targetArr) {
            forwardToTarget(mfr, phonenumber, context);
        }
    }

    private static void forwardToTarget(MsgFwdRequest mfr, String toPhoneNumber, Context context) {
        // Held for the whole send, so sends to different numbers never interleave and
        // nextSentRequestCode is touched by one thread at a time.
        synchronized (sendLock) {
            String fwdContent = mfr.getContent();
            String splitlongsms = SettingsStore.getInstance(context).getValue(context, "split_long_sms");
            boolean issplitlongsms = false;
            if (splitlongsms != null && splitlongsms.length() > 0) {
                try {
                    issplitlongsms = Boolean.parseBoolean(splitlongsms);
                } catch (Exception e) {
                }
            }
            boolean sent = false;
            // Unsplit text still goes through divideMessage inside sendMultipartSms; 70 is also
            // the piece size splitMessage uses.
            if (!issplitlongsms || fwdContent.length() <= 70) {
                // splitting is off or the message is short: send it as is
                DebugLog.logDebugToFile(context,"short message ,real send now :" + mfr.getKey());
                sent = sendMultipartSms(mfr.getKey(), mfr.getContent(), toPhoneNumber, context);
            } else {
                if (fwdContent.length() > 70) {
                    String[] messages = splitMessage(fwdContent);
                    for (String message : messages) {
                        sent = sendMultipartSms(mfr.getKey(), message, toPhoneNumber, context);
                    }
                }
            }
            // sent is true once any send returns, and the log and sent-box copy use the whole
            // original content even when it went out as several pieces.
            if (sent) {
                saveForwardLog(context, mfr, toPhoneNumber);
                copyToSentBox(context, mfr.getContent(), toPhoneNumber);
                DebugLog.logDebugToFile(context,"mfr " + mfr.getKey() + " forwarded to " + toPhoneNumber);
            }
        }
    }

    /**
     * Cuts into 70-character pieces with the remainder last: 141 characters gives 141/70 = 2 plus
     * 1 for the remainder, so pieces of 70, 70 and 1, while 140 gives exactly two pieces of 70.
     */
    private static String[] splitMessage(String message) {
        int lengthOfMsg;
        if (message.length() % 70 == 0)
            lengthOfMsg = 0;
        else
            lengthOfMsg = 1;
        int messagesNeeded = (message.length() / 70) + lengthOfMsg;
        String[] parts = new String[messagesNeeded];
        int partIndex = 0;
        for (int i = 0; i < parts.length; i++) {
            if (i < parts.length - 1)
                parts[i] = message.substring(partIndex, partIndex + 70);
            else
                parts[i] = message.substring(partIndex);
            partIndex += 70;
        }
        return parts;
    }

}
