package com.syvotec.wozhuan3.utm.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.storage.SmsDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SmsSync {


    /**
     * Copies every row of the system SMS provider into SMS objects, in cursor order; an empty
     * provider gives an empty list.
     */
    public static List<SMS> readInboxMessages(Context c) {

        List<SMS> messages = new ArrayList<SMS>();
        Cursor cursor = c.getContentResolver().query(Uri.parse("content://sms/"), null, null , null,null);

        // iterate through cursor object to get all messages
        if (cursor.moveToFirst()) {
            do {
                SMS message = new SMS();
                message.set_id(cursor.getInt((cursor.getColumnIndex("_id"))));
                message.set_address(cursor.getString(cursor.getColumnIndex("address")));
                message.set_msg_body(cursor.getString(cursor.getColumnIndex("body")));
                // The provider's "read" is 1 for read; the app keeps 1 for unread.
                message.set_readState(1 - cursor.getInt(cursor.getColumnIndex("read")));
                // The provider's "date" is epoch milliseconds; it is stored as a formatted
                // local-time string, not as the raw number.
                message.set_datetime(formatTimestamp(cursor.getLong(cursor.getColumnIndex("date"))));
                message.set_threadID(cursor.getInt(cursor.getColumnIndex("thread_id")));
                message.set_type(cursor.getInt(cursor.getColumnIndex("type")));
                messages.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messages;
    }

    /**
     * Formats epoch milliseconds in the device's default time zone, so the same value gives
     * different text on different devices; 0 becomes "1970-01-01 00:00:00" only where the zone is
     * UTC.
     */
    public static String formatTimestamp(long timestamp){

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return formatter.format(calendar.getTime());
    }

    /**
     * Inserts the provider messages not yet stored, one at a time; the result is always true,
     * whatever the inserts do.
     */
    public static boolean importAll(Context context) {
        SmsDbHelper sms = new SmsDbHelper(context);
        List<SMS> msgs = readInboxMessages(context);
        if (msgs != null) {
            for (SMS sm : msgs) {
                // Messages already stored are skipped; threads follow the app's own ids by address.
                if (!sms.containsSms(sm)) {
                    sm.set_threadID(sms.getThreadIdByAddress(sm.get_address()));
                    sms.insertSms(sm);
                }
            }
        }
        return true;
    }
}
