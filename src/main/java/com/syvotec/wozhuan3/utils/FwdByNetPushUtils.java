package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.CheckFwdmsgByNetworkService;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;
import com.syvotec.wozhuan3.validation.Digest;
import com.syvotec.wozhuan3.validation.ListUtils;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.send.PostNetPushTask;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FwdByNetPushUtils {
    /**
     * Created lazily by the first getRuleNumbers call with that call's context, and reused by
     * every later call.
     */
    private static MessageRuleMatcher ruleMatcher;
    /**
     * Used only to serialize the whole request into the extra passed to the check service.
     */
    private static Gson gson = new Gson();
    private static int retryLimit = 20;
    /**
     * Placed between the forwarded content and the formatted receive time in each request body.
     */
    private static String separator = "---";
    /**
     * Lets only one thread at a time in this process run the check, mark, send and clear sequence
     * in forwardRequest.
     */
    private static Object sendLock = new Object();


    /**
     * Stores each option as text ("true"/"false", or the decimal limit). canSend, isCheckTimeout,
     * isDiscardRetry and getRetryLimit read these values back.
     */
    public static void saveConfig(Context context, boolean fwdNet, boolean checkTimeout, boolean netpushDiscardRetry, int retryLimit) {
        SettingsStore.getInstance(context).setValue(context, "FWD_BY_NET_SWITCH", String.valueOf(fwdNet));
        SettingsStore.getInstance(context).setValue(context, "DB_FWD_NETPUSH_CHECKTIMEOUT", String.valueOf(checkTimeout));
        SettingsStore.getInstance(context).setValue(context, "DB_NETPUSH_DISCARD_RETRY", String.valueOf(netpushDiscardRetry));
        SettingsStore.getInstance(context).setValue(context, "DB_NETPUSH_DISCARD_RETRY_LIMIT", String.valueOf(retryLimit));
    }


    private static void saveTodoTask(Context context, SendNetRequest snr) {

        // A request that already has its NET forwarded flag is not queued, so a retry will not
        // post it again.
        if (isFwded(context, snr)) {
            return;
        }
        DebugLog.logDebugToFile(context, "start saving net todo task " + snr.getBody());
        String todotasksStr = SettingsStore.getInstance(context).getValue(context, "DB_FWD_BYNETPUSH_TODOTASKS");
        List<SendNetRequest> tasks = new ArrayList<SendNetRequest>();
        if (StringUtils.isNotBlank(todotasksStr)) {
            tasks = JsonConverters.sendNetRequestsFromJson(todotasksStr);
        }
        // Duplicates are judged by SendNetRequest.equals, so the same request saved twice takes
        // one entry.
        if (!tasks.contains(snr)) {
            tasks.add(snr);
        }
        SettingsStore.getInstance(context).setValue(context, "DB_FWD_BYNETPUSH_TODOTASKS", JsonConverters.sendNetRequestsToJson(tasks));
        DebugLog.logDebugToFile(context, "save ok net todo task " + snr.getBody() + ",size:" + tasks.size());
    }

    /**
     * Returns without doing anything for a null message, blank targets, or when the net switch is
     * off.
     */
    public static void sendNetPush(Context context, MessageIn mi, String targets, boolean alwaysSend, Rule rule) {
        if (mi == null) {
            return;
        }
        if (StringUtils.isBlank(targets)) {
            return;
        }
        if (!canSend(context)) {
            return;
        }

        // The whole targets string becomes one entry, so the loop below builds and sends exactly
        // one request.
        List<String> ms = new ArrayList<String>();
        ms.add(targets);

        if (ListUtils.isEmpty(ms)) {
            DebugLog.logDebug(context, "warning:no targets to send netpush request:" + targets);
            return;
        }
        for (String target : ms) {
            SendNetRequest snr = buildRequest(context, mi, target, rule);
            // With alwaysSend false, the request is queued before posting, so a send that fails or
            // is aborted offline stays in the list for retryTodoTasks. With alwaysSend true, it is
            // posted once and no retry record is kept.
            if (!alwaysSend) {
                saveTodoTask(context, snr);
            }
            sendRequest(context, snr);
        }
    }

    /**
     * Pushes to one net group: no target number, and is_group / group_ids in otherProps. Queued
     * for retry as sendNetPush queues its requests.
     */
    public static void sendNetGroupPush(Context context, MessageIn mi, String groupId, boolean alwaysSend, Rule rule) {
        if (mi == null || StringUtils.isBlank(groupId) || !canSend(context)) {
            return;
        }
        SendNetRequest snr = buildRequest(context, mi, "", rule);
        snr.getOtherProps().put("is_group", "true");
        snr.getOtherProps().put("group_ids", groupId);
        if (!alwaysSend) {
            saveTodoTask(context, snr);
        }
        sendRequest(context, snr);
    }

    /**
     * Builds one request per net target in the forward request's target JSON and sends each one in
     * turn while holding sendLock.
     */
    public static void forwardRequest(Context context, MsgFwdRequest request) {
        if (request == null)
            return;
        List<SendNetRequest> snrs = buildRequests(context, request);
        for (SendNetRequest snr : snrs) {
            synchronized (sendLock) {
                // If this key is already marked as sending, the whole method returns, so any
                // requests later in snrs are not handled in this call.
                if (isSending(context, snr)) {
                    DebugLog.logDebugToFile(context, "snr is sending to netpush:" + snr.getKey());
                    return;
                }
                // Queued before the mark and the send, so the task survives a failed send. The
                // finally block removes the sending mark even if sendRequest throws, so the key
                // cannot stay marked.
                saveTodoTask(context, snr);
                markSending(context, snr);
                try {
                    // saveTodoTask already skips forwarded requests, but this check is what
                    // decides whether the post happens at all.
                    if (isFwded(context, snr)) {
                        DebugLog.logDebugToFile(context, "req " + snr.getKey() + " netpush already fwded");
                    } else {
                        DebugLog.logDebug(context, "start real fwd snr to netpush:" + snr.getTargetNumber());
                        sendRequest(context, snr);
                    }
                } finally {
                    clearSending(context, snr);
                }
            }
        }
    }

    /**
     * Writes "true" under the request key in the sending-state map. Any exception is swallowed,
     * and the key is then simply not marked.
     */
    private static void markSending(Context context, SendNetRequest snr) {
        try {
            String key = snr.getKey();
            SettingsStore.getInstance(context).putMapValue(context, "DB_FWD_NET_SENDING_STATEMAP", key, "true");
        } catch (Exception ex) {

        }
    }

    /**
     * Gives CheckFwdmsgByNetworkService the message key, the target number, the full request as
     * JSON, and the type "netpush".
     */
    private static void startCheckService(Context context, SendNetRequest sendNetRequest) {
        Intent msgIntent = new Intent(context, CheckFwdmsgByNetworkService.class);
        msgIntent.putExtra("msgKey", sendNetRequest.getSmsKey());
        msgIntent.putExtra("toAddress", sendNetRequest.getTargetNumber());
        String jsonTxt = gson.toJson(sendNetRequest);
        msgIntent.putExtra("netpushRequestJson", jsonTxt);
        msgIntent.putExtra("type", "netpush");
        context.startService(msgIntent);
    }

    /**
     * The flag key is the digest of smsKey followed by targetNumber, the same form isNumberFwded
     * builds. For example, smsKey "k1" with target "123" gives digest("k1123").
     */
    public static void saveSendStatus(Context context, SendNetRequest sendNetRequest) {
        try {
            String key;
            key = Digest.getInstance().digest(sendNetRequest.getSmsKey() + sendNetRequest.getTargetNumber());
            StatusUtils.saveStatusFlag(context, StatusType.NET, key, true);
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
    }

    /**
     * Removes the first entry equal to snr and rewrites the setting only when something was
     * removed. A missing list or any exception leaves the stored list unchanged.
     */
    public static void removeTodoTask(Context context, SendNetRequest snr) {
        try {
            String todotasksStr = SettingsStore.getInstance(context).getValue(context, "DB_FWD_BYNETPUSH_TODOTASKS");
            List<SendNetRequest> tasks = new ArrayList<SendNetRequest>();
            boolean deleted = false;
            if (todotasksStr != null) {
                tasks = JsonConverters.sendNetRequestsFromJson(todotasksStr);
                if (tasks != null && tasks.size() > 0) {
                    deleted = tasks.remove(snr);
                }
            }
            if (deleted) {
                String newJsonTxt = JsonConverters.sendNetRequestsToJson(tasks);
                SettingsStore.getInstance(context).setValue(context, "DB_FWD_BYNETPUSH_TODOTASKS", newJsonTxt);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * For each net number from the matching rules, saves a NET status under digest(message key +
     * number). A digest or save failure for one number is ignored, and the loop moves on to the
     * next number.
     */
    public static void recordStatus(Context context, MessageIn mi) {
        List<String> ret = getRuleNumbers(context, mi);
        if (ListUtils.isEmpty(ret)) {
            return;
        }
        for (String netNumber : ret) {
            String key;
            try {
                key = Digest.getInstance().digest(mi.getKey() + netNumber);
                StatusUtils.saveStatus(context, StatusType.NET, key);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Removes the request key from the sending-state map so that isSending reports false again.
     * Exceptions are swallowed.
     */
    public static void clearSending(Context context, SendNetRequest snr) {
        try {
            String key = snr.getKey();
            SettingsStore.getInstance(context).removeMapValue(context, "DB_FWD_NET_SENDING_STATEMAP", key);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns null when no net numbers are configured. Otherwise it returns a list, possibly
     * empty, of the numbers forwarded for this message, using the contact name where one exists
     * and the raw number otherwise.
     */
    public static List<String> getFwdedNumbers(Context context, MessageIn mi) {
        List<String> allNumbers = FwdByNetPushUtils.getNetNumbers(context);
        if (ListUtils.isEmpty(allNumbers)) {
            return null;
        }
        List<String> ret = new ArrayList<String>();
        for (String number : allNumbers) {
            if (isNumberFwded(context, mi.getKey(), number)) {
                String name = ContactUtils.getContactName(context, number);
                if (StringUtils.isNotBlank(name)) {
                    ret.add(name);
                } else {
                    ret.add(number);
                }
            }
        }
        return ret;
    }

    /**
     * Joins the names with commas and no spaces, for example ["Ann", "138"] gives "Ann,138".
     * Returns "" for a null or empty list.
     */
    public static String getFwdedNumbersText(Context context, MessageIn mi) {
        List<String> names = getFwdedNumbers(context, mi);
        if (ListUtils.isEmpty(names)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i));
            if (i < names.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * The value is in hours, as removeOutdatedTasks uses it, with 24 as the default when unset. A
     * stored value that is not numeric makes parseInt throw NumberFormatException.
     */
    public static int getRetryLimit(Context context) {
        String retryLimitStr = SettingsStore.getInstance(context).getValue(context, "DB_NETPUSH_DISCARD_RETRY_LIMIT");
        if (StringUtils.isBlank(retryLimitStr)) {
            return 24;
        } else {
            return Integer.parseInt(retryLimitStr);
        }
    }

    /**
     * Returns null when the setting is blank, otherwise the JSON string list.
     */
    public static List<String> getNetNumbers(Context context) {
        String ret = SettingsStore.getInstance(context).getValue(context, "DB_NET_NUMBERS");
        String nets = ret;
        List<String> rules = null;
        if (StringUtils.isNotBlank(nets)) {
            rules = JsonConverters.stringListFromJson(nets);
        }

        return rules;
    }

    public static String getNetNumbersJson(Context context) {
        String ret = SettingsStore.getInstance(context).getValue(context, "DB_NET_NUMBERS");
        return ret;
    }

    /**
     * Collects the net numbers of every matched rule that forwards by net. Numbers repeated across
     * rules are kept, and the result is empty, never null, when nothing matches.
     */
    private static List<String> getRuleNumbers(Context context, MessageIn mi) {

        List<String> ret = new ArrayList<String>();
        if (ruleMatcher == null) {
            ruleMatcher = new MessageRuleMatcher(context);
        }
        List<Rule> matchedRules = ruleMatcher.getMatchedRules(mi);
        if (matchedRules == null || matchedRules.size() == 0) {
            return ret;
        }

        for (Rule matchedRule : matchedRules) {
            if (matchedRule.isFwdByNet()) {
                String netNumbers = matchedRule.getFwdByNetNumberJson();
                List<String> fwdToNumbers = parseNumbers(netNumbers);
                if (fwdToNumbers != null) {
                    ret.addAll(fwdToNumbers);
                }
            }
        }
        return ret;
    }

    /**
     * Creates the map when given null. It always adds userName, and adds ruleName only when a rule
     * is given.
     */
    private static Map<String, String> addUserProps(Context context, Map<String, String> props, Rule rule) {
        if (props == null) {
            props = new HashMap<String, String>();
        }
        props.put("userName", WebForwarder.getWebUserName(context));
        if (rule != null) {
            props.put("ruleName", rule.getDescription());
        }
        return props;
    }

    /**
     * The body is the rule-formatted content, then the separator, then the formatted receive time.
     * realBody keeps the unformatted message text.
     */
    private static SendNetRequest buildRequest(Context context, MessageIn mi, String target, Rule rule) {
        SendNetRequest request = new SendNetRequest();
        String recvTimeStr = TimeUtil.formatDateTimeMillis(context, mi.getRecvDate());
        String prefix = SmsForwarder.buildForwardContent(context, mi.getBody(), mi.getFromAddress(), rule) + separator + recvTimeStr;
        request.setBody(prefix);
        request.setRealBody(mi.getBody());
        request.setSmsKey(mi.getKey());
        request.setSmsRecvTime(System.currentTimeMillis());
        request.setDeviceId(App.getDeviceId(context));
        request.setSmsFrom(mi.getFromAddress());
        String name = ContactUtils.getContactName(context, mi.getFromAddress());
        request.setSmsFromName(name);
        request.setTargetNumber(target);
        // This second setSmsRecvTime call replaces the current time set above with the message's
        // receive date.
        request.setSmsRecvTime(mi.getRecvDate());
        request.setOtherProps(addUserProps(context, request.getOtherProps(), rule));
        // App info is added to the same map after the user properties.
        SmsAppHelper.putAppInfo(context, request.getOtherProps());
        return request;
    }

    /**
     * Parses the target's net-target JSON and builds one request per entry. It wraps the
     * MsgFwdRequest in a MessageIn whose four getters read from mfr, and passes a null rule.
     */
    private static List<SendNetRequest> buildRequests(Context context, MsgFwdRequest mfr) {
        List<String> tos = JsonConverters.stringListFromJson(mfr.getTarget().getFwdToNetTargets());
        List<SendNetRequest> ret = new ArrayList<SendNetRequest>();
        for (String to : tos) {
            SendNetRequest rt = buildRequest(context, new MessageIn() {
                @Override
                public String getBody() {
                    return mfr.getContent();
                }

                @Override
                public String getFromAddress() {
                    return mfr.getFrom();
                }

                @Override
                public String getKey() {
                    return mfr.getKey();
                }

                @Override
                public long getRecvDate() {
                    return mfr.getRecvTime();
                }
            }, to, null);
            // The rule is null, so addUserProps added no ruleName; the request type's description
            // is stored in its place.
            rt.getOtherProps().put("ruleName", MsgFwdRequest.getTypeDesc(context, mfr));

            ret.add(rt);
        }
        return ret;
    }

    /**
     * True only for the exact stored text "true"; null or any other value counts as off.
     */
    public static boolean isDiscardRetry(Context context) {
        String discardRetry = SettingsStore.getInstance(context).getValue(context, "DB_NETPUSH_DISCARD_RETRY");

        if (discardRetry != null && discardRetry.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the request key in the fwd-old map. "true" here stops sendRequest from starting the
     * timeout-check service for this request.
     */
    private static boolean isFwdOld(Context context, SendNetRequest sendNetRequest) {
        String discardRetry = SettingsStore.getInstance(context).getMapValue(context, "DB_NETPUSH_FWDOLD_MAP", sendNetRequest.getKey());

        if (discardRetry != null && discardRetry.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCheckTimeout(Context context) {
        String checkTimeoutStr = SettingsStore.getInstance(context).getValue(context, "DB_FWD_NETPUSH_CHECKTIMEOUT");

        if (checkTimeoutStr != null && checkTimeoutStr.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the NET status flag stored under the request's own key. Any exception counts as not
     * forwarded, so the request stays eligible to be sent.
     */
    public static boolean isFwded(Context context, SendNetRequest snr) {
        try {
            String key = snr.getKey();
            boolean hasFlag = StatusUtils.hasStatusFlag(context, StatusType.NET, key);
            return hasFlag;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Uses the digest(msgKey + number) key form that saveSendStatus writes. A digest or lookup
     * failure returns false.
     */
    public static boolean isNumberFwded(Context context, String msgKey, String numbers) {
        String key;
        boolean hasFlag;
        try {
            key = Digest.getInstance().digest(msgKey + numbers);
            hasFlag = StatusUtils.hasStatusFlag(context, StatusType.NET, key);
            return hasFlag;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * A key counts as sending only when its map value is exactly "true".
     */
    private static boolean isSending(Context context, SendNetRequest snr) {
        try {
            String key = snr.getKey();
            String status = SettingsStore.getInstance(context).getMapValue(context, "DB_FWD_NET_SENDING_STATEMAP", key);
            return (status != null && status.equals("true"));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Builds the set of distinct numbers from currentNumbers and from every enabled net-forwarding
     * user rule, except the rule whose MD5 equals excludeRuleMd5. The set size must not exceed the
     * license limit. For example, current ["a","b"] plus another rule with ["b","c"] gives 3,
     * which passes with a limit of 3 and fails with a limit of 2.
     */
    public static boolean withinNetLimit(Context context, String currentNumbers, String excludeRuleMd5) {
        List<String> numbers = null;
        if (TextUtils.isNotEmpty(currentNumbers)) {
            numbers = JsonConverters.stringListFromJson(currentNumbers);
        } else {
            numbers = new ArrayList<String>();
        }

        List<Rule> rules = RuleManager.getUserRules(context);
        Set numberSet = new HashSet();
        numberSet.addAll(numbers);
        if (ListUtils.isNotEmpty(rules)) {
            for (Rule rule : rules) {
                // When excludeRuleMd5 is blank, no rule is excluded.
                if (rule.isEnable() && rule.isFwdByNet() && (!StringUtils.isNotBlank(excludeRuleMd5) || !excludeRuleMd5.equals(rule.getRuleMD5()))) {
                    List<String> numbersRule = JsonConverters.stringListFromJson(rule.getFwdByNetNumberJson());
                    if (ListUtils.isNotEmpty(numbersRule)) {
                        numberSet.addAll(numbersRule);
                    }
                }
            }
        }
        if (numberSet.size() > LicenseManager.getLicenseLimit(context)) {
            return false;
        }
        return true;
    }


    public static void enableSwitch(Context context) {
        SettingsStore.getInstance(context).setValue(context, "FWD_BY_NET_SWITCH", "true");
    }

    /**
     * Returns null for a blank input rather than an empty list.
     */
    public static List<String> parseNumbers(String jsonList) {
        if (StringUtils.isBlank(jsonList)) {
            return null;
        }
        return JsonConverters.stringListFromJson(jsonList);
    }

    /**
     * The timeout watch starts before the online test, so it is started even when the post below
     * is aborted offline.
     */
    private static void sendRequest(Context context, SendNetRequest sendNetRequest) {
        // let the check service watch this request for a delivery timeout
        if (isCheckTimeout(context) && !isFwdOld(context, sendNetRequest)) {
            DebugLog.logDebug(context, "check timeout for netpush request:" + sendNetRequest.getSmsKey());
            startCheckService(context, sendNetRequest);
        }

        // When offline nothing is posted, and a task already queued stays in the list for the next
        // retry.
        if (!ConnectivityUtils.isOnline(context)) {
            DebugLog.logDebugToFile(context, "not online now,fwd netpush mi" + sendNetRequest.getSmsKey() + " abort");
            return;
        }

        // Called through run(), so the post runs on the calling thread.
        new PostNetPushTask(context, sendNetRequest).run();
    }

    /**
     * Drops every queued request that already has its NET forwarded flag, and rewrites the setting
     * only if at least one was dropped.
     */
    private static void removeFwdedTasks(Context context) {
        String todoStr = SettingsStore.getInstance(context).getValue(context, "DB_FWD_BYNETPUSH_TODOTASKS");
        List<SendNetRequest> tasks = new ArrayList<SendNetRequest>();
        if (StringUtils.isNotBlank(todoStr)) {
            tasks = JsonConverters.sendNetRequestsFromJson(todoStr);
        }
        boolean found = false;
        for (Iterator<SendNetRequest> iter = tasks.iterator(); iter.hasNext(); ) {
            SendNetRequest tt = iter.next();
            if (isFwded(context, tt)) {
                DebugLog.logDebug(context, "found fwded netpush req:" + tt);
                found = true;
                iter.remove();
            }
        }
        if (found) {
            SettingsStore.getInstance(context).setValue(context, "DB_FWD_BYNETPUSH_TODOTASKS", JsonConverters.sendNetRequestsToJson(tasks));
        }
    }

    /**
     * Does nothing unless discard-retry is on. A task is dropped when its age since the first try
     * exceeds the limit in hours; for example, a limit of 24 gives 24*3600*1000 = 86,400,000 ms.
     */
    private static void removeOutdatedTasks(Context context) {
        if (!isDiscardRetry(context)) {
            return;
        }
        String todoStr = SettingsStore.getInstance(context).getValue(context, "DB_FWD_BYNETPUSH_TODOTASKS");
        List<SendNetRequest> tasks = new ArrayList<SendNetRequest>();
        if (StringUtils.isNotBlank(todoStr)) {
            tasks = JsonConverters.sendNetRequestsFromJson(todoStr);
        }
        boolean found = false;
        int retryLimit = getRetryLimit(context);
        for (Iterator<SendNetRequest> iter = tasks.iterator(); iter.hasNext(); ) {
            SendNetRequest tt = iter.next();
            long firstTryTime = tt.getFirstTryTime();
            if ((System.currentTimeMillis() - firstTryTime) > retryLimit * 3600 * 1000) {
                DebugLog.logDebug(context, "found out of date netpush req:" + tt);
                found = true;
                iter.remove();
            }
        }
        if (found) {
            SettingsStore.getInstance(context).setValue(context, "DB_FWD_BYNETPUSH_TODOTASKS", JsonConverters.sendNetRequestsToJson(tasks));
        }
    }

    /**
     * Applies a fixed 48-hour cutoff (172,800,000 ms) whatever the settings say.
     */
    private static void removeExpiredTasks(Context context) {

        String todoStr = SettingsStore.getInstance(context).getValue(context, "DB_FWD_BYNETPUSH_TODOTASKS");
        List<SendNetRequest> tasks = new ArrayList<SendNetRequest>();
        if (StringUtils.isNotBlank(todoStr)) {
            tasks = JsonConverters.sendNetRequestsFromJson(todoStr);
        }
        boolean found = false;
        for (Iterator<SendNetRequest> iter = tasks.iterator(); iter.hasNext(); ) {
            SendNetRequest tt = iter.next();
            long firstTryTime = tt.getFirstTryTime();
            if ((System.currentTimeMillis() - firstTryTime) > 48 * 3600 * 1000) {
                DebugLog.logDebug(context, "found too old wx req:" + tt);
                found = true;
                iter.remove();
            }
        }
        if (found) {
            SettingsStore.getInstance(context).setValue(context, "DB_FWD_BYNETPUSH_TODOTASKS", JsonConverters.sendNetRequestsToJson(tasks));
        }
    }

    /**
     * The offline check only logs. Pruning and sending still go ahead, and each sendRequest call
     * then aborts its own post.
     */
    public static void retryTodoTasks(Context context) {
        if (!ConnectivityUtils.isOnline(context)) {
            DebugLog.logDebugToFile(context, "net offline,retry aborted.");
        }
        // Each pruning pass reloads and rewrites the list, so the order only affects which log
        // message names a removed task.
        removeOutdatedTasks(context);
        removeExpiredTasks(context);
        removeFwdedTasks(context);

        String todoStr = SettingsStore.getInstance(context).getValue(context, "DB_FWD_BYNETPUSH_TODOTASKS");
        if (StringUtils.isNotBlank(todoStr)) {
            List<SendNetRequest> tasks = JsonConverters.sendNetRequestsFromJson(todoStr);
            if (ListUtils.isNotEmpty(tasks)) {
                for (SendNetRequest task : tasks) {
                    // Sending does not take a task off the list. Entries leave only through
                    // removeTodoTask or a later pruning pass.
                    sendRequest(context, task);
                }
            }
        }
    }

    /**
     * False only when FWD_BY_NET_SWITCH holds "false"; unset counts as on.
     */
    public static boolean canSend(Context context) {
        return !"false".equals(SettingsStore.getInstance(context).getValue(context, "FWD_BY_NET_SWITCH"));
    }
}
