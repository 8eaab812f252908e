package com.syvotec.wozhuan3.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Per-day status values of the forwarding channels (StatusUtils), one row per date (yyyyMMdd),
 * status type and key in the status_map table.
 */
public class StatusMapStore {
    private static StatusMapStore instance;

    private StatusMapStore() {
    }

    public static synchronized StatusMapStore getInstance(Context context) {
        if (instance == null) {
            instance = new StatusMapStore();
        }
        return instance;
    }

    public void saveStatus(Context context, String date, String type, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("status_date", date);
        cv.put("status_type", type);
        cv.put("status_key", key);
        cv.put("status_value", value);
        DbConnection conn = DbConnection.getInstance(context);
        try {
            conn.getWritableDb().insertWithOnConflict(DbConnection.TABLE_STATUS_MAP, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            conn.close();
        }
    }

    /**
     * The value of the most recent date that holds this type and key, or null.
     */
    public String getStatusValue(Context context, String type, String key) {
        DbConnection conn = DbConnection.getInstance(context);
        Cursor cursor = null;
        try {
            cursor = conn.getReadableDb().query(DbConnection.TABLE_STATUS_MAP, new String[]{"status_value"},
                    "status_type=? AND status_key=?", new String[]{type, key},
                    null, null, "status_date DESC", "1");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            conn.close();
        }
    }

    public int deleteStatus(Context context, String date, String type, String key) {
        return delete(context, "status_date=? AND status_type=? AND status_key=?", new String[]{date, type, key});
    }

    public int deleteByDate(Context context, String date) {
        return delete(context, "status_date=?", new String[]{date});
    }

    public int deleteByType(Context context, String type) {
        return delete(context, "status_type=?", new String[]{type});
    }

    private int delete(Context context, String where, String[] args) {
        DbConnection conn = DbConnection.getInstance(context);
        try {
            return conn.getWritableDb().delete(DbConnection.TABLE_STATUS_MAP, where, args);
        } finally {
            conn.close();
        }
    }
}
