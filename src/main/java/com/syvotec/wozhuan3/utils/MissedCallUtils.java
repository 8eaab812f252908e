/*
 * Reads and writes missed-call forwarding settings through SettingsStore and records forwarded
 * missed calls. The targets are kept as one JSON IncludeTargetsBean under
 * DB_MISSED_CALL_FWD_TARGETS. saveTargets merges new targets into the stored bean, and
 * saveTargetsBean writes it and stamps the setup time that isAfterSetupTime compares against. The
 * boolean switches are stored as strings and read as false when absent.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.domain.IncludeTargetsBean;
import com.syvotec.wozhuan3.domain.MissedCall;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.validation.StringUtils;

/**
 * 未接电话转发相关辅助方法。
 */
public class MissedCallUtils {
    private static Gson gson = new Gson();


    /**
     * 读取未接电话转发的目标配置。
     */
    public static IncludeTargetsBean getMissedCallTargets(Context context) {
        String jsonStr = SettingsStore.getInstance(context).getValue(context, "DB_MISSED_CALL_FWD_TARGETS");
        // An absent or empty setting gives null, which saveTargets replaces with a new bean.
        // Malformed JSON is not caught.
        IncludeTargetsBean bean = TextUtils.isNotEmpty(jsonStr) ? gson.fromJson(jsonStr, IncludeTargetsBean.class) : null;
        return bean;
    }

    /**
     * 判断是否在功能启用之后拨打的电话。
     */
    public static boolean isAfterSetupTime(Context context, long callTime) {
        String setupDateStr = SettingsStore.getInstance(context).getValue(context, "DB_MISSED_CALL_SETUPTIME");
        // With no recorded setup time, every call passes; otherwise only calls strictly later
        // pass, so setup 1000 and call 1000 returns false. A non-numeric stored value throws
        // NumberFormatException.
        return !TextUtils.isNotEmpty(setupDateStr) || callTime > Long.parseLong(setupDateStr);
    }

    /**
     * 判断是否为接听后挂断的电话做跟踪转发。
     */
    public static boolean isHangupForwardEnabled(Context context) {
        String missedCallHangup = SettingsStore.getInstance(context).getValue(context, "DB_MISSED_CALL_HANGUP");
        // Only a stored "true", in any case, enables it; an absent, empty or other value means
        // off.
        return (TextUtils.isNotEmpty(missedCallHangup) && Boolean.parseBoolean(missedCallHangup));
    }

    /**
     * 判断未接电话转发是否开启。
     */
    public static boolean isMissedCallFwdEnabled(Context context) {
        String missedCallSwitchStr = SettingsStore.getInstance(context).getValue(context, "MISSED_CALL_FWD_SWITCH");
        if (missedCallSwitchStr == null) {
            missedCallSwitchStr = "false";
        }
        boolean missedCallSwitch = Boolean.parseBoolean(missedCallSwitchStr);
        return missedCallSwitch;
    }

    /**
     * 判断是否仅针对联系人的未接电话做转发
     */
    public static boolean isOnlyContactEnabled(Context context) {
        String missedCallInContacts = SettingsStore.getInstance(context).getValue(context, "DB_MISSED_CALL_ONLY_IN_CONTACT");
        return (TextUtils.isNotEmpty(missedCallInContacts) && Boolean.parseBoolean(missedCallInContacts));
    }

    /**
     * 保存短信和邮箱目标到本地
     */
    public static void saveTargets(Context context, String fwdToSmsTargets, String fwdToEmailTargets) {
        IncludeTargetsBean targetsBean = getMissedCallTargets(context);

        // The existing config is updated in place, so targets saved earlier survive unless
        // replaced.
        targetsBean = targetsBean != null ? targetsBean : new IncludeTargetsBean();

        // A null or blank argument leaves that channel's flag and targets as they were; nothing
        // here turns a channel off.
        if (fwdToSmsTargets != null && StringUtils.isNotBlank(fwdToSmsTargets)) {
            targetsBean.setFwdToSMS(true);
            targetsBean.setFwdToSMSTargets(fwdToSmsTargets);
        }

        if (fwdToEmailTargets != null && StringUtils.isNotBlank(fwdToEmailTargets)) {
            targetsBean.setFwdToEmail(true);
            targetsBean.setFwdToEmailTargets(fwdToEmailTargets);
        }

        saveTargetsBean(context, targetsBean);
    }

    /**
     * Each save also moves the setup time to now, so calls made before the latest edit fail
     * isAfterSetupTime.
     */
    public static void saveTargetsBean(Context context, IncludeTargetsBean tb) {
        String json = gson.toJson(tb);
        SettingsStore.getInstance(context).setValue(context, "DB_MISSED_CALL_FWD_TARGETS", json);

        // 记录时间戳，功能只处理设置后产生的未接来电
        SettingsStore.getInstance(context).setValue(context, "DB_MISSED_CALL_SETUPTIME", String.valueOf(System.currentTimeMillis()));
    }


    /**
     * 是否只是有监控未接电话的，接听后自动挂断的情况也做转发
     */
    public static void setHangupEnabled(Context context, boolean isChecked) {
        SettingsStore.getInstance(context).setValue(context, "DB_MISSED_CALL_HANGUP", String.valueOf(isChecked));
    }

    public static void recordMissedCallFwd(Context context, MissedCall missedCall, String fromAutoRuleName) {
        // The record id is the number followed by the call time; for example, number 123 and time
        // 456 give key 123456. Storing it marks that call as forwarded.
        String rid = missedCall.getFromNumber()+missedCall.getCallTime();
        SettingsStore.getInstance(context).putMapValue(context, "MISSED_CALL_FWD_STATE_MAP", rid, "true");
        // Uses recordLogOnly, so only the day, month and year totals change and no per-channel
        // counter is touched.
        FwdStatUtils.recordLogOnly(context, FwdLog.getLog(context, missedCall, fromAutoRuleName));
    }
}
