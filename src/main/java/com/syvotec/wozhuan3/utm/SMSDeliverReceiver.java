/*
 * Handles incoming SMS broadcasts. onReceive groups the PDUs by sender, joining the parts of each
 * sender's message in PDU order. For each sender it then stores the SMS through SmsDbHelper,
 * copies it into the inbox through SmsInserter, and shows an alert with the contact name. It then
 * sends a MessageIn as Gson JSON under the action "com.syvotec.wozhuan3.SO_CHANGED_MI" so that
 * other components can react.
 */
package com.syvotec.wozhuan3.utm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.google.gson.Gson;
import com.lanrensms.base.utils.ContactUtils;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.storage.SmsDbHelper;
import com.syvotec.wozhuan3.storage.SmsInserter;
import com.syvotec.wozhuan3.ui.main.MainActivity;
import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.NotificationHelper2;
import com.syvotec.wozhuan3.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 接收短信
 */
public class SMSDeliverReceiver extends BroadcastReceiver {

    private static Gson gson = new Gson();


    /**
     * The receive date is parsed back from the datetime string that currentDateTime produced, and
     * the message id is the local row id set in onReceive. Both receive dates are set to the same
     * value, and the type is 0.
     */
    private void broadcastChange(Context context, SMS sms) {
        MessageIn o = new MessageIn();
        o.setRecvDate(TimeUtil.parseLocaleDateTime(sms.get_datetime()));
        o.setMyRecvDate(o.getRecvDate());
        o.setBody(sms.get_msg_body());
        o.setFromAddress(sms.get_address());
        o.setMessageId(String.valueOf(sms.get_id()));

        o.setType(0);

        DebugLog.logDebugToFile(context, "sms receiver got SMS change:" + o.getMessageId() + ",key:" + o.getKey() + "," + "from:" + o.getFromAddress() + "," + o.getBody() + ",recvDate:" + o.getRecvDate());
        BroadcastSender.sendBroadcastWithExtra(context, "com.syvotec.wozhuan3.SO_CHANGED_MI", gson.toJson(o));
    }


    /**
     * Parts from the same address are appended, so a two-part message "Hel" + "lo" becomes
     * "Hello". Returns null when there is no "pdus" extra, and because a HashMap is used, the
     * order of different senders is not defined.
     */
    private static Map<String, String> extractMessagesByAddress(Intent intent) {
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs;
        if (null != bundle && bundle.containsKey("pdus")) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (null != pdus) {
                final int numbPdus = pdus.length;
                Map<String, String> messages = new HashMap<String, String>(numbPdus);
                msgs = new SmsMessage[numbPdus];
                for (int i = 0; i < numbPdus; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String addr = msgs[i].getOriginatingAddress();
                    if (!messages.containsKey(addr)) {
                        messages.put(msgs[i].getOriginatingAddress(), msgs[i].getMessageBody());
                    } else {
                        String msg = messages.get(addr);
                        msg += msgs[i].getMessageBody();
                        messages.put(addr, msg);
                    }
                }
                return messages;
            }
        }
        return null;
    }


    public String currentDateTime() {
        // Uses the default locale, and this string later becomes the SMS datetime that
        // broadcastChange parses.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());
    }

    void notifyAlert(Context context, String fromAddress, String body) {
        NotificationHelper2.showAlertNotification(context, ContactUtils.lookupName(context, fromAddress), body, MainActivity.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> contentMap = extractMessagesByAddress(intent);
        // A null map (no PDUs) and an empty map both end the broadcast here after a log line.
        if (contentMap == null || contentMap.size() < 1) {
            DebugLog.logDebugToFile(context, "no data received");
            return;
        }
        SmsDbHelper smsDbHelper = new SmsDbHelper(context);
        for (String address : contentMap.keySet()) {
            String body = contentMap.get(address);
            SMS sms = new SMS(address, body, smsDbHelper.getThreadIdByAddress(address), currentDateTime());
            // The long row id returned by insertSms is narrowed to int, and broadcastChange then
            // uses it as the message id.
            sms.set_id((int) smsDbHelper.insertSms(sms));
            SmsInserter.insertInbox(context, sms);
            notifyAlert(context, address, body);
            broadcastChange(context, sms);
        }
    }
}
