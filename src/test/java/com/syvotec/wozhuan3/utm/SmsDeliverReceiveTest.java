package com.syvotec.wozhuan3.utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.storage.SmsDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An SMS delivered to the app as the default SMS app.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsDeliverReceiveTest {

    /** A GSM 7-bit SMS-DELIVER PDU (no SMSC) from an international number; text in the basic alphabet. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x00);
        o.write(0x04);
        String digits = from.replace("+", "");
        o.write(digits.length());
        o.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            int lo = digits.charAt(i) - '0';
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            o.write((hi << 4) | lo);
        }
        o.write(0x00);
        o.write(0x00);
        o.write(new byte[]{0x42, 0x50, 0x10, (byte) 0x90, 0x00, 0x00, 0x00}, 0, 7);
        o.write(text.length());
        int acc = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                o.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            o.write(acc & 0xff);
        }
        return o.toByteArray();
    }

    @Test
    public void aDeliveredSmsIsStoredInBothInboxesNotifiedAndHandedOn() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        Robolectric.setupContentProvider(standin.PhoneProvider.class, "sms;call_log");
        final List<String> handedOn = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handedOn.add(intent.getStringExtra(intent.getAction()));
            }
        }, new IntentFilter("com.syvotec.wozhuan3.SO_CHANGED_MI"));

        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu("+8613800001111", "Your code is "), deliverPdu("+8613800001111", "4711")})
                .putExtra("format", "3gpp");
        app.sendBroadcast(deliver);
        shadowOf(Looper.getMainLooper()).idle();

        SmsDbHelper db = new SmsDbHelper(app);
        List<SMS> stored = db.getMessagesByThreadId(db.getThreadIdByAddress("+8613800001111"));
        assertEquals(1, stored.size());
        assertEquals("Your code is 4711", stored.get(0).get_msg_body());
        assertEquals(1, stored.get(0).get_type());
        assertEquals(1, stored.get(0).get_readState());

        Cursor inbox = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
        assertTrue(inbox.moveToFirst());
        assertEquals("Your code is 4711", inbox.getString(inbox.getColumnIndex("body")));
        assertEquals(0, inbox.getInt(inbox.getColumnIndex("read")));
        inbox.close();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Your code is 4711", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        assertEquals(1, handedOn.size());
        MessageIn mi = new Gson().fromJson(handedOn.get(0), MessageIn.class);
        assertEquals("+8613800001111", mi.getFromAddress());
        assertEquals("Your code is 4711", mi.getBody());
        assertEquals(String.valueOf(stored.get(0).get_id()), mi.getMessageId());
    }
}
