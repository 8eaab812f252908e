package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.CustomTemplateRule;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Forwards one message by one matched rule to every channel the rule names: SMS targets here,
 * and email, web, WeChat, net push (numbers and groups), Telegram and the DingTalk/Feishu
 * webhooks through their channel classes. The app-disabled check and the free quota (15 forwards a month without a
 * licence) apply to every forward.
 */
public final class RuleForwarder {
    private static final Gson gson = new Gson();
    private static final ScheduledExecutorService delayed = Executors.newSingleThreadScheduledExecutor();

    private RuleForwarder() {
    }

    private static boolean canForward(Context context) {
        if (App.isAppDisabled(context)) {
            DebugLog.logDebug(context, "app disabled, forward aborted");
            return false;
        }
        if (LicenseManager.shouldShowUpgradePrompt(context)) {
            DebugLog.logDebug(context, "free forward quota of the month used up, forward aborted");
            return false;
        }
        return true;
    }

    /**
     * @param oneShot        send once without keeping the network requests for retry (the inbox
     *                       sweeps, which repeat themselves)
     * @param checkForwarded skip SMS targets the message already went to (not for a manual
     *                       forward)
     */
    public static void forwardByRule(final Context context, final MessageIn mi, final Rule rule,
                                     final boolean oneShot, final boolean checkForwarded) {
        if (mi == null || rule == null || !rule.isEnable()) {
            return;
        }
        if (!canForward(context)) {
            return;
        }
        if (rule.isDisableWhenRoaming() && SmsAppHelper.isRoaming(context)) {
            DebugLog.logDebug(context, "roaming, rule " + rule.getDescription() + " not applied");
            return;
        }
        if (rule.isOnlyFwdUnRead() && !SmsForwarder.isManualFwd(mi)) {
            // Forward only what is still unread after the rule's limit (minutes) has passed.
            long due = mi.getRecvDate() + rule.getUnReadTimeLimit() * 60 * 1000L;
            long delay = Math.max(0, due - System.currentTimeMillis());
            delayed.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isStillUnread(context, mi) && canForward(context)) {
                            dispatch(context, mi, rule, oneShot, checkForwarded);
                        } else {
                            DebugLog.logDebug(context, "message " + mi.getKey() + " read in time, not forwarded");
                        }
                    } catch (Exception e) {
                        DebugLog.logError("delayed forward failed", e);
                    }
                }
            }, delay, TimeUnit.MILLISECONDS);
            return;
        }
        dispatch(context, mi, rule, oneShot, checkForwarded);
    }

    /**
     * Looks the message up in the inbox by sender and text; one that is not found there counts as
     * unread.
     */
    private static boolean isStillUnread(Context context, MessageIn mi) {
        MessageIn row = SmsUtils.findInboxSMSByAddressBody(context, mi.getFromAddress(), mi.getBody());
        return row == null || SmsForwarder.isUnreadInbox(context, row.getMessageId());
    }

    /**
     * The rule's template (when set) applied to the message, then the replace rules, length cut,
     * owner number, source and signature.
     */
    public static String buildContent(Context context, MessageIn mi, Rule rule) {
        String body = mi.getBody();
        if (rule.isCustomTemplate() && TextUtils.isNotEmpty(rule.getCustomTemplateContent())) {
            try {
                CustomTemplateRule template = gson.fromJson(rule.getCustomTemplateContent(), CustomTemplateRule.class);
                if (template != null && TextUtils.isNotEmpty(template.getTemplate())) {
                    body = SmsTemplateFormatter.applyTemplate(context, mi, template);
                }
            } catch (Exception e) {
                DebugLog.logError("bad custom template of rule " + rule.getDescription(), e);
            }
        }
        return SmsForwarder.buildForwardContent(context, body, mi.getFromAddress(), rule);
    }

    private static void dispatch(Context context, MessageIn mi, Rule rule, boolean oneShot, boolean checkForwarded) {
        boolean manual = SmsForwarder.isManualFwd(mi);
        if (rule.isToSms() && TextUtils.isNotEmpty(rule.getTo())) {
            String content = buildContent(context, mi, rule);
            for (String to : rule.getTo().trim().split("\\s+")) {
                if (TextUtils.isEmpty(to)) {
                    continue;
                }
                if (checkForwarded && !manual && SmsForwarder.isAlreadyForwarded(context, mi, to)) {
                    DebugLog.logDebug(context, "message " + mi.getKey() + " already forwarded to " + to);
                    continue;
                }
                if (!canForward(context)) {
                    break;
                }
                if (SmsForwarder3.forwardNewSms(mi.getFromAddress(), to, content, mi.getKey(), context, false, rule)) {
                    SmsForwarder.markForwardedKey(context, mi, to, rule);
                }
            }
        }

        if (TextUtils.isNotEmpty(rule.getToEmailAddresses())) {
            try {
                EmailForwarder.sendSmsByEmailWithRule(context, mi, rule.getToEmailAddresses().trim(), rule);
            } catch (Exception e) {
                DebugLog.logError("email forward failed", e);
            }
        }
        if (rule.isToWeb()) {
            try {
                WebForwarder.forwardSms(context, mi, rule);
            } catch (Exception e) {
                DebugLog.logError("web forward failed", e);
            }
        }
        if (rule.isFwdWx() && TextUtils.isNotEmpty(rule.getFwdWxNumbersJson())) {
            try {
                WxForwardManager.forwardSms(context, mi, rule.getFwdWxNumbersJson(), oneShot, rule);
            } catch (Exception e) {
                DebugLog.logError("wechat forward failed", e);
            }
        }
        if (rule.isFwdByNet() && TextUtils.isNotEmpty(rule.getFwdByNetNumberJson())) {
            try {
                List<String> numbers = FwdByNetPushUtils.parseNumbers(rule.getFwdByNetNumberJson());
                if (numbers != null) {
                    for (String number : numbers) {
                        FwdByNetPushUtils.sendNetPush(context, mi, number, oneShot, rule);
                    }
                }
            } catch (Exception e) {
                DebugLog.logError("net push forward failed", e);
            }
        }
        if (rule.isFwdByNetGroup() && TextUtils.isNotEmpty(rule.getFwdByNetGroupJson())) {
            try {
                List<String> groupIds = FwdByNetPushUtils.parseNumbers(rule.getFwdByNetGroupJson());
                if (groupIds != null) {
                    for (String groupId : groupIds) {
                        FwdByNetPushUtils.sendNetGroupPush(context, mi, groupId, oneShot, rule);
                    }
                }
            } catch (Exception e) {
                DebugLog.logError("net group push forward failed", e);
            }
        }
        if (rule.isFwdTelegram() && TextUtils.isNotEmpty(rule.getFwdTelegramTargetUsernames())) {
            try {
                TelebotForwarder.forwardToTelegram(context, mi, rule.getFwdTelegramTargetUsernames().trim(), rule);
            } catch (Exception e) {
                DebugLog.logError("telegram forward failed", e);
            }
        }
        if (rule.isFwdDingding() || rule.isFwdFeishu()) {
            try {
                WebhookForwarder.forwardSms(context, mi, rule);
            } catch (Exception e) {
                DebugLog.logError("webhook forward failed", e);
            }
        }

        if (rule.isReadAfterFwd()) {
            SmsForwarder.markSmsAsRead(context, mi.getMessageId());
        }
        if (rule.isDeleteOriginSMS() && mi.getMessageId() != null) {
            SmsForwarder.deleteSmsById(context, mi.getMessageId());
        }
    }
}
