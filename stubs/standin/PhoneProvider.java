package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the phone's telephony and call-log providers, which Robolectric does not have.
 * It serves content://sms (inbox, sent, one message by id) and content://call_log/calls from an
 * in-memory database and notifies observers on every change, as a phone does. A run registers it
 * with Robolectric.setupContentProvider(PhoneProvider.class, "sms;call_log"); with ";mms" added it
 * also serves content://mms (the pdu rows, content://mms/part, content://mms/<id>/addr).
 */
public class PhoneProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
                + " date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
                + " service_center TEXT, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0,"
                + " seen INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER DEFAULT 0,"
                + " type INTEGER, new INTEGER DEFAULT 1, name TEXT, is_read INTEGER DEFAULT 0, subscription_id TEXT)");
        db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER DEFAULT 0, date INTEGER,"
                + " sub TEXT, msg_box INTEGER DEFAULT 1, read INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT,"
                + " _data TEXT, text TEXT)");
        db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, address TEXT, type INTEGER)");
        return true;
    }

    private static boolean isCalls(Uri uri) {
        return "call_log".equals(uri.getAuthority());
    }

    /** The table a uri names. */
    private static String table(Uri uri) {
        if (isCalls(uri)) {
            return "calls";
        }
        if (!"mms".equals(uri.getAuthority())) {
            return "sms";
        }
        List<String> p = uri.getPathSegments();
        return p.contains("part") ? "part" : p.contains("addr") ? "addr" : "pdu";
    }

    /** The box a path names: inbox 1, sent 2, draft 3, outbox 4; 0 for all. */
    private static int box(Uri uri) {
        List<String> p = uri.getPathSegments();
        if (p.isEmpty()) {
            return 0;
        }
        switch (p.get(0)) {
            case "inbox": return 1;
            case "sent": return 2;
            case "draft": return 3;
            case "outbox": return 4;
            default: return 0;
        }
    }

    /** The row id a uri ends with, or -1. */
    private static long rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            return Long.parseLong(last);
        }
        return -1;
    }

    private static String where(Uri uri, String selection, List<String> args, String[] selectionArgs) {
        StringBuilder w = new StringBuilder("1=1");
        if ("sms".equals(table(uri)) && box(uri) > 0) {
            w.append(" AND type=?");
            args.add(String.valueOf(box(uri)));
        }
        if (rowId(uri) >= 0) {
            w.append(" AND _id=?");
            args.add(String.valueOf(rowId(uri)));
        }
        if (selection != null && !selection.isEmpty()) {
            w.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) {
                Collections.addAll(args, selectionArgs);
            }
        }
        return w.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String w = where(uri, selection, args, selectionArgs);
        String t = table(uri);
        boolean dated = !t.equals("part") && !t.equals("addr");
        Cursor c = db.query(t, projection, w, args.toArray(new String[0]), null, null,
                sortOrder == null && dated ? "date DESC" : sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        String t = table(uri);
        if (!v.containsKey("date") && !t.equals("part") && !t.equals("addr")) {
            v.put("date", System.currentTimeMillis());
        }
        long id;
        if (!t.equals("sms")) {
            id = db.insert(t, null, v);
        } else {
            if (box(uri) > 0) {
                v.put("type", box(uri));
            } else if (!v.containsKey("type")) {
                v.put("type", 1);
            }
            if (!v.containsKey("thread_id")) {
                v.put("thread_id", threadOf(v.getAsString("address")));
            }
            id = db.insert("sms", null, v);
        }
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    /** One thread per address, as a phone keeps it. */
    private long threadOf(String address) {
        Cursor c = db.rawQuery("SELECT thread_id FROM sms WHERE address=? LIMIT 1", new String[]{String.valueOf(address)});
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        Cursor m = db.rawQuery("SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null);
        try {
            m.moveToFirst();
            return m.getLong(0);
        } finally {
            m.close();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        int n = db.update(table(uri), values, where(uri, selection, args, selectionArgs),
                args.toArray(new String[0]));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        int n = db.delete(table(uri), where(uri, selection, args, selectionArgs),
                args.toArray(new String[0]));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
