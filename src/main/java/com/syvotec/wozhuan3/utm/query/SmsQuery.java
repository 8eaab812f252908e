/*
 * Returns stored SMS threads from SmsDbHelper.getThreadsBefore for the given query and limit, and
 * gives an empty list instead of null.
 */
package com.syvotec.wozhuan3.utm.query;

import android.content.Context;

import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.storage.SmsDbHelper;
import com.syvotec.wozhuan3.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SmsQuery {

    public static List<SMS> queryMessages(Context context, String query, int limit) {
        try {
            SmsDbHelper sms = new SmsDbHelper(context);
            List<SMS> rsts = sms.getThreadsBefore(query, limit);
            if (rsts == null) {
                rsts = new ArrayList<>();
            }
            return rsts;
        } catch (Exception e) {
            // Any failure is logged and also yields an empty list, so callers cannot tell an error
            // from having no results.
            DebugLog.logError("", e);
            return new ArrayList<>();
        }
    }
}
