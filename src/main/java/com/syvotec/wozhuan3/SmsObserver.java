package com.syvotec.wozhuan3;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanrensms.base.mms.MmsMessage;
import com.lanrensms.base.mms.MmsReader;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.utils.BackgroundExecutor;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SmsForwarder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches the SMS provider (content://sms; also content://mms when MMS forwarding is on). On a
 * change the inbox rows newer than the last one seen are read and handed to the forwarding
 * pipeline; with DB_MMS_FWD_SWITCH on, so are new incoming MMS (sender and text through
 * MmsReader). A new observer starts from the messages the stores hold when it is created.
 */
public class SmsObserver extends ContentObserver {
    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
    /** While the inbox could not be read yet, rows of the last minute count as new. */
    private static final long FIRST_SCAN_WINDOW = 60 * 1000L;
    private static final Object scanLock = new Object();
    private static long lastSmsId = -1;
    private static long lastMmsId = -1;
    /** MMS seen before their sender or text were written; looked at again on each scan. */
    private static final Set<Long> incompleteMms = new HashSet<>();

    private final Context context;

    public SmsObserver(Context context) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Read at once, so a message that arrives right after registration counts as new.
        initLastIds();
    }

    private void initLastIds() {
        synchronized (scanLock) {
            lastSmsId = queryMaxSmsId();
            lastMmsId = -1;
            if (SmsAppHelper.isMmsFwdSwitchOn(context)) {
                List<MmsMessage> mms = MmsReader.getMmsList(context);
                if (!mms.isEmpty()) {
                    lastMmsId = mms.get(0).getId();
                }
            }
        }
    }

    private long queryMaxSmsId() {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(INBOX_URI, new String[]{"_id"}, null, null, "_id DESC");
            if (c == null) {
                return -1;
            }
            // An inbox that can be read but is empty: every row from now on is new.
            long max = 0;
            while (c.moveToNext()) {
                max = Math.max(max, c.getLong(0));
            }
            return max;
        } catch (Exception e) {
            DebugLog.logError("read sms inbox failed", e);
            return -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        BackgroundExecutor.getInstance().submitToSinglePool(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        });
    }

    private void scan() {
        List<MessageIn> found = new ArrayList<>();
        synchronized (scanLock) {
            try {
                found.addAll(readNewSms());
            } catch (Exception e) {
                DebugLog.logError("scan sms inbox failed", e);
            }
            if (SmsAppHelper.isMmsFwdSwitchOn(context)) {
                try {
                    found.addAll(readNewMms());
                } catch (Exception e) {
                    DebugLog.logError("scan mms failed", e);
                }
            }
        }
        for (MessageIn mi : found) {
            DebugLog.logDebugToFile(context, "observer got message " + mi.getMessageId() + " from " + mi.getFromAddress());
            SmsForwarder.handleMessageByHandler(App.getInstance(), context, mi);
        }
    }

    private List<MessageIn> readNewSms() {
        List<MessageIn> result = new ArrayList<>();
        String selection;
        String[] args;
        if (lastSmsId >= 0) {
            selection = "_id>?";
            args = new String[]{String.valueOf(lastSmsId)};
        } else {
            selection = "date>?";
            args = new String[]{String.valueOf(System.currentTimeMillis() - FIRST_SCAN_WINDOW)};
        }
        Cursor c = context.getContentResolver().query(INBOX_URI, null, selection, args, "_id ASC");
        if (c == null) {
            return result;
        }
        try {
            int idIdx = c.getColumnIndex("_id");
            int dateIdx = c.getColumnIndex("date");
            int addrIdx = c.getColumnIndex("address");
            int bodyIdx = c.getColumnIndex("body");
            int readIdx = c.getColumnIndex("read");
            int threadIdx = c.getColumnIndex("thread_id");
            long max = lastSmsId;
            while (c.moveToNext()) {
                long id = c.getLong(idIdx);
                // The selection is checked again here, in case a provider ignores it.
                if (lastSmsId >= 0 && id <= lastSmsId) {
                    continue;
                }
                max = Math.max(max, id);
                MessageIn mi = new MessageIn();
                mi.setMessageId(String.valueOf(id));
                mi.setRecvDate(dateIdx >= 0 ? c.getLong(dateIdx) : System.currentTimeMillis());
                mi.setMyRecvDate(System.currentTimeMillis());
                mi.setFromAddress(c.getString(addrIdx));
                mi.setBody(c.getString(bodyIdx));
                mi.setType(0);
                if (readIdx >= 0) {
                    mi.setUnRead(c.getInt(readIdx) == 0);
                }
                if (threadIdx >= 0) {
                    mi.setThreadId(c.getInt(threadIdx));
                }
                mi.setSimcardSlotIndex(SmsAppHelper.getSimSlotId(context, mi));
                if (TextUtils.isNotEmpty(mi.getFromAddress()) && mi.getBody() != null) {
                    result.add(mi);
                }
            }
            lastSmsId = max;
        } finally {
            c.close();
        }
        return result;
    }

    private List<MessageIn> readNewMms() {
        List<MessageIn> result = new ArrayList<>();
        List<MmsMessage> all = MmsReader.getMmsList(context);
        long max = lastMmsId;
        long since = System.currentTimeMillis() - FIRST_SCAN_WINDOW;
        // newest first; handled oldest first
        for (int i = all.size() - 1; i >= 0; i--) {
            MmsMessage mms = all.get(i);
            if (!incompleteMms.contains(mms.getId())
                    && (lastMmsId >= 0 ? mms.getId() <= lastMmsId : mms.getDate() < since)) {
                continue;
            }
            max = Math.max(max, mms.getId());
            String from = MmsReader.getMmsSender(context, mms);
            String text = MmsReader.getMmsText(context, mms);
            if (TextUtils.isEmpty(text) && TextUtils.isNotEmpty(mms.getSubject())) {
                text = mms.getSubject();
            }
            if (TextUtils.isEmpty(from) || TextUtils.isEmpty(text)) {
                incompleteMms.add(mms.getId());
                continue;
            }
            incompleteMms.remove(mms.getId());
            MessageIn mi = new MessageIn();
            // An MMS has no row in the SMS store: no id, so nothing there is marked or deleted.
            mi.setRecvDate(mms.getDate());
            mi.setMyRecvDate(System.currentTimeMillis());
            mi.setFromAddress(from);
            mi.setBody(text);
            mi.setType(0);
            result.add(mi);
        }
        lastMmsId = max;
        return result;
    }
}
