package com.syvotec.wozhuan3.storage;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.TimeUtil;

public class SmsInserter {


    public static void insertInbox(Context pContext, SMS pSms) {
        // 版本 >= 19 (4.4以上) 且不能写入系统短信时直接返回
        if (SmsAppHelper.getSdkVersion(pContext) >= 19 && SmsAppHelper.isDefaultSmsApp(pContext) == false) {
            return;
        }

        // The boolean returned by insertSms is not used here or in insertSent.
        insertSms(pContext, pSms.get_address(), pSms.get_msg_body(),
                String.valueOf(1 - pSms.get_readState()), TimeUtil.parseLocaleDateTime(pSms.get_datetime()), "inbox");
    }

    /**
     * 向系统存储空间插入一条发件记录
     */
    public static void insertSent(Context context, SMS pSms) {
        insertSms(context, pSms.get_address(), pSms.get_msg_body(),
                String.valueOf(1 - pSms.get_readState()), TimeUtil.parseLocaleDateTime(pSms.get_datetime()), "sent");
    }

    /**
     * The app's readState is 1 for unread; the provider's "read" is 1 for read, hence 1 - readState.
     * 插入短信到系统SMS
     *
     * @param pContext
     * @param address  电话号码
     * @param body     信息
     * @param read     是否已读
     * @param date     发送时间
     * @param folder   类型（发件箱还是收件箱）
     */
    private static boolean insertSms(Context pContext, String address, String body,
                             String read, long date, String folder) {
        boolean result = false;
        if (TextUtils.isEmpty(folder)) {
            return result;
        }
        // Only "sent" or "inbox", ignoring case, continue past this check; any other folder
        // returns false.
        if (folder.trim().equalsIgnoreCase("sent") || folder.equalsIgnoreCase("inbox")) {
        } else {
            return result;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body", body);
            values.put("read", read);
            values.put("date", date);
            values.put("protocol", "0");
            if (Build.VERSION.SDK_INT >= 19 /* KITKAT */) {
                Uri tmpUri = Telephony.Sms.Sent.CONTENT_URI;
                // Both callers pass lowercase names, so "inbox" selects the Inbox URI and "sent"
                // keeps the Sent default.
                if (folder.equals("inbox")) {
                    tmpUri = Telephony.Sms.Inbox.CONTENT_URI;
                }
                pContext.getContentResolver().insert(tmpUri, values);
            } else {
                pContext.getContentResolver().insert(Uri.parse("content://sms/" + folder),
                        values);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
