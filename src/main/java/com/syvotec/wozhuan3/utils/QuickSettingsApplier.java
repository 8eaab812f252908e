package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.domain.TimeRange;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.AppLog;
import com.syvotec.wozhuan3.domain.FwdNotifSettings;
import com.syvotec.wozhuan3.domain.IncludeTargetsBean;
import com.syvotec.wozhuan3.domain.QuickSettings;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickSettingsApplier {

    /**
     * Applies every quick-setup switch in turn and always returns true. A failure while adding the
     * SMS rule is logged inside addIncomingSmsRule and does not reach the caller.
     */
    public static boolean applySettings(Context context, QuickSettings quickSettings) {
        if (quickSettings.getLocalPhone() != null) {
            SettingsStore.getInstance(context).setValue(context, "user.mobile", quickSettings.getLocalPhone());
        }
        // The forwarding switches below need at least one target. The null checks here let an
        // empty string through, but the target setters further down use isNotEmpty, so an empty
        // value sets no target.
        if (quickSettings.getMasterPhone() != null || quickSettings.getEmailNewTo() != null) {
            if (quickSettings.isFwdOn()) {
                // The global switch is turned on even when addIncomingSmsRule returns early
                // because incoming SMS forwarding is off.
                SettingsStore.getInstance(context).setValue(context, "autoswitch", String.valueOf(true));
                // 添加转发规则
                addIncomingSmsRule(context, quickSettings);
            }

            if (quickSettings.isLowBatteryFwdOn()) { // 低电量等转发
                SettingsStore.getInstance(context).setValue(context, "LOW_BATTERY_FWD_SWITCH", String.valueOf(true)); // 开启低电转发
                // SettingsStore holds strings, so the numeric defaults are written as text.
                SettingsStore.getInstance(context).setValue(context, "DB_LOW_BATTERY_RATE", "15");
                if (quickSettings.getLocalPhone() != null) {
                    SettingsStore.getInstance(context).setValue(context, "DB_LOW_BATTERY_NAME", quickSettings.getLocalPhone());
                }
                SettingsStore.getInstance(context).setValue(context, "DB_LOW_BATTERY_INTERVAL", "10");
                // Both targets are passed as they are, so either one may be null.
                LowBatteryFwd.saveLowBatteryTargets(context, quickSettings.getMasterPhone(), quickSettings.getEmailNewTo());
            }
            if (quickSettings.isNotifFwdOn()) { // 应用通知类型转发
                FwdNotifSettings fwdNotifSettings = new FwdNotifSettings();
                fwdNotifSettings.setSwitchOn(true);
                fwdNotifSettings.setFwdAll(true);
                IncludeTargetsBean targetsBean = new IncludeTargetsBean();
                if (TextUtils.isNotEmpty(quickSettings.getMasterPhone())) {
                    targetsBean.setFwdToSMS(true);
                    targetsBean.setFwdToSMSTargets(quickSettings.getMasterPhone());
                }
                if (TextUtils.isNotEmpty(quickSettings.getEmailNewTo())) {
                    targetsBean.setFwdToEmail(true);
                    targetsBean.setFwdToEmailTargets(quickSettings.getEmailNewTo());
                }
                fwdNotifSettings.setTargets(targetsBean);
                // Forwards every app notification to whichever targets passed the isNotEmpty
                // checks. With only one target, the other channel stays off.
                FwdNotifSettingsStore.saveSettings(context, fwdNotifSettings);
            }
            if (quickSettings.isMissedCallFwdOn()) { // 未接来电
                SettingsStore.getInstance(context).setValue(context, "MISSED_CALL_FWD_SWITCH", String.valueOf(true)); // 开启未接来电转发
                MissedCallUtils.saveTargets(context, quickSettings.getMasterPhone(), quickSettings.getEmailNewTo());
            }
        }
        if (quickSettings.isPopupNewOn()) {
            SettingsStore.getInstance(context).setValue(context, "db_popup_switch", String.valueOf(true));
        }
        if (TextUtils.isNotEmpty(quickSettings.getEmailNewTo())) {
            // The Wi-Fi email flag and the address are written only when an email target exists.
            SettingsStore.getInstance(context).setValue(context, "FWD_BY_EMAIL_WIFI", String.valueOf(quickSettings.isWifiSendEmailOn()));
            SettingsStore.getInstance(context).setValue(context, "EMAIL_TO", quickSettings.getEmailNewTo());
        }

        quickSettings.isFwdByNetOn();
        if (quickSettings.isFwdNotLossOn()) {
            // Retry settings are saved before schedule() so the scheduled job reads the new
            // values.
            RetryScheduler.saveSettings(context, true, "60", "30");
            RetryScheduler.scheduleAlarm(context);
        }

        return true;
    }

    /**
     * Builds one type-3 rule from the quick settings and adds it to "user.rules". The rule gets
     * SMS and email targets only where they are present, and the email only if it is a valid
     * address.
     */
    private static void addIncomingSmsRule(Context context, QuickSettings quickSettings) {
        if (!quickSettings.isIncomingSMSFwdOn()) {
            return;
        }
        Rule rule3 = new Rule();
        // The description ends with the current time, so applying quick setup again adds a second
        // rule with a distinct description rather than replacing the first.
        rule3.setDescription(Rule.getRuleTypeString(context, 3) + TimeUtil.formatDateTimeMillis(context, System.currentTimeMillis()));
        rule3.setEnable(true);
        rule3.setFromNumberLike(true); // 模糊匹配
        rule3.setType(3);
        rule3.setCreateTime(System.currentTimeMillis());
        rule3.setUpdateTime(System.currentTimeMillis());
        if (TextUtils.isNotEmpty(quickSettings.getMasterPhone())) {
            rule3.setToSms(true);
            rule3.setTo(quickSettings.getMasterPhone());
        } else {
            rule3.setToSms(false);
        }
        if (TextUtils.isNotEmpty(quickSettings.getEmailNewTo()) && EmailForwarder.isValidEmailAddress(quickSettings.getEmailNewTo())) {
            // The address is trimmed only after validation passes, so the stored value has no
            // surrounding spaces.
            rule3.setToEmailAddresses(quickSettings.getEmailNewTo().trim());
        }

        rule3.setDeleteOriginSMS(quickSettings.isDeleteAfterFwdOn());
        rule3.setReadAfterFwd(quickSettings.isReadAfterFwdOn());
        if (quickSettings.getLocalPhone() != null) {
            // The local number goes into the rule's exclude list.
            rule3.setExcludeNumbers(quickSettings.getLocalPhone());
        }
        if (quickSettings.isOnlyWorkdayFwdOn()) {
            // A single range covering weekdays 1 to 5, from 06:00 to 19:00.
            List<TimeRange> timeRangeList = new ArrayList<>();
            TimeRange range = new TimeRange();
            List<Integer> weekdays = new ArrayList<>();
            weekdays.add(1);
            weekdays.add(2);
            weekdays.add(3);
            weekdays.add(4);
            weekdays.add(5);
            range.setWeekDays(weekdays);
            range.setTimeFromMin(0);
            range.setTimeFromHour(6);
            range.setTimeToHour(19);
            range.setTimeToMin(0);
            range.setWeekDays(weekdays);

            timeRangeList.add(range);

            rule3.setTimeRangeJsonString(JsonConverters.timeRangesToJson(timeRangeList));
        }
        if (quickSettings.isOnlyFwdContacts()) {
            rule3.setOnlyFwdContacts(true);
        }
        try {
            RuleManager.addRule(context, rule3, "user.rules");
            Map<String, String> commandProperties = new HashMap<>();
            commandProperties.put("rule", rule3.toString());
            AppLog.logEvent("ADD_MANUAL_RULE", commandProperties);
            // Toast.makeText needs a thread with a Looper. The toast is shown only after addRule
            // succeeds.
            Toast.makeText(context, R.string.addRuleOK, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller still sees success.
            DebugLog.logError("", e);
        }
    }
}
