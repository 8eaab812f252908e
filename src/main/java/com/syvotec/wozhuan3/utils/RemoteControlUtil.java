package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.List;

/**
 * Remote control by SMS. Settings live in REMOTE_CONTROL_SETTINGS_MAP (LicenseManager resets its
 * "switchOn"). Commands an incoming SMS may carry:
 * <ul>
 * <li>forwarding on/off: the on or the off password (the whole text when "allEqual" is set,
 * otherwise anywhere in the text);</li>
 * <li>{@code sms_call@@@<password>@@@<number>}: place a call;</li>
 * <li>{@code sms_send@@@<password>@@@<number>@@@<text>}: send an SMS.</li>
 * </ul>
 * A wrong password is no command.
 */
public final class RemoteControlUtil {
    private static final String MAP = "REMOTE_CONTROL_SETTINGS_MAP";
    public static final String SEPARATOR = "@@@";
    public static final String CMD_CALL = "sms_call";
    public static final String CMD_SEND_SMS = "sms_send";

    private RemoteControlUtil() {
    }

    private static String get(Context context, String key) {
        return SettingsStore.getInstance(context).getMapValue(context, MAP, key);
    }

    private static void put(Context context, String key, String value) {
        SettingsStore.getInstance(context).putMapValue(context, MAP, key, value);
    }

    private static boolean isTrue(Context context, String key) {
        String v = get(context, key);
        return v != null && v.equals("true");
    }

    public static boolean isEnabled(Context context) {
        return isTrue(context, "switchOn");
    }

    public static boolean isAllEqual(Context context) {
        return isTrue(context, "allEqual");
    }

    public static boolean isAllowNumber(Context context) {
        return isTrue(context, "allowNumber");
    }

    public static String getPasswordOn(Context context) {
        return get(context, "passwordOn");
    }

    public static String getPasswordOff(Context context) {
        return get(context, "passwordOff");
    }

    public static void save(Context context, String passwordOn, String passwordOff, boolean switchOn,
                            boolean allEqual, boolean allowNumber) {
        put(context, "passwordOn", passwordOn);
        put(context, "passwordOff", passwordOff);
        put(context, "switchOn", String.valueOf(switchOn));
        put(context, "allEqual", String.valueOf(allEqual));
        put(context, "allowNumber", String.valueOf(allowNumber));
    }

    public static boolean isSendCallEnabled(Context context) {
        return isTrue(context, "sendCallSwitchOn");
    }

    public static String getSendCallPassword(Context context) {
        return get(context, "sendCallPassword");
    }

    public static void saveSendCall(Context context, String password, boolean switchOn) {
        put(context, "sendCallPassword", password);
        put(context, "sendCallSwitchOn", String.valueOf(switchOn));
    }

    public static boolean isSendSmsEnabled(Context context) {
        return isTrue(context, "sendSmsSwitchOn");
    }

    public static String getSendSmsPassword(Context context) {
        return get(context, "sendSmsPassword");
    }

    public static void saveSendSms(Context context, String password, boolean switchOn) {
        put(context, "sendSmsPassword", password);
        put(context, "sendSmsSwitchOn", String.valueOf(switchOn));
    }

    /**
     * Runs the command the message carries. Returns true when it was a command with the right
     * password (and was acted on), so the message is not forwarded.
     */
    public static boolean handleCommand(Context context, MessageIn mi) {
        if (mi == null || mi.getBody() == null) {
            return false;
        }
        String body = mi.getBody().trim();
        if (body.startsWith(CMD_CALL + SEPARATOR)) {
            return handleCall(context, body);
        }
        if (body.startsWith(CMD_SEND_SMS + SEPARATOR)) {
            return handleSendSms(context, body);
        }
        return handleSwitch(context, mi, body);
    }

    private static boolean handleCall(Context context, String body) {
        if (!isSendCallEnabled(context)) {
            return false;
        }
        String[] parts = body.split(SEPARATOR, 3);
        String password = getSendCallPassword(context);
        if (parts.length < 3 || TextUtils.isEmpty(password) || !password.equals(parts[1].trim())) {
            DebugLog.logDebug(context, "remote call command refused");
            return false;
        }
        String number = parts[2].trim();
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        try {
            PhoneCallHelper.dialNumber(context, number);
            DebugLog.logDebug(context, "remote call command: calling " + number);
        } catch (Exception e) {
            DebugLog.logError("remote call failed", e);
        }
        return true;
    }

    private static boolean handleSendSms(Context context, String body) {
        if (!isSendSmsEnabled(context)) {
            return false;
        }
        String[] parts = body.split(SEPARATOR, 4);
        String password = getSendSmsPassword(context);
        if (parts.length < 4 || TextUtils.isEmpty(password) || !password.equals(parts[1].trim())) {
            DebugLog.logDebug(context, "remote send sms command refused");
            return false;
        }
        String number = parts[2].trim();
        String text = parts[3];
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(text)) {
            return false;
        }
        SmsForwarder.sendSmsAndRecord(context, text, number);
        DebugLog.logDebug(context, "remote send sms command: sent to " + number);
        return true;
    }

    private static boolean matchesPassword(String body, String password, boolean allEqual) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        return allEqual ? body.equals(password) : body.contains(password);
    }

    private static boolean handleSwitch(Context context, MessageIn mi, String body) {
        if (!isEnabled(context)) {
            return false;
        }
        boolean allEqual = isAllEqual(context);
        boolean on = matchesPassword(body, getPasswordOn(context), allEqual);
        boolean off = matchesPassword(body, getPasswordOff(context), allEqual);
        if (on == off) {
            return false;
        }
        if (isAllowNumber(context) && !isAllowedSender(context, mi.getFromAddress())) {
            DebugLog.logDebug(context, "remote switch command from a number not allowed: " + mi.getFromAddress());
            return false;
        }
        AutoSwitch.setAutoSwitch(on, context);
        broadcastSwitch(context, on);
        if (on) {
            ServiceLauncher.startCoreServices(context);
        } else {
            NotificationHelper2.cancelNotification(context);
        }
        DebugLog.logDebug(context, "remote switch command: forwarding " + (on ? "on" : "off"));
        return true;
    }

    /**
     * With "allowNumber" set, the screen has no number list of its own: the numbers allowed to
     * switch forwarding are the SMS targets of the user's rules (the owner's other phones).
     */
    private static boolean isAllowedSender(Context context, String from) {
        if (TextUtils.isEmpty(from)) {
            return false;
        }
        String sender = PhoneCallHelper.stripCountryCode(from.trim());
        List<Rule> rules = RuleManager.getUserRules(context);
        if (rules == null) {
            return false;
        }
        for (Rule rule : rules) {
            if (rule == null || TextUtils.isEmpty(rule.getTo())) {
                continue;
            }
            for (String target : rule.getTo().trim().split("\\s+")) {
                if (sender.equals(PhoneCallHelper.stripCountryCode(target))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void broadcastSwitch(Context context, boolean on) {
        try {
            Intent i = new Intent("com.syvotec.wozhuan3.FWD_SWITCH_CHANGED");
            i.putExtra("com.syvotec.wozhuan3.FWD_SWITCH_CHANGED", on);
            i.putExtra("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED", on);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
    }
}
