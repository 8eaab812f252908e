/*
 * Phone-number helpers plus the setup of missed-call monitoring. registerCallLogObserver first
 * checks for READ_CALL_LOG permission and the missed-call forwarding switch. It then creates a
 * fresh MissedCallProcessor, stores it on App as the session and registers its observer on the
 * call log, so only the latest processor stays registered. The other methods place calls,
 * normalize or format numbers and build the SMS text sent for a missed call.
 */
package com.syvotec.wozhuan3.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import com.lanrensms.app.R;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.PermissionChecker;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.MissedCallProcessor;
import com.syvotec.wozhuan3.domain.MissedCall;

import java.util.regex.Pattern;

public class PhoneCallHelper {
    private static Pattern mobilePattern = Pattern.compile("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");

    public static void dialNumber(Context context, String phoneNumber) {
        // ACTION_CALL places the call directly instead of opening the dialer.
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        // A raw '#' in a tel: URI would begin a fragment and cut the number short, so it is
        // percent-encoded first; for example "*21#" becomes "*21%23".
        if (phoneNumber.contains("#")) {
            phoneNumber = phoneNumber.replace("#", Uri.encode("#"));
        }
        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);

    }

    public static boolean isGlobalPhoneNumber(String number) {
        return PhoneNumberUtils.isGlobalPhoneNumber(number);
    }

    /**
     * Only a leading "+86" is removed, so "+8613800000000" becomes "13800000000". Other country
     * codes and the "0086" form are returned unchanged, and null stays null.
     */
    public static String stripCountryCode(String phoneNumber) {
        if (phoneNumber != null) {
            phoneNumber = phoneNumber.startsWith("+86") ? phoneNumber.substring(3) : phoneNumber;
        }
        return phoneNumber;
    }

    /**
     * Null or empty input returns "" without calling the platform formatter.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        if (TextUtils.isNotEmpty(phoneNumber)) {
            return PhoneNumberUtils.formatNumber(phoneNumber);
        }
        return "";
    }

    /**
     * The prefixed template is formatted with three arguments in this order: contact name (or the
     * stranger label when no contact matches), calling number and time. The time is when the
     * message is built, not when the call was missed.
     */
    public static String buildMissedCallMessage(Context context, MissedCall missedCall) {
        String messagePrefix = context.getString(R.string.app_real_name) + ":";
        String template = context.getString(R.string.missed_call_sms_template);
        String callingInfo = messagePrefix + template;
        String name = ContactUtils.getContactName(context, missedCall.getFromNumber());
        if (name == null) {
            name = context.getString(R.string.stranger);
        }
        String number = missedCall.getFromNumber();
        String dateStr = TimeUtil.formatDateTimeMillis(context, System.currentTimeMillis());
        String sms = String.format(callingInfo, name, number, dateStr);

        return sms;
    }

    public static void registerCallLogObserver(App app, Context context) {
        if (!PermissionChecker.hasPermissions(context, new String[]{"android.permission.READ_CALL_LOG"})) {
            // 没有READ_CALL_LOG 权限
            DebugLog.logInfo("regiterPhoneObserver abort due to lack of the read call log permission");
            return;
        }


        if (!MissedCallUtils.isMissedCallFwdEnabled(context)) {
            // 未接来电转发开关已关闭
            DebugLog.logDebug(context, "regiterPhoneObserver abort due to missedcall switch off");
            return;
        }
        DebugLog.logDebug(context, "regiterPhoneObserver start reg...");


        // With no session yet, the processor is created and registered once and the method
        // returns.
        MissedCallProcessor session = app.getSession();
        if (session == null) {
            session = new MissedCallProcessor(app,context);
            app.setSession(session);
            // Passing true for descendants makes changes to individual call-log rows notify the
            // observer as well.
            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, session.getObserver());
            return;
        } else {
            // The old observer is unregistered before it is replaced; a failure there is ignored.
            // The finally block still installs a new processor, so repeated calls replace the
            // observer instead of stacking more of them.
            try {
                ContentResolver contentResolver = context.getContentResolver();
                contentResolver.unregisterContentObserver(session.getObserver());
            } catch (Exception e) {

            } finally {
                // 重新注册新的观察者
                session = new MissedCallProcessor(app,context);
                app.setSession(session);
                context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, session.getObserver());
            }
        }
    }
}
