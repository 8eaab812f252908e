package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.storage.SettingsStore;

/**
 * Remote reply: the owner answers the last incoming message by SMS, with
 * {@code sms_reply@@@<password>@@@<text>}; the text goes to the sender of the last message that
 * was not a command. Settings live in REMOTE_REPLY_SETTINGS_MAP, the last message in
 * "last_incoming_message".
 */
public final class RemoteReplyUtil {
    private static final String MAP = "REMOTE_REPLY_SETTINGS_MAP";
    private static final String LAST_INCOMING = "last_incoming_message";
    public static final String CMD_REPLY = "sms_reply";
    private static final Gson gson = new Gson();

    private RemoteReplyUtil() {
    }

    public static boolean isEnabled(Context context) {
        String on = SettingsStore.getInstance(context).getMapValue(context, MAP, "switchOn");
        return on != null && on.equals("true");
    }

    public static String getPassword(Context context) {
        return SettingsStore.getInstance(context).getMapValue(context, MAP, "password");
    }

    public static void save(Context context, String password, boolean switchOn) {
        SettingsStore.getInstance(context).putMapValue(context, MAP, "password", password);
        SettingsStore.getInstance(context).putMapValue(context, MAP, "switchOn", String.valueOf(switchOn));
    }

    /**
     * Keeps the message as the one a later reply command answers.
     */
    public static void recordIncoming(Context context, MessageIn mi) {
        if (mi == null || TextUtils.isEmpty(mi.getFromAddress())) {
            return;
        }
        SettingsStore.getInstance(context).setValue(context, LAST_INCOMING, gson.toJson(mi));
    }

    private static MessageIn getLastIncoming(Context context) {
        String json = SettingsStore.getInstance(context).getValue(context, LAST_INCOMING);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, MessageIn.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true when the message is a reply command with the right password; the reply is then
     * sent (when there is a message to answer) and the command is not forwarded.
     */
    public static boolean handleCommand(Context context, MessageIn mi) {
        if (mi == null || mi.getBody() == null) {
            return false;
        }
        String body = mi.getBody().trim();
        if (!body.startsWith(CMD_REPLY + RemoteControlUtil.SEPARATOR) || !isEnabled(context)) {
            return false;
        }
        String[] parts = body.split(RemoteControlUtil.SEPARATOR, 3);
        String password = getPassword(context);
        if (parts.length < 3 || TextUtils.isEmpty(password) || !password.equals(parts[1].trim())) {
            DebugLog.logDebug(context, "remote reply command refused");
            return false;
        }
        String text = parts[2];
        MessageIn last = getLastIncoming(context);
        if (last == null || TextUtils.isEmpty(text)) {
            DebugLog.logDebug(context, "remote reply: nothing to answer");
            return true;
        }
        SmsForwarder.sendSmsAndRecord(context, text, last.getFromAddress());
        DebugLog.logDebug(context, "remote reply sent to " + last.getFromAddress());
        return true;
    }
}
