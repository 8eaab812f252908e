/*
 * Forwards a low-battery alert at most once per battery level per day. onLowBattery is the entry
 * point: it reads the on/off switch, skips levels already handled today and anything inside the
 * LowBatteryFwd notify interval, then builds the text and broadcasts a type-2 MsgFwdRequest as
 * JSON. The state lives in SettingsStore: a per-day map keyed by date plus level, and the last
 * notify time.
 */
package com.syvotec.wozhuan3;

import android.content.Context;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.syvotec.wozhuan3.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.LowBatteryFwd;
import com.syvotec.wozhuan3.utils.TimeUtil;

public class LowBatteryNotifier {
    private static LowBatteryNotifier instance;
    private static Gson gson = new Gson();

    /**
     * The name in the alert falls back from the stored DB_LOW_BATTERY_NAME to the user's mobile,
     * and then to a fixed string. Only a null stored name triggers the fallback, so an empty
     * stored name is used as is.
     */
    private String buildLowBatteryMessage(Context context, double batteryLevel) {
        String content_leadin = context.getString(R.string.app_real_name) + ":";
        String lowbattery_name = SettingsStore.getInstance(context).getValue(context, "DB_LOW_BATTERY_NAME");
        if(lowbattery_name == null) {
            lowbattery_name = App.getUserMobile(context);
            if(StringUtils.isBlank(lowbattery_name)) {
                lowbattery_name = context.getString(R.string.LOW_BATTERY_UNKNOWN_NAME);
            }
        }
        String low_battery_sms_template = content_leadin + context.getString(R.string.low_battery_sms_template);
        // batteryLevel is a fraction. Rounding it to 4 places and multiplying by 100 gives a
        // percentage with two decimals; for example, 0.156789 becomes 0.1568, which becomes 15.68.
        String content = String.format(low_battery_sms_template, lowbattery_name, round(batteryLevel,4)*100);
        return content;
    }

    public static LowBatteryNotifier getInstance() {
        if(instance == null) {
            instance = new LowBatteryNotifier();
        }
        return instance;
    }

    /**
     * The map key is today's date string joined to the level's default double text. The same level
     * therefore counts as handled only once per day, and a different level on the same day is
     * treated as new.
     */
    private boolean isAlreadyProcessed(Context context, double batteryLevel) {
        String today = TimeUtil.todayDate();
        String changeFlag = SettingsStore.getInstance(context).getMapValue(context,
                "LOW_BATTERY_FWD_STATESMAP", today+batteryLevel
        );
        return changeFlag != null && changeFlag.equals("true");
    }

    private void sendLowBatteryFwd(Context context, String content) {
        try {
            if(StringUtils.isBlank(content)) {
                DebugLog.logDebug(context, "empty lowbattery content,fwd abort.");
                return;
            }

            // 注意业务类型2！ 低电量告警类型
            final MsgFwdRequest req = new MsgFwdRequest();
            long now = System.currentTimeMillis();
            req.setRecvTime(now);
            req.setContent(content);
            req.setTarget(LowBatteryFwd.getLowBatteryTargets(context));
            String from = App.getUserMobile(context);
            req.setFrom(from);
            req.setType(2);

            // The request is not sent from here; it is serialised and handed over by broadcast.
            // Any failure while building it is only logged.
            BroadcastSender.sendBroadcastWithExtra(
                    context,
                    "com.syvotec.wozhuan3.SO_CHANGED_NOTIF",
                    gson.toJson(req)
            );
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
    }

    /**
     * Records both the per-day flag that isAlreadyProcessed reads and the current time under
     * DB_LOW_BATTERY_NOTIFYTIME.
     */
    private void markProcessed(Context context, double batteryLevel) {
        String today = TimeUtil.todayDate();
        SettingsStore.getInstance(context).putMapValue(context,
                "LOW_BATTERY_FWD_STATESMAP", today + batteryLevel, "true"
        );
        SettingsStore.getInstance(context).setValue(
                context,
                "DB_LOW_BATTERY_NOTIFYTIME",
                String.valueOf(System.currentTimeMillis())
        );
    }

    /**
     * Scales by 10^places, rounds half up to a long, then scales back; places must be
     * non-negative. For example, round(0.123456, 2) gives 12.3456, then 12, then 0.12.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public void onLowBattery(Context context, double batteryLevel) {
        String value = SettingsStore.getInstance(context)
                .getValue(context, "LOW_BATTERY_FWD_SWITCH");
        // An unset switch counts as off.
        if(value == null) {
            value = "false";
        }
        Boolean alert = Boolean.parseBoolean(value);
        if(alert) {
            if (isAlreadyProcessed(context, batteryLevel)) {
                DebugLog.logDebug(context, "lowbattery already processed:" + batteryLevel + ","
                        + "this process aborted."
                );
                return;
            }
            if (!LowBatteryFwd.canNotifyLowBattery(context)) {
                DebugLog.logDebug(context, "lowbattery interval inside:" + batteryLevel + ","
                        + "this process aborted."
                );
                return;
            }
            String content = buildLowBatteryMessage(context, batteryLevel);
            sendLowBatteryFwd(context, content);
        }
        // This mark is reached both after a send and when the switch is off. A level seen while
        // alerts are disabled is therefore still marked handled for today, and it will not alert
        // if the switch is turned on later that day. The two early returns above skip this mark.
        markProcessed(context, batteryLevel);
    }
}
