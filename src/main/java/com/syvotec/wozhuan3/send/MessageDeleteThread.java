package com.syvotec.wozhuan3.send;

import android.content.Context;

import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.SmsForwarder;

/**
 * Deletes one message from the phone's SMS store off the main thread. A deleted incoming message
 * is also kept in the "deleted_SMS" list. Deleting needs the default-SMS-app role.
 */
public class MessageDeleteThread extends Thread {
    private final ISMS sms;
    private final Context context;

    public MessageDeleteThread(ISMS sms, Context context) {
        this.sms = sms;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void run() {
        if (sms == null || sms.getMessageId() == null) {
            return;
        }
        try {
            int rows = SmsForwarder.deleteSmsByIdForIsms(context, sms.getMessageId(), sms);
            DebugLog.logDebug(context, "deleted message " + sms.getMessageId() + ", rows " + rows);
            if (rows > 0 && sms instanceof MessageIn) {
                SmsForwarder.saveDeletedSms(context, (MessageIn) sms);
            }
        } catch (Exception e) {
            DebugLog.logError("delete message failed", e);
        }
    }
}
