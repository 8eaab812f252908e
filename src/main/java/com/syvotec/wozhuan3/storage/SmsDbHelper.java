/*
 * Keeps a separate copy of SMS messages in the SMS table of sms.db, grouped into conversations by
 * an integer threadID. Each method opens the database, runs one statement, then closes its cursor
 * and the database. getThreadIdByAddress reuses an address's existing threadID, or falls back to
 * one above the current maximum, which starts a new thread. The row readers in
 * getMessagesByThreadId and getThreadsBefore read columns by position, so they depend on the
 * column order defined in onCreate.
 */
package com.syvotec.wozhuan3.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.domain.SMS;

import java.util.ArrayList;
import java.util.List;

public class SmsDbHelper extends SQLiteOpenHelper {
    final String logTag = "SQLiteHelper";

    public SmsDbHelper(Context context) {
        super(context, "sms.db", null, 1);
    }

    /**
     * Returns the largest stored threadID plus one, for use as a fresh thread id.
     */
    private int getMaxThreadId() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("SMS", new String[]{"MAX(threadID) AS MAX"}, null, null, null,
                null, null);
        c.moveToFirst();
        int maxThreadId = c.getInt(c.getColumnIndex("MAX"));
        c.close();
        db.close();
        return maxThreadId + 1;
    }

    /**
     * True when a message with the same address, body, time and type is already stored.
     */
    public boolean containsSms(SMS pSms) {
        SQLiteDatabase db = getReadableDatabase();
        // type is converted to text because selectionArgs are strings.
        Cursor c = db.query("SMS", new String[]{"_id"}, "address = ? AND body = ? AND datetime = ? AND type = ?",
                new String[]{pSms.get_address(), pSms.get_msg_body(), pSms.get_datetime(), String.valueOf(pSms.get_type())},
                null, null, null);
        boolean found = c.moveToFirst();
        c.close();
        db.close();
        return found;
    }

    /**
     * Returns the new _id, or -1 when SQLite rejects the row, for example when a null body breaks
     * the not null constraint.
     */
    public long insertSms(SMS pSms) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("address", pSms.get_address());
        v.put("body", pSms.get_msg_body());
        v.put("readState", pSms.get_readState());
        v.put("datetime", pSms.get_datetime());
        v.put("threadID", pSms.get_threadID());
        v.put("type", pSms.get_type());
        long id = db.insert("SMS", null, v);
        db.close();
        return id;
    }

    public void deleteByThreadId(int threadId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("SMS", "threadID = ?", new String[]{String.valueOf(threadId)});
        db.close();
    }

    public String getAddressByThreadId(int threadId) {
        String result = null;
        SQLiteDatabase db = getReadableDatabase();
        // Only the first matching row's address is used. With no rows, getString fails and null is
        // returned.
        Cursor c = db.query("SMS", new String[]{"address AS ADDR"}, "threadID = ?",
                new String[]{"" + threadId}, null, null, null);
        c.moveToFirst();
        int col = c.getColumnIndex("ADDR");
        try {
            result = c.getString(col);
        } catch (Exception e) {

        }
        c.close();
        db.close();
        return result;
    }

    /**
     * When no row has this address, getInt throws and the id comes from getMaxThreadId instead.
     */
    public int getThreadIdByAddress(String pAddress) {
        int result;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("SMS", new String[]{"threadID AS ID"}, "address = ?",
                new String[]{"" + pAddress}, null, null, null);
        c.moveToFirst();
        int col = c.getColumnIndex("ID");
        try {
            result = c.getInt(col);
        } catch (Exception e) {
            result = getMaxThreadId();
        }
        c.close();
        db.close();
        return result;
    }

    public List<SMS> getMessagesByThreadId(int threadId) {
        List<SMS> smsList = new ArrayList<SMS>();
        // Positions 0 to 6 follow onCreate's column order: _id, address, body, readState,
        // datetime, threadID, type.
        String selectQuery = "SELECT  * FROM SMS WHERE threadID = " + threadId + " ORDER BY datetime ASC ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                SMS sms = new SMS();
                sms.set_id(Integer.parseInt(c.getString(0)));
                sms.set_address(c.getString(1));
                sms.set_msg_body(c.getString(2));
                sms.set_readState(Integer.parseInt(c.getString(3)));
                sms.set_datetime(c.getString(4));
                sms.set_threadID(Integer.parseInt(c.getString(5)));
                sms.set_type(Integer.parseInt(c.getString(6)));
                smsList.add(sms);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return smsList;
    }

    // 返回小于pTimeStr的msg，每个会话取1个。
    public List<SMS> getThreadsBefore(String pTimeStr, int pCount) {
        List<SMS> smsList = new ArrayList<SMS>();

        // Rebuilds datetime as 14 digits from character positions 1-4, 6-7, 9-10, 12-13, 15-16 and
        // 18-19, dropping the separators. datetime must be stored in that fixed layout, and
        // pTimeStr must be 14 digits so the text comparison orders correctly. SQLite takes the
        // bare columns from the row holding MAX(datetime) in each thread. The cutoff applies to
        // each thread's latest message, so a later page holds no thread of an earlier one.
        String selectQuery = "SELECT  _id, address, body, readState, MAX(datetime) AS lastTime, threadID, type FROM SMS "
                + "GROUP BY threadID HAVING substr(lastTime,1,4)||substr(lastTime,6,2)||substr(lastTime,9,2)||substr(lastTime,12,2)||substr(lastTime,15,2)||substr(lastTime,18,2) <? ORDER BY datetime DESC "
                + "limit " + pCount;

        SQLiteDatabase db = getReadableDatabase();
        // Column 4 is the thread's latest datetime (lastTime), so each returned SMS carries that
        // time. pCount is appended to the query as the row limit.
        Cursor c = db.rawQuery(selectQuery, new String[]{pTimeStr});
        if (c.moveToFirst()) {
            do {
                SMS sms = new SMS();
                sms.set_id(Integer.parseInt(c.getString(0)));
                sms.set_address(c.getString(1));
                sms.set_msg_body(c.getString(2));
                sms.set_readState(Integer.parseInt(c.getString(3)));
                sms.set_datetime(c.getString(4));
                sms.set_threadID(Integer.parseInt(c.getString(5)));
                sms.set_type(Integer.parseInt(c.getString(6)));
                smsList.add(sms);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return smsList;
    }

    /**
     * 在数据库第一次被创建时调用onCreate()方法。在这个方法中，主要完成创建数据表的操作。
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // datetime is declared DATETIME but is written from SMS.get_datetime as a string.
        // getThreadsBefore depends on that string's character layout.
        String CREATE_SMS_TABLE = "create table SMS("
                + " _id integer primary key autoincrement, "
                + "address text, "
                + "body text not null, "
                + "readState integer not null, "
                + "datetime DATETIME not null, "
                + "threadID integer not null, "
                + "type integer not null);";

        db.execSQL(CREATE_SMS_TABLE);
    }

    /**
     * 在数据库版本号增大后调用onUpgrade()方法，传入旧版本号oldVersion和新版本号newVersion，
     * 然后对数据表的版本进行更新。先删除表，再创建表。
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SmsDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + "SMS");  //删除旧表
        onCreate(db);  //创建新表
    }

    public void markThreadRead(int threadId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues args = new ContentValues(); //使用args封装列名和列值
        // Applies ApiUrls.zeroValue as readState to every message in the thread.
        args.put("readState", ApiUrls.zeroValue);                    //设置字段名和值

        /*
         *   第一个String类型参数：要更新的表名
         *   第二个参数：一个ContentValues参数，封装了要更新的列名和新的列值
         *   第三个参数：where子句
         *   第四个参数：占位符?表示可以出现的位置的内容
         */
        db.update("SMS",
                args,
                "threadID = ?",
                new String[]{String.valueOf(threadId)});
        db.close();
    }
}
