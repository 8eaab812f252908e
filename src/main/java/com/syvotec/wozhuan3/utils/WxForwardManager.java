package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.CheckFwdmsgByNetworkService;
import com.syvotec.wozhuan3.common.domain.ILicense;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;
import com.syvotec.wozhuan3.validation.Digest;
import com.syvotec.wozhuan3.validation.ListUtils;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.send.PostWxTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Forwards messages to the configured wx numbers. Requests that are not yet sent wait as a JSON
 * list under "DB_WX_TODO_REQLIST". Each cleanup step reads that list, filters it, and writes it
 * back only if something was removed.
 */
public final class WxForwardManager {
    private static String separator = "---";
    private static Gson gson = new Gson();
    private static MessageRuleMatcher matcher;
    private static int defaultLimit = 20;
    private static Object lock = new Object();
    /**
     * In-memory sent flags keyed by the hashCode of a request key. A persisted status flag in
     * StatusUtils backs this cache.
     */
    private static SparseArray<Boolean> sentFlags = new SparseArray<>();

    private static boolean isTimeoutCheckOn(Context context) {
        return "true".equals(SettingsStore.getInstance(context).getValue(context, "DB_WX_CHECKTIMEOUT"));
    }

    private static void removeForwardedRequests(Context context) {
        String wxRequestsJson = SettingsStore.getInstance(context).getValue(context, "DB_WX_TODO_REQLIST");
        List<SendWxRequest> sendWxRequests = new ArrayList<>();
        if (TextUtils.isNotEmpty(wxRequestsJson)) {
            sendWxRequests = JsonConverters.sendWxRequestsFromJson(wxRequestsJson);
        }
        boolean modified = false;

        Iterator<SendWxRequest> iterator = sendWxRequests.iterator();
        while (iterator.hasNext()) {
            SendWxRequest req = iterator.next();
            if (isAlreadySent(context, req)) {
                DebugLog.logDebug(context, "found fwded wx req:" + req);
                iterator.remove();
                modified = true;
            }
        }
        if (modified) {
            SettingsStore.getInstance(context).setValue(context, "DB_WX_TODO_REQLIST", JsonConverters.sendWxRequestsToJson(sendWxRequests));
        }
    }

    /**
     * Runs only when discard-retry is on. It drops requests whose first attempt is older than the
     * limit in hours. With the default of 24, the cutoff is 24 * 3600 * 1000 = 86,400,000 ms.
     */
    private static void removeOutdatedRequests(Context context) {
        if (!isDiscardRetryOn(context)) {
            return;
        }
        String wxRequestsJson = SettingsStore.getInstance(context).getValue(context, "DB_WX_TODO_REQLIST");
        List<SendWxRequest> sendWxRequests = new ArrayList<>();
        if (TextUtils.isNotEmpty(wxRequestsJson)) {
            sendWxRequests = JsonConverters.sendWxRequestsFromJson(wxRequestsJson);
        }
        boolean modified = false;
        int maxFailTime = getDiscardRetryLimit(context);
        Iterator<SendWxRequest> iterator = sendWxRequests.iterator();
        while (iterator.hasNext()) {
            SendWxRequest req = iterator.next();
            long firstTryTime = req.getFirstTryTime();
            if (System.currentTimeMillis() - firstTryTime > maxFailTime * 3600 * 1000) {
                DebugLog.logDebug(context, "found out of date wx req:" + req);
                iterator.remove();
                modified = true;
            }
        }
        if (modified) {
            SettingsStore.getInstance(context).setValue(context, "DB_WX_TODO_REQLIST", JsonConverters.sendWxRequestsToJson(sendWxRequests));
        }
    }

    /**
     * Runs regardless of discard-retry. It drops requests whose message arrived more than 36 hours
     * ago, which is 129,600,000 ms.
     */
    private static void removeTooOldRequests(Context context) {
        String wxRequestsJson = SettingsStore.getInstance(context).getValue(context, "DB_WX_TODO_REQLIST");
        List<SendWxRequest> sendWxRequests = new ArrayList<>();
        if (TextUtils.isNotEmpty(wxRequestsJson)) {
            sendWxRequests = JsonConverters.sendWxRequestsFromJson(wxRequestsJson);
        }
        boolean modified = false;

        Iterator<SendWxRequest> iterator = sendWxRequests.iterator();
        while (iterator.hasNext()) {
            SendWxRequest req = iterator.next();
            long smsRecvTime = req.getSmsRecvTime();
            if (System.currentTimeMillis() - smsRecvTime > 36 * 3600 * 1000) {
                DebugLog.logDebug(context, "found too old wx req:" + req);
                iterator.remove();
                modified = true;
            }
        }
        if (modified) {
            SettingsStore.getInstance(context).setValue(context, "DB_WX_TODO_REQLIST", JsonConverters.sendWxRequestsToJson(sendWxRequests));
        }
    }

    /**
     * The three pruning steps each rewrite the stored list, so the list is read again after them.
     * Each send still checks connectivity itself and returns early while offline.
     */
    public static void retryPendingRequests(Context context) {
        if (!ConnectivityUtils.isOnline(context)) {
            DebugLog.logDebugToFile(context, "net offline,retry aborted.");
        }
        removeOutdatedRequests(context);
        removeTooOldRequests(context);
        removeForwardedRequests(context);
        String wxRequestsJson = SettingsStore.getInstance(context).getValue(context, "DB_WX_TODO_REQLIST");

        if (TextUtils.isNotEmpty(wxRequestsJson)) {
            List<SendWxRequest> requests = JsonConverters.sendWxRequestsFromJson(wxRequestsJson);
            if (ListUtils.isNotEmpty(requests)) {
                for (SendWxRequest request : requests) {
                    sendWxRequest(context, request);
                }
            }
        }
    }

    public static void setDiscardRetry(Context context, boolean b) {
        SettingsStore.getInstance(context).setValue(context, "DB_WX_DISCARD_RETRY", String.valueOf(b));
    }

    public static void setCheckTimeout(Context context, boolean b) {
        SettingsStore.getInstance(context).setValue(context, "DB_WX_CHECKTIMEOUT", String.valueOf(b));
    }

    public static void setDiscardRetryLimit(Context context, int i) {
        SettingsStore.getInstance(context).setValue(context, "DB_WX_DISCARD_RETRY_LIMIT", String.valueOf(i));
    }

    public static void setWxSwitch(Context context, boolean wxOn) {
        SettingsStore.getInstance(context).setValue(context, "DB_WX_SWITCH", String.valueOf(wxOn));
    }

    /**
     * Skips requests already sent. A request already in the list, matched by equals, keeps its
     * original first-try time. That keeps the age used by removeOutdatedRequests from restarting
     * on every retry.
     */
    private static void saveTodoRequest(Context context, SendWxRequest request) {
        if (isAlreadySent(context, request)) {
            return;
        }
        String wxRequestsJson = SettingsStore.getInstance(context).getValue(context, "DB_WX_TODO_REQLIST");
        List<SendWxRequest> sendWxRequests = new ArrayList<>();
        if (TextUtils.isNotEmpty(wxRequestsJson)) {
            sendWxRequests = JsonConverters.sendWxRequestsFromJson(wxRequestsJson);
        }
        if (!sendWxRequests.contains(request)) {
            request.setFirstTryTime(System.currentTimeMillis());
            sendWxRequests.add(request);
        }
        SettingsStore.getInstance(context).setValue(context, "DB_WX_TODO_REQLIST", JsonConverters.sendWxRequestsToJson(sendWxRequests));
        DebugLog.logInfo("wx toto task saved." + request.getBody());
    }

    /**
     * Sends one request per wx number in the JSON array. When fwdOldOnTimeout is true, the request
     * is sent once and is not queued for retry.
     */
    public static void forwardSms(Context context, MessageIn messageIn, String toWxNumbersJson, boolean fwdOldOnTimeout, Rule rule) {
        if (messageIn == null) {
            return;
        }
        if (TextUtils.isEmpty(toWxNumbersJson)) {
            return;
        }
        if (!isWxOn(context)) {
            return;
        }
        if (!isWxValid(context)) {
            DebugLog.logDebug(context, "wx not valid");
            return;
        }
        List<String> wxNumbers = JsonConverters.stringListFromJson(toWxNumbersJson);
        if (ListUtils.isEmpty(wxNumbers)) {
            return;
        }
        for (String wxNumber : wxNumbers) {
            SendWxRequest sendWxRequest = buildRequest(context, messageIn, wxNumber, rule);

            if (!fwdOldOnTimeout) {
                saveTodoRequest(context, sendWxRequest);
            }

            sendWxRequest(context, sendWxRequest);
        }
    }

    public static void forwardRequest(Context context, MsgFwdRequest msgFwdRequest) {
        if (msgFwdRequest == null) {
            return;
        }
        // getTarget() must not be null here.
        String toWxNumbersJson = msgFwdRequest.getTarget().getFwdToWxTargets();
        if (TextUtils.isEmpty(toWxNumbersJson)) {
            return;
        }
        if (!isWxOn(context)) {
            return;
        }
        if (!isWxValid(context)) {
            DebugLog.logDebug(context, "wx not valid");
            return;
        }
        List<String> wxNumbers = JsonConverters.stringListFromJson(toWxNumbersJson);
        if (ListUtils.isEmpty(wxNumbers)) {
            return;
        }
        for (String wxNumber : wxNumbers) {
            SendWxRequest sendWxRequest = buildRequestFromMsg(context, msgFwdRequest, wxNumber);

            // Queued before sending, so a send that fails or happens offline is retried by
            // retryPendingRequests.
            saveTodoRequest(context, sendWxRequest);
            sendWxRequest(context, sendWxRequest);
        }
    }

    private static void markFwdOld(Context context, SendWxRequest request) {
        SettingsStore.getInstance(context).putMapValue(context, "DB_WX_FWDOLD_MAP", request.getKey(), "true");
    }

    private static void startTimeoutCheck(Context context, SendWxRequest wxFwdTask) {
        Intent networkCheck = new Intent(context, CheckFwdmsgByNetworkService.class);
        networkCheck.putExtra("msgKey", wxFwdTask.getSmsKey());
        networkCheck.putExtra("toAddress", wxFwdTask.getWxNumber());
        networkCheck.putExtra("wxRequestJson", gson.toJson(wxFwdTask));
        networkCheck.putExtra("type", "wx");
        context.startService(networkCheck);
    }

    /**
     * After 60,000 ms on its own thread, falls back to the old forwarding path if the request is
     * still unsent. An interrupt ends the wait early, and the check then runs at once.
     */
    public static void scheduleTimeoutCheck(final Context context, final SendWxRequest wxFwdTask) {
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000 * 60);
                } catch (InterruptedException e) {

                }
                DebugLog.logDebug(context, "wx fwdmsg timeout checker called " + wxFwdTask.getSmsKey());

                forwardByOldIfTimeout(context, wxFwdTask);

            }
        }).start();
    }


    /**
     * The key is the digest of smsKey + wxNumber, the same key isNumberSent builds. It is stored
     * both in memory and in persisted status.
     */
    public static void markSent(Context context, SendWxRequest request) {
        try {
            String key = Digest.getInstance().digest(request.getSmsKey() + request.getWxNumber());

            sentFlags.put(key.hashCode(), true);

            StatusUtils.saveStatusFlag(context, StatusType.WX, key, true);
        } catch (Exception ex) {
            DebugLog.logError("", ex);
        }
    }

    /**
     * Removes the first entry equal to the request. Any error is ignored, so the request may stay
     * queued.
     */
    public static void removeTodoRequest(Context context, SendWxRequest request) {
        try {
            String wxTaskJson = SettingsStore.getInstance(context).getValue(context, "DB_WX_TODO_REQLIST");
            List<SendWxRequest> sendWxRequests = new ArrayList<>();
            boolean modified = false;
            if (wxTaskJson != null) {
                sendWxRequests = JsonConverters.sendWxRequestsFromJson(wxTaskJson);
                if (sendWxRequests != null && sendWxRequests.size() > 0) {
                    modified = sendWxRequests.remove(request);
                }
            }
            if (modified) {
                String json = JsonConverters.sendWxRequestsToJson(sendWxRequests);
                SettingsStore.getInstance(context).setValue(context, "DB_WX_TODO_REQLIST", json);
            }
        } catch (Exception e) {
        }
    }

    private static void forwardByOldIfTimeout(Context context, SendWxRequest request) {
        if (request == null) {
            return;
        }
        if (!isAlreadySent(context, request)) {
            DebugLog.logInfo("found timeout fwdByWxRequest:" + request);
            forwardByOld(context, request);
            DebugLog.logDebug(context, "fwd wx by old ok:" + request + ",and local state clear");
        } else {
            DebugLog.logDebug(context, "fwdwxReqeust " + request.getSmsKey() + " is not timeout yet.");
        }
    }

    /**
     * Uses the same digest key as markSent for each wx number of the rules that match the message.
     */
    public static void clearWxStatus(Context context, MessageIn msg) {
        try {
            List<String> wxList;

            wxList = getRuleWxNumbers(context, msg);
            if (wxList != null) {
                for (String wx : wxList) {
                    String key = Digest.getInstance().digest(msg.getKey() + wx);
                    StatusUtils.saveStatus(context, StatusType.WX, key);
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Two guards prevent a second fallback send: the per-request flag in "DB_WX_FWDOLD_MAP" and
     * SmsForwarder's check on the rebuilt message. The flag is set only after forwardNewSms
     * returns.
     */
    private static void forwardByOld(Context context, SendWxRequest wxFwdTask) {
        if (isAlreadyForwardedByOld(context, wxFwdTask)) {
            DebugLog.logDebug(context, "already fwd wx by old " + wxFwdTask.getKey());
            return;
        }
        MessageIn message = new MessageIn();
        message.setBody(wxFwdTask.getRealBody());
        message.setMessageId(wxFwdTask.getSmsKey());
        message.setRecvDate(wxFwdTask.getSmsRecvTime());
        message.setFromAddress(wxFwdTask.getSmsFrom());
        message.setKey(wxFwdTask.getSmsKey());
        if (SmsForwarder.isAlreadyForwarded(context, message, wxFwdTask.getWxNumber())) {
            DebugLog.logDebug(context, "wx old sms fwd abort, because already fwded.");
            return;
        }

        // Sends the formatted body, while the rebuilt message used for the check above carries the
        // raw body.
        SmsForwarder3.forwardNewSms(wxFwdTask.getSmsFrom(), wxFwdTask.getWxNumber(), wxFwdTask.getBody(), wxFwdTask.getSmsKey(), context, true, null);
        markFwdOld(context, wxFwdTask);
    }

    /**
     * Fills the given map in place, or a new one when it is null. "ruleName" is added only for a
     * non-null rule.
     */
    private static Map<String, String> buildOtherProps(Context context, Map<String, String> otherProps, Rule rule) {
        if (otherProps == null) {
            otherProps = new HashMap<>();
        }
        otherProps.put("userName", WebForwarder.getWebUserName(context));
        otherProps.put("extraCount", String.valueOf(getExtraCount(context)));
        otherProps.put("wxfw", "true");
        SmsAppHelper.putAppInfo(context, otherProps);
        if (rule != null) {
            otherProps.put("ruleName", rule.getDescription());
        }
        return otherProps;
    }

    private static SendWxRequest buildRequest(Context context, MessageIn messageIn, String wxNumber, Rule rule) {
        SendWxRequest request = new SendWxRequest();
        String recvDate = TimeUtil.formatDateTimeMillis(context, messageIn.getRecvDate());
        // The body is the forward content, then "---", then the formatted receive time.
        request.setBody(SmsForwarder.buildForwardContent(context, messageIn.getBody(), messageIn.getFromAddress(), rule) + separator + recvDate);
        request.setRealBody(messageIn.getBody());
        request.setSmsRecvTime(messageIn.getRecvDate());
        request.setSmsKey(messageIn.getKey());
        request.setDeviceId(App.getDeviceId(context));
        request.setSmsFrom(messageIn.getFromAddress());
        request.setSmsFromName(ContactUtils.getContactName(context, messageIn.getFromAddress()));
        request.setWxNumber(wxNumber);
        request.setOtherProps(buildOtherProps(context, request.getOtherProps(), rule));
        return request;
    }

    private static SendWxRequest buildRequestFromMsg(Context context, MsgFwdRequest msgFwdRequest, String wxNumber) {
        SendWxRequest request = new SendWxRequest();
        String recvDate = TimeUtil.formatDateTimeMillis(context, msgFwdRequest.getRecvTime());
        request.setBody(SmsForwarder.buildForwardContent(context, msgFwdRequest.getContent(), msgFwdRequest.getFrom(), null) + separator + recvDate);
        request.setRealBody(msgFwdRequest.getContent());
        request.setSmsKey(msgFwdRequest.getKey());
        request.setSmsRecvTime(msgFwdRequest.getRecvTime());
        request.setDeviceId(App.getDeviceId(context));
        request.setSmsFrom(msgFwdRequest.getFrom());
        request.setSmsFromName(ContactUtils.getContactName(context, msgFwdRequest.getFrom()));
        request.setWxNumber(wxNumber);
        request.setOtherProps(buildOtherProps(context, request.getOtherProps(), null));
        // Replaces the rule name with the request's type description, since no Rule is available
        // here.
        request.getOtherProps().put("ruleName", MsgFwdRequest.getTypeDesc(context, msgFwdRequest));
        return request;
    }

    /**
     * Returns -1 when unset and clamps negative values to 0. A non-numeric value makes parseInt
     * throw.
     */
    public static int getExtraRdays(Context context) {
        String s = SettingsStore.getInstance(context).getValue(context, "DB_WX_EXTRA_RDAYS");
        if (StringUtils.isNotEmpty(s)) {
            int i = Integer.parseInt(s);
            if (i < 0) {
                i = 0;
            }

            return i;
        }
        return -1;
    }


    public static List<String> getWxNumbersList(Context context) {
        String wxNumbersJson = SettingsStore.getInstance(context).getValue(context, "DB_WX_NUMBERS");
        List<String> result = null;
        if (TextUtils.isNotEmpty(wxNumbersJson)) {
            result = JsonConverters.stringListFromJson(wxNumbersJson);
        }
        return result;
    }


    private static List<String> getRuleWxNumbers(Context context, MessageIn msg) {
        List<String> wxList = new ArrayList<>();
        if (matcher == null) {
            matcher = new MessageRuleMatcher(context);
        }
        List<Rule> ruleList = matcher.getMatchedRules(msg);
        if (ruleList != null && ruleList.size() != 0) {
            for (Rule r : ruleList) {
                if (r.isFwdWx() && r.getFwdWxNumbersJson() != null) {
                    wxList.addAll(JsonConverters.stringListFromJson(r.getFwdWxNumbersJson()));
                }
            }
        }
        return wxList;
    }

    /**
     * Returns null when no wx numbers are configured. Otherwise it returns the numbers this
     * message was already sent to, shown as contact names where one exists. Past the license
     * limit, a valid license keeps the first limit numbers and an invalid one keeps only the
     * first.
     */
    public static List<String> getWxNumbers(Context context, MessageIn msg) {

        List<String> numbersAll = getWxNumbersList(context);
        if (ListUtils.isEmpty(numbersAll)) {
            return null;
        }

        List<String> numbers;
        if (numbersAll.size() > LicenseManager.getLicenseLimit(context)) {
            boolean validLicense = LicenseManager.isLicenseValid(context);
            if (validLicense) {
                numbers = new ArrayList<>(numbersAll.subList(0, LicenseManager.getLicenseLimit(context)));
            } else {
                numbers = new ArrayList<>(numbersAll.subList(0, 1));
            }
        } else {
            numbers = numbersAll;
        }

        List<String> result = new ArrayList<>();
        for (String number : numbers) {
            if (isNumberSent(context, msg.getKey(), number)) {
                String n = ContactUtils.getContactName(context, number);
                if (TextUtils.isNotEmpty(n)) {
                    result.add(n);
                } else {
                    result.add(number);
                }
            }
        }
        return result;
    }

    public static String getWxNumbersString(Context context, MessageIn msg) {
        List<String> numbers = getWxNumbers(context, msg);
        if (ListUtils.isEmpty(numbers)) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < numbers.size(); i++) {
            buffer.append(numbers.get(i));
            if (i < numbers.size() - 1) {
                buffer.append(",");
            }
        }

        return buffer.toString();
    }

    /**
     * Limit in hours, 24 when unset. A non-numeric value makes parseInt throw.
     */
    public static int getDiscardRetryLimit(Context context) {
        String s = SettingsStore.getInstance(context).getValue(context, "DB_WX_DISCARD_RETRY_LIMIT");
        if (StringUtils.isEmpty(s)) {
            return 24;
        }
        return Integer.parseInt(s);
    }

    /**
     * Base 1, or 3 for license type 4, plus the stored extra count. An unparsable extra is
     * ignored. Example: type 4 with "2" stored gives 5.
     */
    public static int getExtraCount(Context context) {
        int count = 1;

        ILicense l = LicenseManager.getLicense(context);
        if (l != null && l.getType() == 4) {
            count = 3;
        }
        String s = SettingsStore.getInstance(context).getValue(context, "DB_WX_EXTRA_COUNT");
        if (StringUtils.isNotEmpty(s)) {
            try {
                int i = Integer.parseInt(s);
                count += i;
            } catch (Exception ignore) {
            }
        }
        return count;
    }

    /**
     * 是否失败则放弃重试。
     */
    public static boolean isDiscardRetryOn(Context context) {
        String discardRetry = SettingsStore.getInstance(context).getValue(context, "DB_WX_DISCARD_RETRY");
        return discardRetry != null && discardRetry.equals("true");
    }

    /**
     * 是否开启失败重试
     */
    public static boolean isRetryEnabled(Context context) {
        return isTimeoutCheckOn(context);
    }

    /**
     * True when 0 to 14 days remain, and false when unset (-1). Example: 10 gives -5, so true; 15
     * gives 0, so false.
     */
    public static boolean isExtraDaysExpiring(Context context) {
        int d = getExtraRdays(context);
        if (d >= 0) {
            d = d - 15; // 提前15天开始提醒
            if (d < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断规则的微信号码转发数量限制。
     * wxJsonNew为新规则的微信号码数组，ruleMd5为新规则的MD5。
     * 将新规则的微信号码加上现有全部规则的微信号码，看去重后的数量是否超过限制。
     * 如果是修改现有号码，该号码通过ruleMd5在现有规则里去除。
     */
    public static boolean isWithinNumberLimit(Context context, String wxJsonNew, String ruleMd5) {
        List<String> wxNumberListNew = new ArrayList<>();
        if (TextUtils.isNotEmpty(wxJsonNew)) {
            wxNumberListNew = JsonConverters.stringListFromJson(wxJsonNew);
        }
        List<Rule> userRules = RuleManager.getUserRules(context);
        // Only enabled rules that forward to wx are counted, and a number shared by several rules
        // counts once. Example: new ["a","b"] plus an existing ["b","c"] needs 3.
        Set<String> requiredWxNumbers = new HashSet<>();
        requiredWxNumbers.addAll(wxNumberListNew);
        if (ListUtils.isNotEmpty(userRules)) {
            for (Rule rule : userRules) {
                if (!rule.isEnable()) {
                    continue;
                }
                if (!rule.isFwdWx()) {
                    continue;
                }
                if (TextUtils.isNotEmpty(ruleMd5)) {
                    if (ruleMd5.equals(rule.getRuleMD5())) {
                        continue;
                    }
                }
                List<String> list = JsonConverters.stringListFromJson(rule.getFwdWxNumbersJson());
                if (ListUtils.isNotEmpty(list)) {
                    requiredWxNumbers.addAll(list);
                }
            }
        }
        int requiredWxNumberSize = requiredWxNumbers.size();
        int licenseLimit = LicenseManager.getLicenseLimit(context);
        return (requiredWxNumberSize <= licenseLimit);
    }

    private static boolean isAlreadyForwardedByOld(Context context, SendWxRequest request) {

        String flag = SettingsStore.getInstance(context).getMapValue(context, "DB_WX_FWDOLD_MAP", request.getKey());
        return (flag != null && flag.equals("true"));
    }

    /**
     * Checks the in-memory flag first, then the persisted status. Any error is read as not sent.
     */
    private static boolean isAlreadySent(Context context, SendWxRequest wxFwdTask) {
        try {
            String key = wxFwdTask.getKey();

            if (sentFlags.get(key.hashCode()) != null) {
                if (sentFlags.get(key.hashCode())) {
                    return true;
                }
            }
            return StatusUtils.hasStatusFlag(context, StatusType.WX, key);
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isNumberSent(Context context, String smsKey, String wxNumber) {
        try {
            String key = Digest.getInstance().digest(smsKey + wxNumber);

            if (sentFlags.get(key.hashCode()) != null) {
                if (sentFlags.get(key.hashCode())) {
                    return true;
                }
            }
            return StatusUtils.hasStatusFlag(context, StatusType.WX, key);
        } catch (Exception ex) {
            return false;
        }
    }

    public static void enableWx(Context context) {
        SettingsStore.getInstance(context).setValue(context, "DB_WX_SWITCH", "true");
    }

    private static void sendWxRequest(Context context, SendWxRequest request) {
        if (isTimeoutCheckOn(context)) {
            if (!isAlreadyForwardedByOld(context, request)) {
                DebugLog.logDebug(context, "check timeout for wx request:" + request.getSmsKey());
                startTimeoutCheck(context, request);
            }
        }
        // While offline, returns without sending. A request saved by saveTodoRequest stays queued
        // for retryPendingRequests.
        if (!ConnectivityUtils.isOnline(context)) {
            DebugLog.logDebugToFile(context, "not online now,fwd wx mi" + request.getSmsKey() + " abort");
            return;
        }
        new PostWxTask(context, request).run();
    }

    public static boolean isWxValid(Context context) {
        return true;
    }

    public static boolean isWxOn(Context context) {
        return !"false".equals(SettingsStore.getInstance(context).getValue(context, "DB_WX_SWITCH"));
    }
}
