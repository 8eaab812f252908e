package com.syvotec.wozhuan3.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvotec.wozhuan3.domain.FwdLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the records of completed forwards that the forward-log screen lists (stat_logs table).
 * Only the newest MAX_LOGS records are kept.
 */
public class StatsReporter {
    private static final int MAX_LOGS = 500;
    private static StatsReporter instance;

    private StatsReporter() {
    }

    public static synchronized StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public void report(Context context, FwdLog log) {
        if (context == null || log == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("content", log.getContent());
        cv.put("rule_name", log.getRuleName());
        cv.put("dest_type", log.getDestMessageType());
        cv.put("msg_from", log.getFrom());
        cv.put("fwd_to", log.getFwdTo());
        cv.put("fwd_time", log.getDatetime() > 0 ? log.getDatetime() : System.currentTimeMillis());
        DbConnection conn = DbConnection.getInstance(context);
        try {
            conn.getWritableDb().insert(DbConnection.TABLE_STAT_LOGS, null, cv);
            conn.getWritableDb().delete(DbConnection.TABLE_STAT_LOGS,
                    "_id NOT IN (SELECT _id FROM " + DbConnection.TABLE_STAT_LOGS
                            + " ORDER BY fwd_time DESC, _id DESC LIMIT ?)",
                    new String[]{String.valueOf(MAX_LOGS)});
        } finally {
            conn.close();
        }
    }

    /**
     * Newest first; empty when there are none.
     */
    public List<FwdLog> getLogs(Context context) {
        List<FwdLog> list = new ArrayList<FwdLog>();
        DbConnection conn = DbConnection.getInstance(context);
        Cursor cursor = null;
        try {
            cursor = conn.getReadableDb().query(DbConnection.TABLE_STAT_LOGS,
                    new String[]{"content", "rule_name", "dest_type", "msg_from", "fwd_to", "fwd_time"},
                    null, null, null, null, "fwd_time DESC, _id DESC");
            while (cursor != null && cursor.moveToNext()) {
                FwdLog log = new FwdLog();
                log.setContent(cursor.getString(0));
                log.setRuleName(cursor.getString(1));
                log.setDestMessageType(cursor.getString(2));
                log.setFrom(cursor.getString(3));
                log.setFwdTo(cursor.getString(4));
                log.setDatetime(cursor.getLong(5));
                list.add(log);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            conn.close();
        }
        return list;
    }

    public void clearLogs(Context context) {
        DbConnection conn = DbConnection.getInstance(context);
        try {
            conn.getWritableDb().delete(DbConnection.TABLE_STAT_LOGS, null, null);
        } finally {
            conn.close();
        }
    }
}
