package com.lanrensms.base.mms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads multimedia messages from the MMS store (content://mms); needs READ_SMS.
 */
public class MmsReader {

    private static final Uri MMS_URI = Uri.parse("content://mms");
    private static final Uri MMS_PART_URI = Uri.parse("content://mms/part");
    /** PDU header value of the sender address (PduHeaders.FROM). */
    private static final String ADDRESS_TYPE_FROM = "137";

    private MmsReader() {
    }

    /** All messages of the store, newest first; an empty list when it cannot be read. */
    public static List<MmsMessage> getMmsList(Context context) {
        List<MmsMessage> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MMS_URI,
                    new String[]{"_id", "thread_id", "date", "sub"}, null, null, "date DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(new MmsMessage(cursor.getLong(0), cursor.getLong(1),
                            cursor.getLong(2) * 1000L, cursor.getString(3)));
                }
            }
        } catch (RuntimeException e) {
            // no MMS provider or no permission
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** The text parts of the message joined in order; "" when it has none. */
    public static String getMmsText(Context context, MmsMessage message) {
        if (message == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MMS_PART_URI, new String[]{"_id", "ct", "_data", "text"},
                    "mid=?", new String[]{String.valueOf(message.getId())}, "seq ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (!"text/plain".equals(cursor.getString(1))) {
                        continue;
                    }
                    String text;
                    if (cursor.getString(2) != null) {
                        text = readPart(resolver, cursor.getLong(0));
                    } else {
                        text = cursor.getString(3);
                    }
                    if (text != null) {
                        sb.append(text);
                    }
                }
            }
        } catch (RuntimeException e) {
            // no MMS provider or no permission
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sb.toString();
    }

    /** The sender's address of the message, or null when it is not known. */
    public static String getMmsSender(Context context, MmsMessage message) {
        if (message == null) {
            return null;
        }
        Uri addrUri = Uri.parse("content://mms/" + message.getId() + "/addr");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(addrUri, new String[]{"address"},
                    "msg_id=? AND type=?", new String[]{String.valueOf(message.getId()), ADDRESS_TYPE_FROM}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no MMS provider or no permission
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String readPart(ContentResolver resolver, long partId) {
        Uri partUri = Uri.parse("content://mms/part/" + partId);
        InputStream in = null;
        try {
            in = resolver.openInputStream(partUri);
            if (in == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[1024];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
