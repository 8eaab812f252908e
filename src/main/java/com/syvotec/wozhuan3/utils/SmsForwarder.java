package com.syvotec.wozhuan3.utils;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.util.NotificationUtils;
import com.lanrensms.base.utils.PermissionChecker;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.NewSmsProcessor;
import com.syvotec.wozhuan3.SmsObserver;
import com.syvotec.wozhuan3.validation.Digest;
import com.syvotec.wozhuan3.validation.ListUtils;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.MessageOut;
import com.syvotec.wozhuan3.domain.NetMessageOut;
import com.syvotec.wozhuan3.domain.ReplaceDynamicRule;
import com.syvotec.wozhuan3.domain.ReplaceRule;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.domain.SMSForwardLog;
import com.syvotec.wozhuan3.storage.ForwardLogDao;
import com.syvotec.wozhuan3.storage.MessageProcessor;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.storage.TagMessageStore;
import com.syvotec.wozhuan3.ui.main.SplashActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers that forward incoming SMS, record which recipients already got each message, and
 * rescan the inbox for messages that were never forwarded. All state is static, so it is shared
 * across callers for the life of the process.
 */
public class SmsForwarder {

    private static final String TAG = "WoZhuan2";

    static final IntentFilter smsReceivedFilter = new IntentFilter(
            "android.provider.Telephony.SMS_RECEIVED");
    private static NewSmsProcessor messageHandler;
    private static Gson gson = new Gson();

    /**
     * Replaces any previously registered observer before registering a new one, so only one
     * observer per App is active. Without READ_SMS nothing is registered at all.
     */
    public static void registerSmsObserver(final App app, final Context context) {
        if (!PermissionChecker.hasPermissions(context, new String[]{"android.permission.READ_SMS"})) {
            DebugLog.logInfo("registerSMSObserver abort due to lack of the read sms permission");
            return;
        }
        try {
            SmsObserver oldSmsObserver = app.getTransport();
            if (oldSmsObserver != null) {
                context.getContentResolver().unregisterContentObserver(oldSmsObserver);
                app.setTransport(null);
                DebugLog.logDebugToFile(context, "old sms observer unregistered ok");
            }
        } catch (Exception e) {
            DebugLog.logError("unRegisterSMSObserver error", e);
        } finally {
            // This runs in finally so a failure while unregistering the old observer still leaves
            // a fresh observer in place.
            SmsObserver smsObserver = new SmsObserver(context);
            app.setTransport(smsObserver);
            context.getContentResolver().registerContentObserver(
                    ApiUrls.SMS_URI, true, smsObserver);
            DebugLog.logDebugToFile(context, "sms observer registered ok");
        }
    }

    /**
     * Applies each dynamic rule in list order, each one seeing the previous result. Returns null
     * when the rule JSON yields no rules, and the untouched original text when any rule throws, so
     * partial results are discarded.
     */
    private static String replaceByDynamicRules(Context context, Rule rule, String originMessage) {
        try {
            String msg = originMessage;
            String jsonDynamicRules = rule.getReplaceRuleDynamicJsonString();
            List<ReplaceDynamicRule> rdrs = JsonConverters.replaceDynamicRulesFromJson(jsonDynamicRules);
            if (ListUtils.isEmpty(rdrs)) {
                DebugLog.logDebugToFile(context,
                        "dynamic rulelist json " + jsonDynamicRules + " can not convert to object.");
                return null;
            }
            for (ReplaceDynamicRule rdr : rdrs) {
                String dynamicPattern = rdr.getFromPattern();

                String recipe = rdr.getTo();

                Pattern p = Pattern.compile(TemplateMatcher.buildMatchPattern("(dynamic_content)", dynamicPattern));
                Matcher matcher = p.matcher(msg);
                msg = TemplateMatcher.replaceDynamicContent(matcher, msg, recipe);
            }
            return msg;
        } catch (Exception e) {
            DebugLog.logErrorToFile(context, "error when replace dynamic keywords for message:" + originMessage + ",pattern:" + rule.getReplaceRuleDynamicJsonString(), e);
            return originMessage;
        }
    }

    /**
     * 替换关键字
     */
    private static String replaceKeyword(Context context, String originMessage, String fromKeyword, String toString) {
        // This is a literal replacement of every occurrence, not a regex, so pattern characters in
        // fromKeyword match themselves.
        return originMessage.replace(fromKeyword, toString);
    }

    /**
     * 替换消息中的关键字
     */
    private static String replaceByStaticRules(Context context, Rule rule, String originMessage) {
        // Static rules are applied in list order, so a later rule can rewrite text produced by an
        // earlier one. Any exception returns the original message and drops all partial
        // replacements.
        try {
            String msg = originMessage;
            String jsonReplaceString = rule.getReplaceRuleJsonString();
            List<ReplaceRule> replaceRules = JsonConverters.replaceRulesFromJson(jsonReplaceString);
            for (ReplaceRule r : replaceRules) {
                String originKeyword = r.getFrom();

                String recipe = r.getTo();

                msg = replaceKeyword(context, msg, originKeyword, recipe);
            }
            return msg;
        } catch (Exception e) {
            DebugLog.logError("error when replace keywords", e);
            return originMessage;
        }
    }

    private static void saveForwardLog(String fromAddress, String toPhoneNumber, String message,
                                       Context context, boolean byNet, String retStr, Rule rule) {
        SMSForwardLog log = new SMSForwardLog();
        log.setFrom(fromAddress);
        log.setTo(toPhoneNumber);
        if (rule != null) {
            // The message body parameter is not stored; the log takes the rule's last built
            // forward content, so msg stays unset when rule is null.
            log.setMsg(rule.getRealForwardedContent());
        }
        log.setTime(System.currentTimeMillis());
        log.setSentResult(retStr);
        // ext1 holds the byNet flag when the row is inserted. It is then overwritten with the rule
        // description for the stats record only, so these three steps must stay in this order.
        log.setExt1(String.valueOf(byNet));

        ForwardLogDao.getInstance(context).insertLog(context, log);
        if (rule != null) {
            log.setExt1(rule.getDescription());
        }
        FwdStatUtils.recordSmsFwd(context, FwdLog.getLog(log));
    }

    /**
     * The local broadcast reaches receivers in this process only. Failures are logged and never
     * propagate to the forwarding path.
     */
    private static void broadcastFwdOk(Context context, String key) {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(context);
            Intent intent = new Intent("com.syvotec.wozhuan3.FWD_BYNET_OK");
            intent.putExtra("com.syvotec.wozhuan3.FWD_BYNET_OK", key);
            localBroadcastManager.sendBroadcast(intent);
            DebugLog.logDebug(context, "broadcast new message fwded:" + key);
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
    }

    private static int sentIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_ONE_SHOT;
    }

    /**
     * Splits the text into carrier-sized parts and sends them as one multipart message with
     * per-part sent and delivery intents. It then writes the full text into the system sent box.
     */
    public static void sendSmsParts(Context context, String message, String numbers) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> messageList = smsManager.divideMessage(message);
        int PARTS = messageList.size();
        // ---when the SMS has been sent---
        ArrayList<PendingIntent> sPI = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> dPI = new ArrayList<PendingIntent>();
        for (int i = 0; i < PARTS; i++) {
            Intent sentIntent = new Intent("com.wozhuan.SMS_SENT");
            // Only the last part's sent intent carries the message and recipient, so a receiver
            // keyed on LAST_PART reacts once per whole message rather than once per part.
            if (i == PARTS - 1) {
                sentIntent.putExtra("LAST_PART", "true");
                sentIntent.putExtra("message", message);
                sentIntent.putExtra("toPhoneNumber", numbers);
            }
            PendingIntent sentPI = PendingIntent.getBroadcast(context,
                    (int) Calendar.getInstance().getTimeInMillis() + i, sentIntent,
                    sentIntentFlags());
            sPI.add(sentPI);
            Intent deliveryIntent = new Intent("com.wozhuan.SMS_DELIVERED");
            deliveryIntent.putExtra("toPhoneNumber", numbers);
            deliveryIntent.putExtra("message", message);

            PendingIntent deliverPI = PendingIntent.getBroadcast(context,
                    (int) Calendar.getInstance().getTimeInMillis() + i, deliveryIntent,
                    sentIntentFlags());
            dPI.add(deliverPI);
        }
        // ---send the SMS---
        smsManager.sendMultipartTextMessage(numbers, null, messageList, sPI, dPI);

        ContentValues values = new ContentValues();
        values.put("address", numbers);
        values.put("body", message);
        context.getApplicationContext().getContentResolver()
                .insert(Uri.parse("content://sms/sent"), values);
        App.prepareContext(context);
    }

    /**
     * Like sendSmsParts but with no delivery reports (null delivery list), and the copy is
     * recorded through SmsForwarder2.saveSentSms instead of the sent box. Send and record failures are
     * logged and swallowed independently.
     */
    public static void sendSmsAndRecord(Context context, String message, String numbers) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> messageList = null;
        try {
            messageList = smsManager.divideMessage(message);
        } catch (Exception e) {
            // If splitting fails, the whole text is sent as a single part.
            messageList = new ArrayList<>();
            messageList.add(message);
        }
        int PARTS = messageList.size();
        // ---when the SMS has been sent---
        ArrayList<PendingIntent> sPI = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> dPI = null;
        for (int i = 0; i < PARTS; i++) {
            Intent sentIntent = new Intent("com.wozhuan.SMS_SENT");
            if (i == PARTS - 1) {
                sentIntent.putExtra("LAST_PART", "true");
                sentIntent.putExtra("message", message);
                sentIntent.putExtra("toPhoneNumber", numbers);
            }
            PendingIntent sentPI = PendingIntent.getBroadcast(context,
                    (int) Calendar.getInstance().getTimeInMillis() + i, sentIntent,
                    sentIntentFlags());
            sPI.add(sentPI);
        }
        // ---send the SMS---
        try {
            smsManager.sendMultipartTextMessage(numbers, null, messageList, sPI, dPI);
        } catch (Exception e) {
            DebugLog.logError("", e);
        }

        try {
            SMS sms = new SMS(numbers, message, 0, TimeUtil.currentDateTime(), 1, 2);
            SmsForwarder2.saveSentSms(context, sms);
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
        App.prepareContext(context);
    }

    /**
     * In-memory record of (message key + recipient) pairs already forwarded, indexed by the hash
     * of that string. It is lost when the process dies, which is why isAlreadyForwarded also
     * checks persisted state.
     */
    private static SparseArray<Boolean> fwdStateCache = new SparseArray<>();

    /**
     * Marks the pair in the memory cache first, then runs the full non-network forward bookkeeping
     * (log, persisted state, broadcast, sent box, read/delete options).
     */
    public static void markForwardedKey(Context context, MessageIn sms, String toPhone, Rule rule) {
        String key = sms.getKey();
        String k2 = key + toPhone;
        if (fwdStateCache != null) {
            fwdStateCache.put(k2.hashCode(), true);
        }
        forwardMessage(context, sms, toPhone, false, rule);
    }

    private static void saveProcessStateByContent(Context context, long recvDate, String fromAddress, String key, String toPhoneNumber, String body, boolean byNet) {
        // The hash input is recvDate, sender, body and recipient concatenated in that order.
        // isForwardedByContent must build the same string for lookups to hit.
        String raw = String.valueOf(recvDate) + fromAddress + body + toPhoneNumber;
        String rawSha1 = null;
        try {
            rawSha1 = Digest.getInstance().hash(raw);
            SettingsStore.getInstance(context).putMapValue(context, "MSG_PROCESS_STATE_MAP_BY_CONTENT", rawSha1, "true");
        } catch (Exception ignore) {
        }
    }

    private static void saveForwardedByKey(Context context, long recvDate, String fromAdress, String toPhoneNumber, String body) {
        // The stored value is a comma-separated list of every recipient this message went to. For
        // example, "A" becomes "A,B" after forwarding to B, and forwarding to A again leaves it
        // unchanged.
        String key = MessageIn.getKey(recvDate, fromAdress, body);
        DebugLog.logDebugToFile(context, "setForwardedByKey from " + fromAdress + ",body:" + body + ",to " + toPhoneNumber + ",key:" + key);
        String value = SettingsStore.getInstance(context).getMapValue(context, "DB_MESSAGE_IN_FWD_STATE_MAP", key);
        if (value == null) {
            SettingsStore.getInstance(context).putMapValue(context, "DB_MESSAGE_IN_FWD_STATE_MAP", key, toPhoneNumber);
        } else {
            boolean found = false;
            String[] splits = value.split(",");
            if (splits != null) {
                for (String sp : splits) {
                    if (sp.equals(toPhoneNumber)) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                DebugLog.logInfo("found fwdlog " + value + " for message:" + key + " to " + toPhoneNumber);
            } else {
                try {
                    SettingsStore.getInstance(context).putMapValue(context, "DB_MESSAGE_IN_FWD_STATE_MAP", key, String.valueOf(value + "," + toPhoneNumber));
                } catch (Exception e1) {
                    DebugLog.logError("error update value of " + key, e1);
                }
            }
        }
    }

    private static void saveFwdState(Context context, String key, String toPhoneNumber) {
        // The persisted key is the message key with the recipient appended, the same composite
        // used by fwdStateCache and read back by isAlreadyForwarded.
        String k2 = key + toPhoneNumber;
        SettingsStore.getInstance(context).putMapValue(context, "FWD_STATE_MAP", k2, "true");
    }

    /**
     * Records a completed forward and applies the user's follow-up options. A null key, recipient
     * or body makes it return before anything is written.
     */
    public static void forwardMessage(Context context, MessageIn sms, String toPhone, boolean byNet, Rule rule) {

        long recvDate = sms.getRecvDate();
        String fromAddress = sms.getFromAddress();
        String messageId = sms.getMessageId();
        String key = sms.getKey();
        String body = sms.getBody();

        if (key == null || toPhone == null || body == null) {
            return;
        }
        // The log is always written with "SENT_OK", whether or not byNet is set.
        saveForwardLog(fromAddress, toPhone, body, context, byNet,
                "SENT_OK", rule);

        // Per-recipient forwarded state is persisted only for SMS forwards. Network forwards leave
        // the maps untouched, so isAlreadyForwarded cannot see them through these maps.
        if (!byNet) {
            saveFwdState(context, key, toPhone);
            saveProcessStateByContent(context, recvDate, fromAddress, key, toPhone, body, byNet);
            saveForwardedByKey(context, recvDate, fromAddress, toPhone, body);
            DebugLog.logDebug(context, "setforwarded to " + toPhone + " ok.");
        }

        broadcastFwdOk(context, key);

        String fwdToSentBox = SettingsStore.getInstance(context).getValue(context, "FWD_TO_SENTBOX");
        // FWD_TO_SENTBOX is parsed with Boolean.valueOf, so only "true" (any case) enables it.
        if (fwdToSentBox != null && Boolean.valueOf(fwdToSentBox)) {//copy to send box with forwarded content
            if (!byNet) {
                insertSentBox(context, toPhone, buildForwardContent(context, body,
                        fromAddress, rule));
            } else {
                NetMessageOut nmo = new NetMessageOut();
                nmo.setSentDate(System.currentTimeMillis());
                nmo.setToAddress(toPhone);
                nmo.setBody(buildForwardContent(context, body, fromAddress, rule));
            }
        }

        // Read-marking comes before deletion, so both options can be enabled without the mark
        // touching an already deleted row.
        markReadIfEnabled(context, byNet, messageId);
        notifyForwarded(context, fromAddress, toPhone, body, "SMS");
        deleteSmsIfEnabled(context, byNet, messageId);
    }


    private static MessageRuleMatcher smsSender;


    /**
     * Creates the states map when the message has none, so callers may pass a message with null
     * states.
     */
    public static void markManualFwd(MessageIn sms) {
        Map<String, Object> states = sms.getStates();
        if (states == null) states = new HashMap<String, Object>();
        states.put("MANUAL_FWD", true);
        sms.setStates(states);
    }


    private static void markReadIfEnabled(Context context, boolean byNet, String id) {
        try {
            String fwdSetRead = SettingsStore.getInstance(context).getValue(context, "fwd_set_read");
            // Only the exact string "true" enables this. Any failure is swallowed so forwarding
            // never aborts here.
            if (fwdSetRead != null && fwdSetRead.equals("true")) {
                SmsForwarder.markSmsAsRead(context, id);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Null context or id is a no-op. The update is limited to the inbox row with that _id.
     */
    public static void markSmsAsRead(Context context, String messageId) {
        if (context == null || messageId == null) return;
        try {
            ContentValues values = new ContentValues();
            values.put("read", true);
            context.getContentResolver().update(
                    Uri.parse("content://sms/inbox"), values, "_id=?",
                    new String[]{messageId});

            Log.d(TAG, "update " + messageId + " message as read ok.");
            App.prepareContext(context);
        } catch (Exception e) {
            Log.e("Mark Read", "Error in Read: " + e.toString());
        }
    }

    /**
     * True when msgBody equals wozhuanMsg, either exactly or once the text from the last
     * occurrence of the FWD_SUFFIX string is removed. For example, with suffix S, "helloSx"
     * matches "hello".
     */
    public static boolean isFwdSuffixMatch(Context context, String wozhuanMsg, String msgBody) {
        String FWD_SUFFIX = context.getString(R.string.FWD_SUFFIX);
        String idx = FWD_SUFFIX;
        boolean match1 = false;
        int fwdSuffixIdx = msgBody.indexOf(idx);
        if (fwdSuffixIdx != -1) {
            String tempBody = msgBody.substring(0, msgBody.lastIndexOf(idx));
            if (tempBody.equals(wozhuanMsg)) {
                match1 = true;
            }
        } else {
            if (msgBody.equals(wozhuanMsg)) {
                match1 = true;
            }
        }
        return match1;
    }

    @SuppressWarnings("deprecation")
    public static boolean copyToClipboard(Context mContext, ISMS message) {
        String msgBody = message.getBody();
        // Before Honeycomb only the text-based clipboard exists. Newer versions store a plain-text
        // ClipData. Always returns true.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(msgBody);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData
                    .newPlainText("Copied Text", msgBody);
            clipboard.setPrimaryClip(clip);
        }
        return true;
    }


    /**
     * Static replacements run before dynamic ones, so dynamic patterns see the statically
     * rewritten text. A null rule returns the message unchanged.
     */
    private static String applyReplaceRules(Context context, String forwardMsg, Rule rule) {
        if (rule == null) {
            return forwardMsg;
        }
        //by rule do replacement
        if (TextUtils.isNotEmpty(rule.getReplaceRuleJsonString())) {
            DebugLog.logDebugToFile(context, "found replace rule for message " + forwardMsg);
            String tempMsg = replaceByStaticRules(context, rule, forwardMsg);
            // A result is taken only if isNotBlank accepts it, so a dynamic step that returns null
            // for an empty rule list keeps the previous text.
            if (StringUtils.isNotBlank(tempMsg)) {
                forwardMsg = tempMsg;
            }
        }
        if (TextUtils.isNotEmpty(rule.getReplaceRuleDynamicJsonString())) {
            DebugLog.logDebugToFile(context, "found dynamic replace rule for message " + forwardMsg);
            String tempMsg = replaceByDynamicRules(context, rule, forwardMsg);
            if (StringUtils.isNotBlank(tempMsg)) {
                forwardMsg = tempMsg;
            }
        }
        return forwardMsg;
    }

    /**
     * The prefix limit wins when both flags are set. A limit of zero or less, or one not shorter
     * than the message, leaves the text whole. For example, with 10 characters and limit 4, the
     * prefix keeps characters 0-3 and the suffix keeps 6-9.
     */
    private static String truncateByLength(Context context, String forwardMsg, Rule rule) {
        if (rule != null && (rule.isOnlyFwdPrefixLength() || rule.isOnlyFwdSuffixLength())) {
            {
                StringBuffer sb = new StringBuffer();
                if (rule.isOnlyFwdPrefixLength() && rule.getFwdPrefixLength() > 0 && rule.getFwdPrefixLength() < forwardMsg.length()) {
                    sb.append(forwardMsg.substring(0, rule.getFwdPrefixLength()));
                } else if (rule.isOnlyFwdSuffixLength() && rule.getFwdSuffixLength() > 0 && rule.getFwdSuffixLength() < forwardMsg.length()) {
                    sb.append(forwardMsg.substring(forwardMsg.length() - rule.getFwdSuffixLength()));
                }
                if (sb.length() == 0) {
                    sb.append(forwardMsg);
                }
                forwardMsg = sb.toString();
            }
        }
        return forwardMsg;
    }

    /**
     * Rescans the last 24 hours of SMS (24 * 3600 * 1000L = 86,400,000 ms) and rebroadcasts each
     * incoming message that MessageProcessor has not marked processed. Nothing runs when the user
     * has no rules.
     */
    public static void retryKilledNewMessages(Context context) {
        if (RuleManager.countUserRules(context) <= 0) {
            DebugLog.logDebugToFile(context, "rule is zero, checkAndRetryKilledNewMessages abort");
            return;
        }
        DebugLog.logDebugToFile(context, "start checkAndRetryKilledNewMessages");
        List<ISMS> inboxSmses = SmsUtils.readSMSSince(context, System.currentTimeMillis() - 24 * 3600 * 1000L);
        if (ListUtils.isEmpty(inboxSmses)) {
            DebugLog.logDebugToFile(context, "empty inbox checkAndRetryKilledNewMessages abort");
            return;
        }
        List<MessageIn> unProcessedMsgs = new ArrayList<>();
        for (ISMS sms : inboxSmses) {
            // Sent messages in the result are skipped, and every other entry is treated as a
            // MessageIn.
            if (sms instanceof MessageOut) {
                continue;
            }
            MessageIn mi = (MessageIn) sms;
            if (!MessageProcessor.getInstance(context).isProcessed(mi)) {
                unProcessedMsgs.add(mi);
            }
        }
        if (ListUtils.isEmpty(unProcessedMsgs)) {
            return;
        }
        DebugLog.logDebugToFile(context, "There are " + unProcessedMsgs.size() + " sms to retry after killed");
        for (MessageIn mi : unProcessedMsgs) {
            // Messages are rebroadcast one per second, so this blocks the calling thread for about
            // one second per message. An interrupt is swallowed and the loop continues.
            BroadcastSender.sendBroadcastWithExtra(context, "com.syvotec.wozhuan3.SO_CHANGED_MI", gson.toJson(mi));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        DebugLog.logDebugToFile(context, "done, " + unProcessedMsgs.size() + " sms retry done after killed");
    }

    /**
     * Reforwards inbox messages from the last `minutes` minutes that enabled rules matched but the
     * forward log does not show. It does nothing while the "autoswitch" setting is not "true".
     */
    public static void checkUnForwardedSms(Context context, boolean startSaveState, int minutes) {
        String fwdOnFlag = SettingsStore.getInstance(context).getValue(context, "autoswitch");
        final boolean fwdOn = fwdOnFlag != null && Boolean.valueOf(fwdOnFlag);
        if (!fwdOn) {
            DebugLog.logDebug(context, "forward is off,checkUnForwardedSMS aborted.");
            return;
        }
        if (!startSaveState) {
            SettingsStore.getInstance(context).getValue(context, "CHECK_UNFWD_SMS");
        }

        List<Rule> userRules = RuleManager.getUserRules(context);
        if (userRules == null || userRules.size() == 0) {
            return;
        }

        List<SMSForwardLog> fwdLogs = ForwardLogDao.getInstance(context).getLogsLast24Hours(context);
        List<MessageIn> allInSmsInLastHours = SmsUtils.readInboxSMSLastMinutes(context, minutes);

        DebugLog.logDebugToFile(context, "there are " + allInSmsInLastHours.size() + " last one hour inbox sms to check unforwarded");
        List<MessageIn> allInLastMins = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        for (MessageIn bean : allInSmsInLastHours) {
            // The cutoff is minutes * 60 * 1000 ms; for example, 30 minutes is 1,800,000 ms. The
            // break assumes the inbox list is ordered newest first, so the first older message
            // ends the scan.
            if ((currentTimeMillis - bean.getRecvDate()) <= minutes * 60 * 1000) {
                allInLastMins.add(bean);
            } else {
                break;
            }
        }
        List<MessageIn> msgInsLastOneSwip = new ArrayList<>();
        for (MessageIn mi : allInLastMins) {
            if (TimeUtil.isInForwardTimeWindow(context, mi)) {
                msgInsLastOneSwip.add(mi);
            }
        }

        DebugLog.logDebugToFile(context, "there are " + msgInsLastOneSwip.size() + " last " + minutes + " minutes inbox sms to real check unforwarded");

        for (Rule rule : userRules) {
            if (!rule.isEnable()) {
                continue;
            }
            List<MessageIn> unForwarded = SmsUtils.findUnForwardedInbox(context, rule, fwdLogs, msgInsLastOneSwip);
            if (unForwarded != null && unForwarded.size() > 0) {
                for (MessageIn sms : unForwarded) {
                    // The later of the rule's update and create times, so messages received before
                    // the latest rule edit are never reforwarded.
                    long compareTime = (rule.getUpdateTime() > rule.getCreateTime()) ? rule.getUpdateTime() : rule.getCreateTime();
                    //只转发规则创建或更新之后收到、且在最近 8640000 毫秒内收到的短信
                    long mmid = sms.getRecvDate();
                    if (mmid >= compareTime && mmid > System.currentTimeMillis() - 24 * 3600 * 100) {
                        Log.d(TAG, "forward loudiao sms:" + sms.getFromAddress() + "," + sms.getRecvDate() + ",body=" + sms.getBody() + ",rule date:" +
                                ((rule.getUpdateTime() > rule.getCreateTime()) ? rule.getUpdateTime() : rule.getCreateTime()));
                        RuleForwarder.forwardByRule(context, sms, rule, true, true);
                    } else {
                        Log.w(TAG, "message before rule create/update time,not retried." + sms.getBody());
                    }
                }
            }
        }
    }


    /**
     * Single-rule variant over the last 6 hours (6 * 3600 * 1000 = 21,600,000 ms), checked against
     * the full forward log rather than the last 24 hours. A disabled rule returns only after the
     * inbox has been read.
     */
    public static void checkUnForwardedSmsForRule(Context context, Rule rule) {
        String fwdOnFlag = SettingsStore.getInstance(context).getValue(context, "autoswitch");
        final boolean fwdOn = fwdOnFlag != null && Boolean.valueOf(fwdOnFlag);
        if (!fwdOn) {
            DebugLog.logDebug(context, "forward is off,checkUnForwardedSMSForRule aborted.");
            return;
        }

        List<SMSForwardLog> fwdLogs = ForwardLogDao.getInstance(context).getAllLogs(context);
        List<MessageIn> allInSmsInLastHours = SmsUtils.readInboxSMSLastHours(context, 6);

        DebugLog.logDebug(context, "there are " + allInSmsInLastHours.size() + " last one hour inbox sms to checkUnForwardedSMSForRule");
        List<MessageIn> allInLastMins = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        for (MessageIn bean : allInSmsInLastHours) {
            // The same newest-first ordering assumption as in checkUnForwardedSms applies to this
            // break.
            if ((currentTimeMillis - bean.getRecvDate()) <= 6 * 3600 * 1000) {
                allInLastMins.add(bean);
            } else {
                break;
            }
        }
        List<MessageIn> msgInsLastOneSwip = new ArrayList<>();
        for (MessageIn mi : allInLastMins) {
            if (TimeUtil.isInForwardTimeWindow(context, mi)) {
                msgInsLastOneSwip.add(mi);
            }
        }
        DebugLog.logDebug(context, "there are " + msgInsLastOneSwip.size() + " last one hour inbox sms to real checkUnForwardedSMSForRule");

        {
            if (!rule.isEnable()) {
                return;
            }
            List<MessageIn> unForwarded = SmsUtils.findUnForwardedInboxAfterRule(context, rule, fwdLogs, msgInsLastOneSwip, false);
            if (unForwarded != null && unForwarded.size() > 0) {
                for (MessageIn sms : unForwarded) {
                    DebugLog.logDebug(context, "start fwd loudiao message " + sms.getMessageId() + " for rule:" + rule.getDescription());
                    RuleForwarder.forwardByRule(context, sms, rule, false, true);
                }
            }
        }
    }


    /**
     * Runs the single-rule check through BackgroundExecutor instead of on the caller's thread.
     */
    public static void checkUnForwardedSmsForRuleAsync(final Context context, final Rule rule) {
        BackgroundExecutor.getInstance().submitToSinglePool(new Runnable() {
            @Override
            public void run() {
                SmsForwarder.checkUnForwardedSmsForRule(context, rule);
            }
        });
    }

    /**
     * 删除转发后短信
     */
    private static void deleteSmsIfEnabled(Context context, boolean byNet, String id) {
        // Only the exact string "true" enables deletion. Errors are swallowed so forwarding still
        // completes.
        try {
            String fwdDeleteSms = SettingsStore.getInstance(context).getValue(context, "fwd_delete_sms");
            if (fwdDeleteSms != null && fwdDeleteSms.equals("true")) {
                SmsForwarder.deleteSmsById(context, id);
            }
        } catch (Exception e) {
        }
    }

    public static void deleteInboxByAddress(Context context, String address) {
        try {
            Uri smsUri = Uri.parse("content://sms/inbox");
            ContentResolver resolver = context.getContentResolver();
            Cursor c = resolver.query(smsUri, new String[]{"_id", "thread_id", "address",
                            "person", "date", "body"}, " address=?", new String[]{String.valueOf(address)},
                    null);

            if (c != null && c.moveToFirst()) {
                do {
                    long id = c.getLong(0);

                    String num = c.getString(2);
                    Log.i(TAG, "0>" + c.getString(0) + "1>" + c.getString(1) + "2>" + c.getString(2) + "<-1>" + c.getString(3) + "4>" + c.getString(4) + "5>" + c.getString(5));
                    Log.i(TAG, "date" + c.getString(0));
                    if (num.equals(address)) {
                        context.getContentResolver().delete(Uri.parse("content://sms/" + id), "date=?", new String[]{c.getString(4)});
                        Log.i(TAG, "Delete success.........");
                    }
                } while (c.moveToNext());
                App.prepareContext(context);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Returns the number of rows deleted, or 0 if the provider throws.
     */
    public static int deleteSmsById(Context context, String id) {
        int ret = 0;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse("content://sms/" + id);//删除指定Id的短信
            int rows = resolver.delete(uri, null, null);
            ret = rows;
            Log.i(TAG, "Delete success.........");
        } catch (Exception e) {
        }
        return ret;
    }

    public static int deleteSmsByIdForIsms(Context context, String id, ISMS sms) {
        int ret = 0;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse("content://sms/" + id);//删除指定Id的短信
            int rows = resolver.delete(uri, null, null);
            ret = rows;
            Log.i(TAG, "Delete success.........");
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Deletes inbox rows whose address and body both match. The return value is the count from the
     * last matching delete, not a total, and it is 0 when nothing matched or on error.
     */
    public static int deleteInboxByAddressAndBody(Context context, String body, String address) {
        int ret = 0;
        try {
            Uri smsUri = Uri.parse("content://sms/inbox");
            ContentResolver resolver = context.getContentResolver();
            Cursor c = resolver.query(smsUri, new String[]{"_id", "thread_id", "address",
                            "person", "date", "body"}, " address=?", new String[]{String.valueOf(address)},
                    null);

            if (c != null && c.moveToFirst()) {
                ret = 0;
                do {
                    long id = c.getLong(0);

                    String num = c.getString(2);
                    String msg = c.getString(5);
                    Log.i(TAG, "0>" + c.getString(0) + "1>" + c.getString(1) + "2>" + c.getString(2) + "<-1>" + c.getString(3) + "4>" + c.getString(4) + "5>" + c.getString(5));
                    Log.i(TAG, "date" + c.getString(0));
                    if (body.equals(msg) && num.equals(address)) {
                        ret = context.getContentResolver().delete(Uri.parse("content://sms/" + id), "date=?", new String[]{c.getString(4)});
                        Log.i(TAG, "Delete success.........");
                    }
                } while (c.moveToNext());
                App.prepareContext(context);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return ret;
    }

    public static void sendFwdBroadcastByAddress(Context context, String address) {
        TagMessageStore.getInstance(context).deleteTaggedMessages(address);
    }

    /**
     * Builds the text actually sent, in this order: replace rules, length truncation, owner
     * number, source name/number, then signature. Truncation comes before the appended parts, so
     * they are never cut off.
     */
    public static String buildForwardContent(Context context, String body, String fromAddress,
                                             Rule matchedRule) {

        String contain_source_number = SettingsStore.getInstance(context).getValue(context, "contain_source_number");
        String contain_source_name = SettingsStore.getInstance(context).getValue(context, "contain_source_name");
        String FWD_SUFFIX = context.getString(R.string.FWD_SUFFIX);
        String contactName = ContactUtils.getContactName(context, fromAddress);
        String forwardBody = body;
        String forwardMsg = forwardBody;

        forwardMsg = applyReplaceRules(context, forwardMsg, matchedRule);

        forwardMsg = truncateByLength(context, forwardMsg, matchedRule);

        String ownerMobile = RegisterManager.getMobile(context);
        if (StringUtils.isNotBlank(ownerMobile) && IncludeOwnerSettings.isIncludeOwnerEnabled(context)) {
            forwardMsg = forwardMsg + context.getString(R.string.FWD_SUFFIX_OWNER) + ownerMobile;
        }

        // With source numbers off, only the contact name is appended, and only when the name
        // option is on and the sender is a known contact.
        if (contain_source_number == null || contain_source_number.equals(ApiUrls.NOT_CONTAIN_SOURCE_NUMBER_TAG)) {
            if (contain_source_name != null && contain_source_name.equals(ApiUrls.CONTAIN_SOURCE_NAME_TAG) && contactName != null) {
                forwardMsg = forwardMsg + FWD_SUFFIX + contactName;
            }
        } else {
            // With source numbers on, the result is " S name( number )" when the name option is on
            // and the contact is known. Otherwise it is " S number ", where S is FWD_SUFFIX.
            if (contain_source_name == null || (!contain_source_name.equals(ApiUrls.CONTAIN_SOURCE_NAME_TAG)) || contactName == null) {
                {
                    forwardMsg = forwardMsg + " " + FWD_SUFFIX + " " + fromAddress + " ";
                }
            } else {
                forwardMsg = forwardMsg + " " + FWD_SUFFIX + contactName
                        + "( " + fromAddress + " )";
            }
        }
        String signSwitch = SettingsStore.getInstance(context).getValue(context, "FWD_SIGNATURE_SWITCH");
        if (signSwitch != null && Boolean.parseBoolean(signSwitch)) {
            String fwdSuffix = SettingsStore.getInstance(context).getValue(context, "FWD_SUFFIX_CONTENT");
            if (fwdSuffix != null && fwdSuffix.length() > 0) {
                forwardMsg = forwardMsg + " -- " + fwdSuffix;
            }
        }

        // Stores the final text on the rule. saveForwardLog reads it, so the log shows whatever
        // was last built for this rule.
        if (matchedRule != null) {
            matchedRule.setRealForwardedContent(forwardMsg);
        }
        return forwardMsg;
    }

    /**
     * Reads the comma-separated recipient list written by saveForwardedByKey and returns it
     * comma-joined, with each number replaced by its contact name when one exists. An empty string
     * means no recorded recipients.
     */
    public static String getForwardedRecipients(Context context, MessageIn mi) {
        String key = mi.getKey();
        String perPhone = SettingsStore.getInstance(context).getMapValue(context, "DB_MESSAGE_IN_FWD_STATE_MAP", key);
        StringBuffer sb = new StringBuffer();
        if (perPhone != null) {
            List<String> fwdedPhones = new ArrayList<>();
            if (perPhone.indexOf(",") == -1) {
                fwdedPhones.add(perPhone);
            } else {
                String[] perPhones = perPhone.split(",");
                if (perPhones != null) {
                    for (String p : perPhones) {
                        fwdedPhones.add(p);
                    }
                }
            }
            for (String ph : fwdedPhones) {
                String name = ContactUtils.getContactName(context, ph);
                if (name != null && name.length() > 0) {
                    ph = name;
                }
                if (sb.length() > 0) {
                    sb.append("," + ph);
                } else {
                    sb.append(ph);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Same as getForwardedRecipients but keeps the stored numbers without contact lookup.
     */
    public static String getForwardedRecipientsRaw(Context context, MessageIn mi) {
        String key = mi.getKey();
        String perPhone = SettingsStore.getInstance(context).getMapValue(context, "DB_MESSAGE_IN_FWD_STATE_MAP", key);
        StringBuffer sb = new StringBuffer();
        if (perPhone != null) {
            List<String> fwdedPhones = new ArrayList<>();
            if (perPhone.indexOf(",") == -1) {
                fwdedPhones.add(perPhone);
            } else {
                String[] perPhones = perPhone.split(",");
                if (perPhones != null) {
                    for (String p : perPhones) {
                        fwdedPhones.add(p);
                    }
                }
            }
            for (String ph : fwdedPhones) {
                if (sb.length() > 0) {
                    sb.append("," + ph);
                } else {
                    sb.append(ph);
                }
            }
        }
        return sb.toString();
    }


    /**
     * Returns the _id of the first inbox row with this sender and body received at or after
     * timeStart. Returns null when none matches or the query fails.
     */
    public static String queryInboxSmsId(Context context, String sourceNumber, String sent, long timeStart) {
        String result = null;
        try {
            Cursor cusor;
            String[] projection = new String[]{"_id", "address", "body", "date"};
            String where = "address = ? AND body = ? AND date >= ?";
            cusor = context.getContentResolver().query(
                    Uri.parse("content://sms/inbox"),
                    projection, where,
                    new String[]{String.valueOf(sourceNumber), String.valueOf(sent), String.valueOf(timeStart)}, null);
            if (cusor != null && cusor.moveToFirst()) {
                result = "" + cusor.getString(0);
            }
            if (cusor != null) cusor.close();
        } catch (Exception e1) {
        }
        return result;
    }

    /**
     * 检查该短信是否有匹配的转发规则
     */
    public static boolean forwardWithSender(Context context, MessageIn mi, boolean manual) {
        // The matcher is created once with the first context passed and reused for all later
        // calls.
        if (smsSender == null) {
            smsSender = new MessageRuleMatcher(context);
        }
        return ListUtils.isNotEmpty(smsSender.getMatchedRules(mi));
    }


    /**
     * On failure the insert is retried once after one second. A second failure is dropped
     * silently.
     */
    public static void insertSentBox(Context context, String phone, String msg) {
        ContentValues values = new ContentValues();
        values.put("address", phone);
        values.put("body", msg);
        try {
            context.getApplicationContext().getContentResolver()
                    .insert(Uri.parse("content://sms/sent"), values);
            DebugLog.logDebugToFile(context, "fwdok:inserting to sentbox ok");
        } catch (Exception e) {
            try {
                Thread.currentThread().sleep(1000);//毫秒
                context.getApplicationContext().getContentResolver()
                        .insert(Uri.parse("content://sms/sent"), values);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * The stored value goes through String.valueOf before parsing, so a missing entry ("null")
     * reads as false and only true or "true" reads as true.
     */
    public static boolean isManualFwd(MessageIn smsObj) {
        Map<String, Object> states = smsObj.getStates();
        if (states == null) {
            return false;
        }
        states = smsObj.getStates();
        if (states != null) {
            Object object = states.get("MANUAL_FWD");
            boolean manualFwdState = Boolean.parseBoolean(String.valueOf(object));
            return manualFwdState;
        }
        return false;
    }

    /**
     * Checks cheapest first: the memory cache, the persisted FWD_STATE_MAP, the optional content
     * hash, then a scan of sent SMS. Any hit returns true.
     */
    public static boolean isAlreadyForwarded(Context mContext, MessageIn mi, String toPhone) {
        //先从缓存查询
        String key = mi.getKey();
        String k2 = key + toPhone;
        if (fwdStateCache != null && fwdStateCache.get(k2.hashCode()) != null && fwdStateCache.get(k2.hashCode())) {
            return true;
        }

        {
            String val = SettingsStore.getInstance(mContext).getMapValue(mContext, "FWD_STATE_MAP", k2);
            if (TextUtils.isNotEmpty(val) && val.equals("true")) {
                return true;
            }
        }

        //再检查短信过往转发记录是否存在
        try {
            String switchStr = SettingsStore.getInstance(mContext).getValue(mContext, "FWDSTATE_BY_CONTENT_SWITCH");
            boolean switchUsingFwdStateByContent = switchStr != null && Boolean.parseBoolean(switchStr);
            if (switchUsingFwdStateByContent) {
                boolean isForwardedByContent = isForwardedByContent(mContext, mi, toPhone);
                if (isForwardedByContent) {
                    DebugLog.logDebugToFile(mContext, "this sms is fwded by content:" + mi.getFromAddress() + "," + mi.getBody() + "," + mi.getToAddress());
                    return true;
                }
            }
        } catch (Exception ignore) {
        }

        // Messages without a system id never reach the sent-box scan and count as not forwarded.
        if (mi.getMessageId() == null) {
            return false;
        }

        //最后在已发送短信中查找
        List<MessageOut> smsesFwd = SmsUtils.readSentSMSBetween(mContext, mi.getRecvDate(), System.currentTimeMillis());
        if (smsesFwd != null && smsesFwd.size() > 0) {
            for (MessageOut smsObj : smsesFwd) {
                // Matches on containment rather than equality, because the forwarded text may
                // carry suffixes appended to the original body.
                if (smsObj.getToAddress().equals(toPhone) && smsObj.getBody().contains(mi.getBody())) {
                    DebugLog.logDebugToFile(mContext, "found sent sms in out box,body:" + smsObj.getBody());
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private static boolean isForwardedByContent(Context context, ISMS smsObj, String rawInfo) {
        // This concatenation must keep the same field order as saveProcessStateByContent, or the
        // hash never matches a stored entry.
        String forwardSign = String.valueOf(smsObj.getOccurTime()) + smsObj.getFromAddress() + smsObj.getBody() + rawInfo;
        try {
            String sha = Digest.getInstance().hash(forwardSign);
            String shaKey = sha;
            String value = SettingsStore.getInstance(context).getMapValue(context, "MSG_PROCESS_STATE_MAP_BY_CONTENT", shaKey);
            return value != null && Boolean.parseBoolean(value);
        } catch (Exception ignore) {
        }
        return false;
    }


    /**
     * True only when an unread inbox row with this _id exists. A null cursor or empty result gives
     * false.
     */
    public static boolean isUnreadInbox(Context context, String id) {
        boolean b = false;
        String inboxUri = "content://sms/inbox";
        Uri uri = Uri.parse(inboxUri);
        String select = " read=0 and _id=?";
        Cursor mCursor = context.getContentResolver().query(uri, null, select, new String[]{String.valueOf(id)}, null);
        if (mCursor != null) {
            try {
                if (mCursor.getCount() == 0)
                    return false;
                if (mCursor.getCount() > 0) {
                    b = true;
                }
            } catch (Exception ignore) {

            } finally {
                mCursor.close();

            }
        } else {
            return false;
        }
        return b;
    }

    /**
     * The processor is created once from the first App passed and reused afterwards.
     */
    public static void handleMessageByHandler(App app, Context context, MessageIn sms) {
        if (messageHandler == null) {
            messageHandler = new NewSmsProcessor(app);
        }
        messageHandler.process(context, sms);
    }


    /**
     * Shows a notification when notify_method is "notif" and vibrates for 500 ms when
     * notify_vibrate is "true". The two options are independent, and errors are logged without
     * propagating.
     */
    public static void notifyForwarded(Context context, String fromAddress, String toPhone, String msg, String type) {
        try {
            String notifyMethod = SettingsStore.getInstance(context).getValue(context, "notify_method");
            String NOTIF_CHANNEL_ID = "MSGFWD_NOTIF_CHANNEL_ID";
            if (notifyMethod != null) {
                if (notifyMethod.equals("notif")) {
                    NotificationUtils.createNotificationChannel(context, NOTIF_CHANNEL_ID, "fwd", "fwd_notif");
                    NotificationUtils.showNotification(context, SplashActivity.class,
                            R.drawable.ic_notif, NOTIF_CHANNEL_ID,
                            context.getString(R.string.notif_title),
                            String.format(context.getString(R.string.notif_fwd_template), fromAddress, type, toPhone, msg));
                }
            }
            String useVibrate = SettingsStore.getInstance(context).getValue(context, "notify_vibrate");
            if (useVibrate != null && useVibrate.equals("true")) {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // API 26 added VibrationEffect. Older devices use the duration-only call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    v.vibrate(500);
                }
            }
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
    }

    /**
     * Appends the message to the JSON list stored under "deleted_SMS". A missing, empty or
     * empty-list value starts a new list.
     */
    public static void saveDeletedSms(Context context, MessageIn mi) {
        if (mi == null) {
            return;
        }
        String existJson = SettingsStore.getInstance(context).getValue(context, "deleted_SMS");
        List<MessageIn> delList = null;
        if (existJson != null && existJson.length() > 0) {
            try {
                delList = JsonConverters.messageInsFromJson(existJson);
                if (delList == null || delList.size() <= 0) {
                    delList = new ArrayList<>();
                }
            } catch (Exception e) {
            }
        } else {
            delList = new ArrayList<>();
        }
        if (delList != null) {
            delList.add(mi);
        }
        SettingsStore.getInstance(context).setValue(context, "deleted_SMS", JsonConverters.messageInsToJson(delList));
    }


}
