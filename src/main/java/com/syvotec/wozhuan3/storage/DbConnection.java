package com.syvotec.wozhuan3.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the forward log (fwd_logs, read and written by ForwardLogDao), the
 * per-channel sent states (StatusMapStore) and the forward records of the log screen
 * (StatsReporter). One open helper is shared by the whole process; SQLiteDatabase is safe to use
 * from several threads through it.
 */
public class DbConnection {
    private static final String DB_NAME = "fwd_data.db";
    private static final int DB_VERSION = 1;

    static final String TABLE_FWD_LOGS = "fwd_logs";
    static final String TABLE_STATUS_MAP = "status_map";
    static final String TABLE_STAT_LOGS = "stat_logs";

    private static DbConnection instance;

    private final Context appContext;
    private final Helper helper;

    private DbConnection(Context appContext) {
        this.appContext = appContext;
        this.helper = new Helper(appContext);
    }

    public static synchronized DbConnection getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new DbConnection(app);
        }
        return instance;
    }

    public SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    /**
     * The DAOs call this after every statement. The shared database stays open for the next caller
     * (another thread may be using it), so there is nothing to release here.
     */
    public void close() {
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FWD_LOGS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "msg_from TEXT, "
                    + "msg_to TEXT, "
                    + "msg TEXT, "
                    + "auto_forward TEXT, "
                    + "fwd_time INTEGER, "
                    + "device_id TEXT, "
                    + "msg_sent_result TEXT, "
                    + "todo_time INTEGER, "
                    + "ext1 TEXT, "
                    + "ext2 TEXT, "
                    + "ext3 TEXT)");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_fwd_logs_time ON " + TABLE_FWD_LOGS + " (fwd_time)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_STATUS_MAP + " ("
                    + "status_date TEXT NOT NULL, "
                    + "status_type TEXT NOT NULL, "
                    + "status_key TEXT NOT NULL, "
                    + "status_value TEXT, "
                    + "PRIMARY KEY (status_date, status_type, status_key))");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_status_map_key ON " + TABLE_STATUS_MAP + " (status_type, status_key)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_STAT_LOGS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "content TEXT, "
                    + "rule_name TEXT, "
                    + "dest_type TEXT, "
                    + "msg_from TEXT, "
                    + "fwd_to TEXT, "
                    + "fwd_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
