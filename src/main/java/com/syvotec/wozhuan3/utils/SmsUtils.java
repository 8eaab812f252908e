package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrensms.base.utils.PermissionChecker;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.MessageOut;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.domain.SMSForwardLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmsUtils {

    /**
     * Shared matcher, created on the first call to findUnForwardedInboxAfterRule that passes a
     * non-null context, and reused by later calls.
     */
    static MessageRuleMatcher helper;
    private static Comparator<ISMS> byOccurTimeDesc = new Comparator<ISMS>() {
        @Override
        public int compare(ISMS o1, ISMS o2) {
            return Long.compare(o2.getOccurTime(), o1.getOccurTime());
        }
    };

    /**
     * Same as the full method with the rule's time cutoff turned on.
     */
    public static List<MessageIn> findUnForwardedInbox(Context context, Rule r, List<SMSForwardLog> fwdLogList, List<MessageIn> all) {
        return findUnForwardedInboxAfterRule(context, r, fwdLogList, all, true);
    }

    /**
     * Two passes: first the messages of all that match rule r, then only those with no matching
     * entry in fwdLogList. An empty or null all, or no matches, gives an empty list.
     */
    public static List<MessageIn> findUnForwardedInboxAfterRule(Context context, Rule r, List<SMSForwardLog> fwdLogList, List<MessageIn> all, boolean use_updateTime) {


        if (context != null && helper == null) {
            helper = new MessageRuleMatcher(context);
        }
        List<MessageIn> matchedAllList = new ArrayList<>();
        if (all != null && all.size() > 0) {
            for (MessageIn sms : all) {
                boolean skip = false;
                if (use_updateTime) {
                    // The cutoff is the later of update and create time. Example: a rule created
                    // at 1000 and updated at 5000 gives 5000, so for messages at 7000, 6000 and
                    // 4000 only the first two are tested and the scan stops at 4000; this works as
                    // a cutoff only when all is ordered newest first.
                    long lastCheckTime = r.getUpdateTime() > r.getCreateTime() ? r.getUpdateTime() : r.getCreateTime();
                    // an sms received before the rule was created or last updated ends the scan
                    skip = sms.getRecvDate() < lastCheckTime;
                }

                if (!skip) {
                    if (helper.isRuleMatched(sms, r)) {
                        matchedAllList.add(sms);
                    }
                }else{
                    break;
                }

            }
        }

        // deal with unforward sms list


        List<MessageIn> unForwardList = new ArrayList<>();
        if (matchedAllList.size() > 0) {
            Log.d("WoZhuan2", "checkUnForwardedInboxSMS got " + (fwdLogList == null ? 0 : fwdLogList.size() + " FwdLogs"));
            // With no logs, every matched message counts as unforwarded, and the returned list is
            // the matchedAllList object itself.
            if (fwdLogList == null || fwdLogList.size() == 0) {
                unForwardList = matchedAllList;
            } else {
                for (MessageIn sms : matchedAllList) {
                    boolean existsInLogList = false;

                    for (SMSForwardLog log : fwdLogList) {
                        // Manual-forward logs match only on exact body equality; auto-forward logs
                        // are compared through SmsForwarder.isFwdSuffixMatch instead.
                        if (!log.isAutoForward()) {
                            if (sms.getBody().equals(log.getMsg())) {
                                existsInLogList = true;
                                break;
                            }
                        } else {
                            // The interval is receive time minus log time, so a log stamped after
                            // the message gives a negative value and never stops the search.
                            // Example: a message at day 10 and a log at day 8.5 gives 1.5 days,
                            // above 86,400,000 ms, so the search ends there, skipping any later
                            // log of either kind.
                            long triggerLogInterval = sms.getRecvDate() - log.getTime();
                            if (triggerLogInterval > 24 * 60 * 60000) { // if interval between sms recv time and fwdlog time > 1day, stop searching the logs
                                break;
                            }

                            String logBody = log.getMsg();
                            if (SmsForwarder.isFwdSuffixMatch(context, sms.getBody(), logBody)) {
                                existsInLogList = true;
                                break;
                            }
                        }

                    }

                    if (!existsInLogList) {
                        Log.d("WoZhuan2", "no fwdlog found for:" + sms);
                        unForwardList.add(sms);
                    }
                }
            }
        }
        return unForwardList;
    }

    /**
     * Counts inbox rows with fromTime <= date <= toTime. Without READ_SMS permission it logs and
     * returns 0, the same result as an empty inbox or a null cursor.
     */
    public static int countInboxSMS(Context context, long fromTime, long toTime) {
        if (!PermissionChecker.hasPermissions(context, new String[]{"android.permission.READ_SMS"})) {
            DebugLog.logDebug(context, "read_sms not granted, countSMS abort");
            return 0;
        }

        Uri uri = Uri.parse("content://sms/inbox");
        String selection = null;
        String[] args = null;
        // If either bound is -1, no filter is applied and the whole inbox is counted.
        if (fromTime != -1 && toTime != -1) {
            selection = " date>=? and date<=?";
            args = new String[]{Long.toString(fromTime), Long.toString(toTime)};
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{"count(*) AS count"},
                selection, args, null);
        if (cursor == null) {
            return 0;
        }
        int cnt = 0;
        // The count(*) projection yields one row whose first column holds the count.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            cnt = cursor.getInt(0);
        }
        cursor.close();
        return cnt;
    }

    /**
     * Changes the list's objects in place: only MessageIn entries whose slot index is still -1 get
     * a slot from SmsAppHelper, and outgoing messages are left as they are.
     */
    private static void fillSimcardSlots(Context context, List<ISMS> smsList) {
        for (ISMS c : smsList) {
            if (c instanceof MessageIn) {
                MessageIn messageIn = (MessageIn) c;
                int sim_slot = messageIn.getSimcardSlotIndex();
                if (sim_slot == -1) {
                    sim_slot = SmsAppHelper.getSimSlotId(context, messageIn);
                    messageIn.setSimcardSlotIndex(sim_slot);
                }
            }
        }
    }

    /**
     * Builds a new list holding all of l1, then, from each further list in order, only the
     * elements that are ISMS instances. Null or empty lists are skipped and duplicates are kept.
     */
    public static List<ISMS> mergeSMS(List<ISMS> l1, List<?>... theRest) {
        List<ISMS> re = new ArrayList<ISMS>();
        if (l1 != null)
            re.addAll(l1);
        for (List<?> x : theRest) {
            if (x != null && x.size() != 0) {
                for (Object o : x) {
                    if(o instanceof ISMS) {
                    ISMS c = (ISMS) o;
                    re.add(c);
                    }
                }
            }
        }
        return re;
    }

    // 分页读取sms记录
    public static List<ISMS> readSMSPage(Context context, long fromTime, int pageSize) {
        // Returns at most pageSize messages, incoming and sent, dated strictly before fromTime and
        // newest first; the -1 lower bound lets readSMSInRange accept every earlier date. Example:
        // with 35 rows before fromTime and pageSize 20, the query limit returns the newest 20 and
        // the subList keeps all of them.
        DebugLog.logDebug(context, "readAllSMSByPage " + fromTime + "," + pageSize);

        List<ISMS> smsContents = SmsUtils.readSMSInRange(context, -1, fromTime, pageSize);
        fillSimcardSlots(context, smsContents);

        // Merging with two null lists only copies smsContents, so the sort works on a fresh list.
        List<ISMS> contentComb = mergeSMS(smsContents, null, null);
        sortByOccurTime(contentComb);
        // subList returns a view backed by contentComb, not a separate copy.
        smsContents = contentComb.size() >= pageSize ? contentComb.subList(0, pageSize) : contentComb;
        return smsContents;
    }

    /**
     * Pages backwards 20 messages at a time, starting from now when there is no previous message
     * and otherwise from that message's occur time. The upper bound is exclusive, so that message
     * is not returned again.
     */
    public static List<ISMS> readRecentSMS(Context context, ISMS lastFetchedSMS) {
        if (lastFetchedSMS == null) {
            return readSMSBeforeTime(context, System.currentTimeMillis(), 20);
        } else {
            return readSMSBeforeTime(context, lastFetchedSMS.getOccurTime(), 20);
        }
    }

    private static List<ISMS> readSMSBeforeTime(Context context, long baseTime, int pageSize) {
        return readSMSPage(context, baseTime, pageSize);
    }

    /**
     * Looks up one inbox message by its provider _id and also resolves its SIM slot. A null or
     * blank id returns null without a query, and so does an id with no match.
     */
    public static MessageIn findInboxSMSById(Context context, String id) {
        if (id == null || id.trim().length() == 0) {
            return null;
        }
        Uri uri = Uri.parse("content://sms/inbox");
        String selection = " _id=?";
        String[] args = new String[]{id};
        String[] projection = new String[]{"_id", "date", "address", "body"};
        Cursor cursor = context.getContentResolver().query(uri, projection,
                selection, args, "date desc");
        if (cursor == null) {
            return null;
        }
        MessageIn messageIn = null;
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            messageIn = new MessageIn();
            messageIn.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
            messageIn.setRecvDate(cursor.getLong(cursor.getColumnIndex("date")));
            messageIn.setFromAddress(cursor.getString(cursor.getColumnIndex("address")));
            messageIn.setBody(cursor.getString(cursor.getColumnIndex("body")));
            int sim_slot = messageIn.getSimcardSlotIndex();
            if (sim_slot == -1) {
                sim_slot = SmsAppHelper.getSimSlotId(context, messageIn);
                messageIn.setSimcardSlotIndex(sim_slot);
            }
        }
        cursor.close();
        return messageIn;
    }

    /**
     * Finds an inbox message whose address and body both match exactly; with several matches, date
     * desc order returns the newest. Empty arguments or no match give null, and unlike the lookup
     * by id, the SIM slot is left as it is.
     */
    public static MessageIn findInboxSMSByAddressBody(Context context, String address, String body) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(body)) {
            return null;
        }
        Uri uri = Uri.parse("content://sms/inbox");
        String selection = " address=? and body=?";
        String[] args = new String[]{address, body};
        String[] projection = new String[]{"_id", "date", "address", "body"};
        Cursor cursor = context.getContentResolver().query(uri, projection,
                selection, args, "date desc");
        if (cursor == null) {
            return null;
        }
        MessageIn messageIn = null;
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            messageIn = new MessageIn();
            messageIn.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
            messageIn.setRecvDate(cursor.getLong(cursor.getColumnIndex("date")));
            messageIn.setFromAddress(cursor.getString(cursor.getColumnIndex("address")));
            messageIn.setBody(cursor.getString(cursor.getColumnIndex("body")));
        }
        cursor.close();
        return messageIn;
    }

    public static List<MessageIn> readInboxSMSLastHours(Context context, int lastHours) {
        Uri uri = Uri.parse("content://sms/inbox");

        String selection = " date>?";
        // lastHours * 3,600,000 is computed as an int before it is subtracted, so lastHours must
        // stay at or below 596 to stay in int range; for example, 2 hours gives 7,200,000 ms.
        String[] args = new String[]{Long.toString(System.currentTimeMillis() - lastHours * 60 * 60 * 1000)};
        String[] projection = new String[]{"_id", "date", "address", "body", "read", "thread_id"};
        Cursor cursor = context.getContentResolver().query(uri, projection,
                selection, args, "date desc");
        List<MessageIn> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        if (cursor.getCount() > 0) {
            // Moving to the first row, then looping until moveToNext returns false, reads each row
            // exactly once.
            cursor.moveToNext();
            while (true) {
                MessageIn messageIn = new MessageIn();
                messageIn.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
                messageIn.setRecvDate(cursor.getLong(cursor.getColumnIndex("date")));
                messageIn.setFromAddress(cursor.getString(cursor.getColumnIndex("address")));
                messageIn.setBody(cursor.getString(cursor.getColumnIndex("body")));
                result.add(messageIn);
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Same as the hours version but with a window in minutes, and each message also gets its SIM
     * slot resolved.
     */
    public static List<MessageIn> readInboxSMSLastMinutes(Context context, int lastMinutes) {
        Uri uri = Uri.parse("content://sms/inbox");

        String selection = " date>?";
        // The int product lastMinutes * 60,000 stays in range only for lastMinutes up to 35,791.
        String[] args = new String[]{Long.toString(System.currentTimeMillis() - lastMinutes * 60 * 1000)};
        String[] projection = new String[]{"_id", "date", "address", "body", "read", "thread_id"};
        Cursor cursor = context.getContentResolver().query(uri, projection,
                selection, args, "date desc");
        List<MessageIn> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            while (true) {
                MessageIn messageIn = new MessageIn();
                messageIn.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
                messageIn.setRecvDate(cursor.getLong(cursor.getColumnIndex("date")));
                messageIn.setFromAddress(cursor.getString(cursor.getColumnIndex("address")));
                messageIn.setBody(cursor.getString(cursor.getColumnIndex("body")));
                int sim_slot = messageIn.getSimcardSlotIndex();
                if (sim_slot == -1) {
                    sim_slot = SmsAppHelper.getSimSlotId(context, messageIn);
                    messageIn.setSimcardSlotIndex(sim_slot);
                }
                result.add(messageIn);
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns sent messages dated strictly between the two timestamps, newest first. The finally
     * block closes the cursor even when reading throws.
     */
    public static List<MessageOut> readSentSMSBetween(Context context, long fromTimeStamp, long toTimeStamp) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://sms/sent");
            String selection = " date>? and date<?";
            String[] args = null;
            // Equal timestamps drop the filter, so the whole sent box is returned.
            if (fromTimeStamp == toTimeStamp) {
                args = null;
                selection = null;
            } else {
                args = new String[]{Long.toString(fromTimeStamp), Long.toString(toTimeStamp)};
            }
            String[] projection = new String[]{"_id", "date", "address", "body"};
            cursor = context.getContentResolver().query(uri, projection,
                    selection, args, "date desc");

            List<MessageOut> result = new ArrayList<>();
            if (cursor == null) {
                return result;
            }

            // Moving once and then checking isAfterLast handles an empty result without calling
            // getCount.
            cursor.moveToNext();
            if (!cursor.isAfterLast()) {
                while (true) {
                    MessageOut sms = new MessageOut();
                    sms.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
                    sms.setSentDate(cursor.getLong(cursor.getColumnIndex("date")));
                    sms.setToAddress(cursor.getString(cursor.getColumnIndex("address")));
                    sms.setBody(cursor.getString(cursor.getColumnIndex("body")));
                    result.add(sms);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Queries the combined table with fromTime <= date < toTime, newest first. Any exception is
     * printed, and the rows built before it are still returned.
     */
    public static List<ISMS> readSMSInRange(Context context, long fromTime, long toTime, int pageSize) {
        Cursor cursor = null;
        Uri uri = Uri.parse("content://sms");
        List<ISMS> result = new ArrayList<>();
        try {
            String selection = " date>=? and date<?";
            String[] args = new String[]{Long.toString(fromTime), Long.toString(toTime)};
            cursor = context.getContentResolver().query(uri, null,
                    selection, args, "date desc limit " + pageSize);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                while (true) {
                    String msgType = cursor.getString(cursor.getColumnIndex("type"));
                    // Type "1" rows become MessageIn and type "2" rows become MessageOut. Rows of
                    // any other type are skipped but still count toward the page limit.
                    if (msgType.equals("1")) {
                        MessageIn sms = new MessageIn();
                        sms.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
                        sms.setRecvDate(cursor.getLong(cursor.getColumnIndex("date")));
                        sms.setFromAddress(cursor.getString(cursor.getColumnIndex("address")));
                        sms.setBody(cursor.getString(cursor.getColumnIndex("body")));
                        // A read value of 0 marks the message as unread.
                        sms.setUnRead(cursor.getInt(cursor.getColumnIndex("read")) == 0);
                        sms.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
                        result.add(sms);
                    } else if (msgType.equals("2")) {
                        MessageOut sms = new MessageOut();
                        sms.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
                        sms.setSentDate(cursor.getLong(cursor.getColumnIndex("date")));
                        sms.setToAddress(cursor.getString(cursor.getColumnIndex("address")));
                        sms.setBody(cursor.getString(cursor.getColumnIndex("body")));
                        sms.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
                        result.add(sms);
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Same row mapping as readSMSInRange but with no limit: every message from lastRecvDate
     * (inclusive) up to the current time (exclusive), newest first.
     */
    public static List<ISMS> readSMSSince(Context context, long lastRecvDate) {
        Cursor cursor = null;
        Uri uri = Uri.parse("content://sms");
        List<ISMS> result = new ArrayList<>();
        try {
            String selection = " date>=? and date<?";
            // The upper bound is taken once, when the query is built, so messages that arrive
            // during the read are not included.
            String[] args = new String[]{Long.toString(lastRecvDate), Long.toString(System.currentTimeMillis())};
            cursor = context.getContentResolver().query(uri, null,
                    selection, args, "date desc");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                while (true) {
                    String msgType = cursor.getString(cursor.getColumnIndex("type"));
                    if (msgType.equals("1")) {
                        MessageIn sms = new MessageIn();
                        sms.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
                        sms.setRecvDate(cursor.getLong(cursor.getColumnIndex("date")));
                        sms.setFromAddress(cursor.getString(cursor.getColumnIndex("address")));
                        sms.setBody(cursor.getString(cursor.getColumnIndex("body")));
                        sms.setUnRead(cursor.getInt(cursor.getColumnIndex("read")) == 0);
                        sms.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
                        result.add(sms);
                    } else if (msgType.equals("2")) {
                        MessageOut sms = new MessageOut();
                        sms.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
                        sms.setSentDate(cursor.getLong(cursor.getColumnIndex("date")));
                        sms.setToAddress(cursor.getString(cursor.getColumnIndex("address")));
                        sms.setBody(cursor.getString(cursor.getColumnIndex("body")));
                        sms.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
                        result.add(sms);
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Sorts the given list in place, newest first; a null or empty list is left untouched.
     */
    public static void sortByOccurTime(List<ISMS> smsList) {
        if (smsList == null || smsList.size() == 0) {
            return;
        }
        Collections.sort(smsList, new Comparator<ISMS>() {
            @Override
            public int compare(ISMS lhs, ISMS rhs) {
                // The sign of the long difference is turned into 1, 0 or -1 instead of casting the
                // difference to int, so times 10,000,000,000 ms apart still compare correctly.
                long time = rhs.getOccurTime() - lhs.getOccurTime();
                if (time > 0) {
                    return 1;
                } else if (time == 0) {
                    return 0;
                }
                return -1;
            }
        });
    }

    static final private Type fwdLogListType = new TypeToken<ArrayList<SMSForwardLog>>() {
    }.getType();
    static final private Gson gson = new Gson();
}
