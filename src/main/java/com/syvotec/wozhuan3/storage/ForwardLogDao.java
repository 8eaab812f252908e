/*
 * Stores and reads SMS forwarding log rows in the fwd_logs table through the shared DbConnection.
 * Each public query or write method gets the connection from the Context passed in, runs one
 * statement and closes the connection in a finally block, so calls never share an open handle.
 * toContentValues and fromCursor map between SMSForwardLog and the column names. The time-based
 * queries filter and sort on fwd_time, which is compared against System.currentTimeMillis()
 * values. Deletion by age is layered: deleteOlderThanDays computes a cutoff, deleteBefore lists
 * the matching rows and deleteById removes them one at a time.
 */
package com.syvotec.wozhuan3.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvotec.wozhuan3.domain.SMSForwardLog;

import java.util.ArrayList;
import java.util.List;

public class ForwardLogDao {
    /**
     * Created lazily by getInstance; it holds no state, since every method takes its own Context.
     */
    private static ForwardLogDao instance = null;

    private ForwardLogDao() {
    }

    /**
     * auto_forward is stored as the text "true" or "false", which fromCursor turns back into a
     * boolean. _id is left out so SQLite assigns it on insert.
     */
    private ContentValues toContentValues(SMSForwardLog forwardLog) {
        ContentValues cv = new ContentValues();
        cv.put("msg_from", forwardLog.getFrom());
        cv.put("msg_to", forwardLog.getTo());
        cv.put("auto_forward", String.valueOf(forwardLog.isAutoForward()));
        cv.put("device_id", forwardLog.getDeviceId());
        cv.put("fwd_time", forwardLog.getTime());
        cv.put("msg", forwardLog.getMsg());
        cv.put("msg_sent_result", forwardLog.getMsgSentResult());

        cv.put("ext1", forwardLog.getExt1());
        cv.put("ext2", forwardLog.getExt2());
        cv.put("ext3", forwardLog.getExt3());
        return cv;
    }

    /**
     * The instance is created only when a non-null Context is given, so a first call with null
     * returns null. The Context itself is not kept.
     */
    public static ForwardLogDao getInstance(Context appContext) {
        if ((appContext != null) && (instance == null)) {
            instance = new ForwardLogDao();
        }
        return instance;
    }

    public int countLogs(Context appContext) {
        DbConnection dbConnection = DbConnection.getInstance(appContext);
        SQLiteDatabase db = dbConnection.getReadableDb();
        int rows = 0;
        try {
            String sql = "select count(*) from fwd_logs";
            Cursor cursor = db.rawQuery(sql, null);
            // count(*) yields a single row. If the cursor is null, rows stays 0.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToNext();
                rows = cursor.getInt(0); //获取第一列的值,第一列的索引从0开始
            }
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            dbConnection.close();
        }
        return rows;
    }

    public boolean deleteById(Context appContext, long id) {
        DbConnection dbConnection = DbConnection.getInstance(appContext);
        SQLiteDatabase db = dbConnection.getWritableDb();
        int rows = 0;
        try {
            // The id is concatenated into the where clause. The method returns true only when at
            // least one row matched.
            rows = db.delete("fwd_logs", "_id=" + id, null);
        } finally {
            dbConnection.close();
        }
        return rows > 0;
    }

    /**
     * Each matching row is removed by its own deleteById call, which opens and closes the
     * connection once per row. When getLogsBefore returns null because nothing matched, nothing is
     * deleted. The method returns true in every case.
     */
    public boolean deleteBefore(Context appContext, long timestamp) {
        List<SMSForwardLog> smsForwardLogs = getLogsBefore(appContext, timestamp);
        if (smsForwardLogs != null) {
            for (SMSForwardLog log : smsForwardLogs) {
                if (log.getTime() < timestamp) {
                    deleteById(appContext, log.getId());
                }
            }
        }
        return true;
    }

    public SMSForwardLog fromCursor(Cursor cursor) {
        SMSForwardLog smsForwardLog = new SMSForwardLog();
        smsForwardLog.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        smsForwardLog.setTo(cursor.getString(cursor.getColumnIndex("msg_to")));
        smsForwardLog.setFrom(cursor.getString(cursor.getColumnIndex("msg_from")));
        smsForwardLog.setTime(cursor.getLong(cursor.getColumnIndex("fwd_time")));
        smsForwardLog.setSentResult(cursor.getString(cursor.getColumnIndex("msg_sent_result")));
        smsForwardLog.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
        smsForwardLog.setAutoForward(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("auto_forward"))));
        smsForwardLog.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));

        smsForwardLog.setExt1(cursor.getString(cursor.getColumnIndex("ext1")));
        smsForwardLog.setExt2(cursor.getString(cursor.getColumnIndex("ext2")));
        smsForwardLog.setExt3(cursor.getString(cursor.getColumnIndex("ext3")));
        return smsForwardLog;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails; it is not
     * a row count.
     */
    public long insertLog(Context appContext, SMSForwardLog log) {
        DbConnection dbConnection = DbConnection.getInstance(appContext);
        long rows = 0;
        ContentValues cv = toContentValues(log);
        SQLiteDatabase db = dbConnection.getWritableDb();
        try {
            rows = db.insert("fwd_logs", null, cv);
        } finally {
            cv.clear();
            dbConnection.close();
        }
        return rows;
    }

    /**
     * Returns rows newest first, or null rather than an empty list when the table has no rows.
     */
    public List<SMSForwardLog> getAllLogs(Context appContext) {
        DbConnection dbConnection = DbConnection.getInstance(appContext);
        SQLiteDatabase db = dbConnection.getReadableDb();
        Cursor cursor = null;
        List<SMSForwardLog> list = null;
        try {
            cursor = db.query("fwd_logs",
                    new String[]{"_id", "msg_from", "msg_to", "msg", "auto_forward", "fwd_time", "device_id",
                            "msg_sent_result", "todo_time", "ext1", "ext2", "ext3"},
                    null, null, null, null, "fwd_time DESC");
            if ((cursor != null) && (cursor.getCount() > 0)) {
                list = new ArrayList<SMSForwardLog>();
                while (cursor.moveToNext()) {
                    list.add(fromCursor(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            dbConnection.close();
        }
        return list;
    }

    /**
     * Same shape as getAllLogs, with a strict fwd_time < timestamp filter. Returns null when
     * nothing matches.
     */
    public List<SMSForwardLog> getLogsBefore(Context appContext, long timestamp) {
        DbConnection dbConnection = DbConnection.getInstance(appContext);
        SQLiteDatabase db = dbConnection.getReadableDb();
        Cursor cursor = null;
        List<SMSForwardLog> list = null;
        try {
            cursor = db.query("fwd_logs",
                    new String[]{"_id", "msg_from", "msg_to", "msg", "auto_forward", "fwd_time", "device_id",
                            "msg_sent_result", "todo_time", "ext1", "ext2", "ext3"},
                    "fwd_time<" + timestamp, null, null, null, "fwd_time DESC");
            if ((cursor != null) && (cursor.getCount() > 0)) {
                list = new ArrayList<SMSForwardLog>();
                while (cursor.moveToNext()) {
                    list.add(fromCursor(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            dbConnection.close();
        }
        return list;
    }

    public List<SMSForwardLog> getLogsLast24Hours(Context appContext) {
        DbConnection dbConnection = DbConnection.getInstance(appContext);
        SQLiteDatabase db = dbConnection.getReadableDb();
        Cursor cursor = null;
        List<SMSForwardLog> list = null;
        try {
            // The window is 1000*60*60*24 = 86,400,000 ms and includes its start. For example, at
            // now = 90,000,000 the filter is fwd_time>=3,600,000.
            cursor = db.query("fwd_logs",
                    new String[]{"_id", "msg_from", "msg_to", "msg", "auto_forward", "fwd_time", "device_id",
                            "msg_sent_result", "todo_time", "ext1", "ext2", "ext3"},
                    "fwd_time>=" + (System.currentTimeMillis() - (1000 * 60 * 60 * 24)), null, null, null, "fwd_time DESC");
            if ((cursor != null) && (cursor.getCount() > 0)) {
                list = new ArrayList<SMSForwardLog>();
                while (cursor.moveToNext()) {
                    list.add(fromCursor(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            dbConnection.close();
        }
        return list;
    }

    public boolean deleteOlderThanDays(Context appContext, int days) {
        // Zero or negative days deletes nothing and returns false.
        if (days > 0) {
            // For days = 7 the cutoff is now - 7*86400*1000 = now - 604,800,000 ms. The trailing
            // 1000L makes the final product a long.
            long timestamp = System.currentTimeMillis() - days * 24 * 60 * 60 * 1000L;
            return deleteBefore(appContext, timestamp);
        }
        return false; 
    }


}
