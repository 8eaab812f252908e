package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.lanrensms.app.R;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.SendMailRequest;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The daily summary mail of the SMS received in the last 24 hours. Settings live in
 * DB_FWD_DAILY_SETTINGS_MAP ("switchOn" "true"/"false", "hour" 0-23, default 20, and
 * "targetEmail", default the quick-setup address EMAIL_TO); the days already sent in
 * DB_FWD_DAILY_SENT_MAP (yyyyMMdd → "true").
 */
public final class FwdDailyHelper {
    private static final String SETTINGS_MAP = "DB_FWD_DAILY_SETTINGS_MAP";
    private static final String SENT_MAP = "DB_FWD_DAILY_SENT_MAP";
    private static final int DEFAULT_HOUR = 20;

    private FwdDailyHelper() {
    }

    public static boolean isDailyFwdEnabled(Context context) {
        String on = SettingsStore.getInstance(context).getMapValue(context, SETTINGS_MAP, "switchOn");
        return on != null && on.equals("true");
    }

    public static boolean isDailySent(Context context) {
        String sent = SettingsStore.getInstance(context).getMapValue(context, SENT_MAP, TimeUtil.todayDate());
        return sent != null && sent.equals("true");
    }

    public static void markDailySent(Context context) {
        SettingsStore.getInstance(context).putMapValue(context, SENT_MAP, TimeUtil.todayDate(), "true");
    }

    private static int getFwdHour(Context context) {
        String hour = SettingsStore.getInstance(context).getMapValue(context, SETTINGS_MAP, "hour");
        if (TextUtils.isEmpty(hour)) {
            return DEFAULT_HOUR;
        }
        try {
            int h = Integer.parseInt(hour.trim());
            return (h >= 0 && h <= 23) ? h : DEFAULT_HOUR;
        } catch (NumberFormatException e) {
            return DEFAULT_HOUR;
        }
    }

    public static boolean isPastFwdHour(Context context) {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= getFwdHour(context);
    }

    private static String getTargetEmail(Context context) {
        String target = SettingsStore.getInstance(context).getMapValue(context, SETTINGS_MAP, "targetEmail");
        if (TextUtils.isEmpty(target)) {
            target = SettingsStore.getInstance(context).getValue(context, "EMAIL_TO");
        }
        return target == null ? null : target.trim();
    }

    /**
     * One line per message, newest first: receive time, sender (with the contact name when
     * known) and text. Returns null when there is no address to send to.
     */
    public static SendMailRequest buildDailyMailRequest(Context context) throws Exception {
        String to = getTargetEmail(context);
        if (TextUtils.isEmpty(to)) {
            DebugLog.logDebug(context, "no daily fwd target email");
            return null;
        }
        List<MessageIn> messages = SmsUtils.readInboxSMSLastHours(context, 24);
        String today = TimeUtil.todayDate();
        String title = context.getString(R.string.app_real_name) + " " + today + " (" + messages.size() + ")";
        StringBuilder body = new StringBuilder(title).append("\n\n");
        for (MessageIn mi : messages) {
            String from = mi.getFromAddress();
            String name = ContactUtils.getContactName(context, from);
            body.append(TimeUtil.formatMillis(mi.getRecvDate())).append(' ');
            if (TextUtils.isNotEmpty(name) && !name.equals(from)) {
                body.append(name).append('(').append(from).append(')');
            } else {
                body.append(from);
            }
            body.append(": ").append(mi.getBody()).append('\n');
        }

        SendMailRequest req = new SendMailRequest();
        req.setBody(body.toString());
        req.setRealBody(body.toString());
        // One key per day and address, so the day's summary is never taken for another one.
        req.setSmsKey(Md5Utils.md5("FWD_DAILY" + today + to));
        req.setReqId(String.valueOf(System.currentTimeMillis() + (long) (Math.random() * 10000)));
        req.setTo(to);
        req.setDeviceId(App.getDeviceId(context));
        req.setSubject(title);
        req.setSendViaSMTP(EmailForwarder.isSendViaSmtp(context));
        Map<String, String> props = new HashMap<String, String>();
        props.put("useMySubject", "true");
        req.setProps(props);
        SmsAppHelper.putAppInfo(context, req.getProps());
        return req;
    }
}
