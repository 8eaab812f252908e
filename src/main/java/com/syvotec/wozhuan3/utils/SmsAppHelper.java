/*
 * Static helpers for an SMS-forwarding app. Most of them store small flags, counters and
 * per-message values as strings through the SettingsStore singleton, and they read flags back so
 * that a missing key counts as false. Others read the channel, icon and name from the manifest
 * meta-data, and several channel predicates build on getAppChannel; getRequiredPermissions and
 * getAppType branch on those predicates. The rest check the device, locale, network and SIM
 * subscriptions, or launch system dialogs, settings screens, the store and web pages. Background
 * jobs move to the RxJava io scheduler, and their errors are only logged. The subscription lookup
 * caches its results until refresh clears them.
 */
package com.syvotec.wozhuan3.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.NotificationManagerCompat;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.lanrensms.app.R;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.PermissionChecker;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.LanrenNotificationListenerService;
import com.syvotec.wozhuan3.validation.CryptoUtil;
import com.syvotec.wozhuan3.validation.ListUtils;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.domain.FwdNotifSettings;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.ForwardLogDao;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Cannot be instantiated because its constructor is private; the only mutable static state is the
 * subscription cache and the Random used by randomEnum.
 */
public final class SmsAppHelper {
    /**
     * Both arrays hold the same six permissions in a different order; getRequiredPermissions picks
     * between them by channel.
     */
    private static final String[] basePermissions = {
            Manifest.permission.READ_SMS,
            Manifest.permission.INTERNET,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CONTACTS
    };

    private static final String[] keyPermissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CONTACTS};

    /**
     * Maps a key of the form carrier name + "_" + subscription id to its SubscriptionInfo;
     * findSubscriptionInfo fills it and refresh empties it.
     */
    private static Map<String, SubscriptionInfo> subscriptionCache = new HashMap<String, SubscriptionInfo>();

    private static Random random = new Random();

    private SmsAppHelper() {
    }

    /**
     * Returns the key list when the manifest channel is proEnUltimate and the base list otherwise;
     * hasKeyPermissions checks whichever list comes back.
     */
    public static String[] getRequiredPermissions(Context context) {
        String[] perms = !isProEnUltimate(context) ? basePermissions : keyPermissions;
        return perms;
    }

    public static void hideRateDialog(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        // Stored as the exact text "true", which is the only value isRateHidden accepts.
        settings.setValue(context, "rate_hidden", "true");
    }

    public static boolean isRateHidden(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        String rs = settings.getValue(context, "rate_hidden");
        return (rs != null && rs.equals("true"));
    }

    /**
     * Keeps one counter per calendar day under the map DB_KEY_VEMAIL_COUNT, keyed by
     * TimeUtil.todayDate(), so each new date starts again at 1. For example, no entry stores "1"
     * and a stored "3" becomes "4".
     */
    public static void incrementVemailCount(Context context) {
        String todayDate = TimeUtil.todayDate();
        String vemailCountStr = SettingsStore.getInstance(context).getMapValue(context, "DB_KEY_VEMAIL_COUNT", todayDate);
        int vemailCount = 1;
        if (!TextUtils.isEmpty(vemailCountStr)) {
            // Starts from 0, so an unparsable stored value is overwritten with "0" and counting
            // restarts for that day.
            vemailCount = 0;
            try {
                vemailCount = Integer.parseInt(vemailCountStr) + 1;
            } catch (Exception exp) {
            }
        }
        SettingsStore.getInstance(context).putMapValue(context, "DB_KEY_VEMAIL_COUNT", todayDate, String.valueOf(vemailCount));
    }

    /**
     * Reads the same per-day counter that incrementVemailCount writes; no entry for today means
     * nothing has been sent yet.
     */
    public static boolean canSendVemail(Context context) {
        String todayDate = TimeUtil.todayDate();
        String vemailCountStr = SettingsStore.getInstance(context).getMapValue(context, "DB_KEY_VEMAIL_COUNT", todayDate);
        if (TextUtils.isEmpty(vemailCountStr)) {
            return true;
        }
        try {
            int vemailCount = Integer.parseInt(vemailCountStr);
            // A limit of < 5 allows five sends per day: counts 0 to 4 pass, and after the fifth
            // increment today's count is 5 and sending stops until the date changes. An unparsable
            // count blocks sending.
            return vemailCount < 5;
        } catch (Exception exp) {
            return false;
        }
    }

    public static void saveSimSlotId(Context context, MessageIn mi) {
        SettingsStore settings = SettingsStore.getInstance(context);
        // Slot index -1 means unknown and is not stored, which leaves getSimSlotId returning -1
        // for the message.
        if (mi.getSimcardSlotIndex() != -1) {
            // Entries are grouped in one map per receive date, "DB_MI_SLOTID_" plus the date, and
            // keyed by the message key; getSimSlotId must build the same two keys to find them.
            settings.putMapValue(context, "DB_MI_SLOTID_" + TimeUtil.formatDateOnly(mi.getRecvDate()), mi.getKey(), String.valueOf(mi.getSimcardSlotIndex()));
        }
    }

    /**
     * Deletes forward-log entries older than the retaindays setting. An unset or blank setting
     * does nothing, and a non-numeric one is logged and skipped.
     */
    public static void applyRetainDays(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        String retainDaysStr = settings.getValue(context, "retaindays");
        if (retainDaysStr != null && retainDaysStr.trim().length() > 0) {
            try {
                int retainDays = Integer.parseInt(retainDaysStr);
                ForwardLogDao.getInstance(context).deleteOlderThanDays(context, retainDays);
            } catch (Exception e) {
                DebugLog.logError("", e);
            }
        }
    }

    /**
     * Returns the slot saved by saveSimSlotId, or -1 when no entry exists for this message on its
     * receive date or the stored text does not parse.
     */
    public static int getSimSlotId(Context context, MessageIn mi) {
        try {
            SettingsStore settings = SettingsStore.getInstance(context);
            String result = settings.getMapValue(context, "DB_MI_SLOTID_" + TimeUtil.formatDateOnly(mi.getRecvDate()), mi.getKey());
            if (TextUtils.isNotEmpty(result)) {
                return Integer.parseInt(result);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public static boolean isPrivacyAgreed(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        String rs = settings.getValue(context, "DB_PRIVACY_AGREED");
        // Unlike isRateHidden, parseBoolean accepts "true" in any letter case.
        return (rs != null && Boolean.parseBoolean(rs));
    }

    public static void markPrivacyAgreed(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        settings.setValue(context, "DB_PRIVACY_AGREED", "true");
    }

    public static boolean isSaveMoneySwitchOn(Context context) {
        String result = SettingsStore.getInstance(context).getValue(context, "DB_SAVEMONEY_SWITCH");
        // Substitutes "false" for a missing value, so an unset switch reads as off.
        return Boolean.parseBoolean(result == null ? "false" : result);
    }

    public static boolean isApplySimcardNotified(Context context) {
        String rs = SettingsStore.getInstance(context).getValue(context, "DB_APPLY_SIMCARD_NOTIFIED");
        return (rs != null && Boolean.parseBoolean(rs));
    }

    public static void markApplySimcardNotified(Context context) {
        SettingsStore.getInstance(context).setValue(context, "DB_APPLY_SIMCARD_NOTIFIED", "true");
    }

    public static void markSysDefaultNotified(Context context) {
        SettingsStore.getInstance(context).setValue(context, "DB_SYS_DEFAULT_NOTIFIED", "true");
    }

    /**
     * Reads the key "fwdtargethint" plus the target code, which is the key confirmFwdTarget writes
     * once the user answers its dialog.
     */
    public static boolean isFwdTargetHinted(Context context, String fwdTarget) {
        String rs = SettingsStore.getInstance(context).getValue(context, "fwdtargethint" + fwdTarget);
        return (rs != null && Boolean.parseBoolean(rs));
    }

    /**
     * Falls back to the current_version manifest meta-data when the package lookup fails, and that
     * fallback is null if the entry is also unreadable.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logError("", e);
            return getMetaDataValue(context, "current_version");
        }
    }

    /**
     * Callers must pass a non-null map to receive the three entries: a null argument is replaced
     * by a local map that the caller never sees.
     */
    public static void putAppInfo(Context context, Map<String, String> requestMap) {
        if (requestMap == null) {
            requestMap = new HashMap<String, String>();
        }
        requestMap.put("appChannel", SmsAppHelper.getAppChannel(context));
        requestMap.put("appVersion", SmsAppHelper.getAppVersion(context));
        requestMap.put("localDate", TimeUtil.todayDate());
    }

    /**
     * Returns the modification time of the installed APK found at sourceDir, or -1 when the
     * package lookup fails. File.lastModified itself gives 0 for a file it cannot read.
     */
    public static long getApkLastModified(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            String appFile = packageManager.getApplicationInfo(context.getApplicationContext().getPackageName(), 0).sourceDir;
            File apkFile = new File(appFile);
            return apkFile.lastModified();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static void setVemailLastTime(Context context) {
        SettingsStore.getInstance(context).setValue(context, "DB_KEY_VEMAIL_LASTTIME", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Pairs with setVemailLastTime as a one-minute guard: true while fewer than 60000 ms have
     * passed since the stored time. For example, stored 1000000 and now 1050000 gives 50000, so
     * the result is true.
     */
    public static boolean isVemailRecentlySent(Context context) {
        String lastTime = SettingsStore.getInstance(context).getValue(context, "DB_KEY_VEMAIL_LASTTIME");
        if (StringUtils.isNotBlank(lastTime)) {
            long lastTimeLong = Long.parseLong(lastTime);
            // 1 * 60 * 1000 is one minute expressed in milliseconds.
            if (System.currentTimeMillis() - lastTimeLong < 1 * 60 * 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the key is absent or when any lookup step throws, including a missing
     * meta-data bundle, because every Exception is caught.
     */
    private static String getMetaDataValue(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object val = appInfo.metaData.get(key);
            if (val != null) {
                // toString turns any stored type into text, so an integer 42 comes back as "42".
                return val.toString();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Asks the user to switch only on KitKat or later, where a default-SMS role exists, and only
     * when another package currently holds that role.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void requestDefaultSms(Activity activity) {
        int version = getSdkVersion(activity);
        if (version >= Build.VERSION_CODES.KITKAT) {
            String currentPackage = Telephony.Sms.getDefaultSmsPackage(activity);
            // Calling equals on this app's own package name means a null default package counts as
            // "not us" instead of throwing.
            if (!activity.getPackageName().equals(currentPackage)) {
                showDefaultSmsDialog(activity);
            }
        }
    }

    /**
     * Observable.just emits once, and observeOn moves the retry of interrupted new messages onto
     * the io scheduler, off the caller's thread. Any error is only logged.
     */
    public static void startBackgroundSync(final Context context) {
        Observable.just(true)
                .observeOn(Schedulers.io())
                .subscribe(
                        (t) -> {
                            SmsForwarder.retryKilledNewMessages(context);
                        },
                        e -> {
                            DebugLog.logError("", e);
                        }
                );
    }

    /**
     * If listener access is already granted, the listener service is started directly. Otherwise a
     * confirm dialog is shown, and choice 0 opens the system notification-listener settings, where
     * the user has to grant access by hand.
     */
    public static void enableNotificationListener(final Activity activity) {
        boolean enabled = isNotificationListenerEnabled(activity);
        if (enabled) {
            Intent intent = new Intent(activity, LanrenNotificationListenerService.class);
            activity.startService(intent);
        } else {
            ChoiceDialog.showConfirmDialog(activity, R.string.confirm_title, R.string.confirm_notiflistener_perm, new ChoiceDialog.ChoiceListener() {
                @Override
                public void onChoice(int choice) {
                    if (choice == 0) {
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Treats access as granted when this package is among NotificationManagerCompat's enabled
     * listener packages; any exception counts as not granted.
     */
    public static boolean isNotificationListenerEnabled(Activity activity) {
        try {
            java.util.Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(activity);
            return packageNames.contains(activity.getPackageName());
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Launches any app that handles ACTION_VIEW for the policy URI. When no activity can take the
     * intent, the thrown exception is caught and a long toast is shown instead.
     */
    public static void openPrivacyPolicy(Activity activity) {
        Uri uri = getPrivacyPolicyUri(activity);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isOtpGuideHidden(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        String rs = settings.getValue(context, "DB_OTP_GUIDE_HIDDEN");
        // Requires the exact text "true", the value markOtpGuideHidden writes.
        return (rs != null && rs.equals("true"));
    }

    public static void markOtpGuideHidden(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        settings.setValue(context, "DB_OTP_GUIDE_HIDDEN", "true");
    }

    public static void saveServerDate(Context context, String serverDate) {
        if (TextUtils.isNotEmpty(serverDate) && serverDate.matches("")) {
            SettingsStore settings = SettingsStore.getInstance(context);
            settings.setValue(context, "DB_SERVER_DATE", serverDate);
        }
    }

    /**
     * Returns the resource id from the manifest meta-data. The result is -1 only when the package
     * lookup fails; a missing key yields Bundle.getInt's default of 0.
     */
    public static int getAppIconRes(Context context) {
        return getMetaDataInt(context, "appIcon");
    }

    public static String getAppName(Context context) {
        return getMetaDataString(context, "appName");
    }

    public static int getMetaDataInt(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Catches only NameNotFoundException, unlike getMetaDataValue. Bundle.getString returns null
     * both for a missing key and for a value that is not a String.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Compares the trimmed channel ignoring case, so " ProEnUltimate " also matches, while a
     * missing channel gives false.
     */
    public static boolean isProEnUltimate(Context context) {
        String channel = getMetaDataString(context, "appChannel");
        return (channel != null && channel.trim().equalsIgnoreCase("proEnUltimate"));
    }

    // Play edition: the build installed from the Google Play store.
    public static boolean isPlayEdition(Context context) {
        try {
            String installer;
            // API 30 (R) and later read the installer through getInstallSourceInfo; older releases
            // use getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            } else {
                installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            }
            // Compares against the store's installer package name. A null installer, as for
            // installs from other sources, gives false, and so does any exception during the
            // lookup.
            return "com.android.vending".equals(installer);
        } catch (Exception e) {
            return false;
        }
    }

    // The Play edition offers no licence upgrade outside the store.
    public static boolean isUpgradeDisabled(Context context) {
        // Follows isPlayEdition exactly, so upgrades are disabled precisely for store installs.
        return isPlayEdition(context);
    }

    public static boolean isVipFuncTried(Context context, String funcKey) {
        // Keeps all per-function tried flags in one map setting, keyed by funcKey;
        // markVipFuncTried writes the same map.
        String rs = SettingsStore.getInstance(context).getMapValue(context, "DB_VIP_FUNC_TRIED_MAP", funcKey);
        return (rs != null && Boolean.parseBoolean(rs));
    }

    public static void markVipFuncTried(Context context, String funcKey) {
        SettingsStore.getInstance(context).putMapValue(context, "DB_VIP_FUNC_TRIED_MAP", funcKey, "true");
    }

    public static boolean isMmsFwdSwitchOn(Context context) {
        String rs = SettingsStore.getInstance(context).getValue(context, "DB_MMS_FWD_SWITCH");
        // Counts an empty value as off before parsing.
        return (TextUtils.isNotEmpty(rs) && Boolean.parseBoolean(rs));
    }

    /**
     * Tests in a fixed order, first hasChannelKeyword and then isSimpleChannel, and the first test
     * that passes picks the label; the pro label is the fallback.
     */
    public static String getAppType(Context context) {
        if (hasChannelKeyword(context)) {
            return context.getString(R.string.app_type_ent);
        }
        if (isSimpleChannel(context)) {
            return context.getString(R.string.app_type_simple);
        }
        return context.getString(R.string.app_type_pro);
    }

    public static boolean isNotSupported() {
        return false;
    }

    public static boolean isLocaleSupported(Context ctx) {
        if (ctx.getResources().getConfiguration().locale.getLanguage().toLowerCase().contains("")) {
            return true;
        }
        return false;
    }

    /**
     * Compares only the language part, so en-US and en-GB both count as English; a null locale
     * gives false.
     */
    public static boolean isEnglishLocale(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        return locale != null && Locale.ENGLISH.getLanguage().equalsIgnoreCase(locale.getLanguage());
    }

    /**
     * Combines two channel tests, and either one passing is enough.
     */
    public static boolean isSimpleChannel(Context context) {
        return isLiteChannel(context) || isChannelNone(context);
    }

    public static boolean isAutoSwitchOn(Context context) {
        String rs = SettingsStore.getInstance(context).getValue(context, "autoswitch");
        return (rs != null && Boolean.parseBoolean(rs));
    }

    public static boolean isVivoDevice(Context context) {
        String manu = getManufacturer();
        // Lower-casing Build.MANUFACTURER before the substring test makes the match ignore letter
        // case; the other maker checks below work the same way.
        return manu.toLowerCase().contains("vivo");
    }

    public static boolean isHwDevice(Context context) {
        String manu = getManufacturer();
        return manu.toLowerCase().contains("");
    }

    public static boolean isMzDevice(Context context) {
        String manu = getManufacturer();
        return manu.toLowerCase().contains("");
    }

    /**
     * Treats settings that come back null from the store as switched off.
     */
    public static boolean isFwdNotifSwitchOn(Context context) {
        FwdNotifSettings fwdNotifSettings = FwdNotifSettingsStore.getSettings(context);
        return (fwdNotifSettings != null && fwdNotifSettings.isSwitchOn());
    }

    public static boolean isOppoDevice(Context context) {
        String manu = getManufacturer();
        return manu.toLowerCase().contains("oppo");
    }

    public static boolean isXmDevice(Context context) {
        String manu = getManufacturer();
        return manu.toLowerCase().contains("");
    }

    public static boolean isSamsungDevice(Context context) {
        String manu = getManufacturer();
        return manu.toLowerCase().contains("samsung");
    }

    public static boolean isRated(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        // Set by openMarketRate after it runs, whether or not a store app was found.
        String rs = settings.getValue(context, "DB_RATED");
        return (rs != null && rs.equals("true"));
    }

    public static boolean isFraudAlerted(Activity activity) {
        SettingsStore settings = SettingsStore.getInstance(activity);
        String rs = settings.getValue(activity, "DB_FRAUD_ALERTED");
        return (rs != null && Boolean.parseBoolean(rs));
    }

    public static void markFraudAlerted(Activity activity) {
        SettingsStore settings = SettingsStore.getInstance(activity);
        settings.setValue(activity, "DB_FRAUD_ALERTED", "true");
    }

    public static boolean hasChannelKeyword(Context context) {
        String channel = getMetaDataString(context, "appChannel");
        return (channel != null && channel.toLowerCase().trim().contains(""));
    }

    /**
     * Maps a target code to its hint text. An unknown code leaves hintStr empty, and the method
     * returns without showing a dialog.
     */
    public static void confirmFwdTarget(final Activity activity, final String target) {
        String hintStr = "";
        switch (target) {
            case "sms":
                hintStr = activity.getString(R.string.fwdtargethint_sms);
                break;
            case "web":
                hintStr = activity.getString(R.string.fwdtargethint_web);
                break;
            case "wx":
                hintStr = activity.getString(R.string.fwdtargethint_wx);
                break;
            case "email":
                hintStr = activity.getString(R.string.fwdtargethint_email);
                break;
            case "net":
                hintStr = activity.getString(R.string.fwdtargethint_net);
                break;
            case "dingding":
                hintStr = activity.getString(R.string.fwdtargethint_dingding);
                break;
            case "telegram":
                hintStr = activity.getString(R.string.fwdtargethint_telegram);
                break;
            case "netgroup":
                hintStr = activity.getString(R.string.fwdtargethint_netgroup);
                break;
            case "feishu":
                hintStr = activity.getString(R.string.fwdtargethint_feishu);
                break;
        }
        if (TextUtils.isEmpty(hintStr)) {
            return;
        }
        ChoiceDialog.showConfirmTextDialog(activity, activity.getString(R.string.confirm_title), hintStr, new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int choice) {
                // Runs for any choice, not only confirm, so dismissing the dialog also marks the
                // target as hinted for isFwdTargetHinted.
                SettingsStore.getInstance(activity).setValue(activity, "fwdtargethint" + target, "true");
            }
        });
    }

    /**
     * Checks the list that getRequiredPermissions picks for this channel and writes the result to
     * the debug log.
     */
    public static boolean hasKeyPermissions(Context context) {
        boolean ok = PermissionChecker.hasPermissions(context, getRequiredPermissions(context));
        DebugLog.logDebug(context, "isKeyPermissionsGranted:" + ok);
        return ok;
    }

    public static boolean canSendTestSms(Context context) {
        // Needs only SEND_SMS, so a test SMS can be sent even while other required permissions are
        // missing.
        return PermissionChecker.hasPermission(context, Manifest.permission.SEND_SMS);
    }

    public static boolean isChannelUnset(Context context) {
        String channel = getAppChannel(context);
        return (channel != null && channel.trim().equalsIgnoreCase(""));
    }

    public static boolean hasChannelPrefix(Context context) {
        String channel = getAppChannel(context);
        return (channel != null && channel.trim().startsWith(""));
    }

    /**
     * Reads the appChannel manifest meta-data that all the channel predicates below build on; the
     * result is null when the lookup fails.
     */
    public static String getAppChannel(Context context) {
        return getMetaDataString(context, "appChannel");
    }

    public static boolean isLiteChannel(Context context) {
        String channel = getAppChannel(context);
        return (channel != null && channel.trim().equalsIgnoreCase(""));
    }

    public static boolean isChannelNone(Context context) {
        String channel = getAppChannel(context);
        return (channel != null && channel.trim().equalsIgnoreCase(""));
    }

    /**
     * Choice 0 sends ACTION_CHANGE_DEFAULT with this package name as the extra, which makes the
     * system ask whether this app should become the default SMS app.
     */
    private static void showDefaultSmsDialog(final Activity activity) {
        ChoiceDialog.showConfirmDialog(activity, R.string.confirm_title, R.string.confirm_change_default_sms, new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int choice) {
                if (choice == 0) {
                    Intent setSmsAppIntent =
                            new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    setSmsAppIntent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                            activity.getPackageName());
                    activity.startActivity(setSmsAppIntent);
                }
                // Runs after either choice, so declining still records the prompt as shown.
                markSysDefaultNotified(activity);
            }
        });
    }

    /**
     * Compares this month's forward count from FwdStatUtils with 10: a count of 9 gives false, and
     * 10 or more gives true. No platform version is read here.
     */
    public static boolean supportsApiLevel10(Context context) {
        return FwdStatUtils.getMonthFwdCount(context) >= 10;
    }

    public static int getSdkVersion(Context context) {
        // Ignores the context and reads the running device's API level.
        return Build.VERSION.SDK_INT;
    }

    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns false before KitKat, where no default-SMS role exists. From KitKat on, it compares
     * the system's default SMS package with this one, and false also results when no default is
     * set.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isDefaultSmsApp(Context context) {
        int version = getSdkVersion(context);
        if (version < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        String currentPackage = Telephony.Sms.getDefaultSmsPackage(context);
        return context.getPackageName().equals(currentPackage);
    }

    /**
     * Starts the dynamic replace-rule upgrade on the io scheduler only while the stored flag
     * parses as true; failures are written to the log file.
     */
    public static void checkDynamicRulesUpgrade(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        String isNeedUpgrade = settings.getValue(context, "DB_NEED_CHECK_UPGRADE_DYNAMIC_REPLACE_RULES");
        if (TextUtils.isNotEmpty(isNeedUpgrade) && Boolean.parseBoolean(isNeedUpgrade)) {
            Observable.just(true)
                    .observeOn(Schedulers.io())
                    .subscribe(
                            (t) -> {
                                RuleManager.upgradeDynamicReplaceRules(context);
                            },
                            e -> {
                                DebugLog.logErrorToFile(context, "", e);
                            }
                    );
        }
    }

    /**
     * Decides the listen mode on the io scheduler. RECEIVER is chosen as soon as one user rule is
     * non-null, enabled and applies to a SIM card; any other outcome, including no rules or an
     * exception while reading them, writes OBSERVER. For example, a disabled SIM rule plus an
     * enabled non-SIM rule give OBSERVER.
     */
    public static void updateSmsListenMode(final Context context) {
        Observable.just(true)
                .observeOn(Schedulers.io())
                .subscribe(
                        (t) -> {
                            try {
                                List<Rule> rules = RuleManager.getUserRules(context);
                                if (ListUtils.isNotEmpty(rules)) {
                                    for (Rule rule : rules) {
                                        if (rule != null && rule.isEnable() && rule.isApplySimCard()) {
                                            SettingsStore.getInstance(context).setValue(context, "DB_SMS_LISTEN_MODE", "RECEIVER");
                                            DebugLog.logDebugToFile(context, "sms listen mode changed to receiver mode");
                                            // Returning from the lambda skips the OBSERVER write
                                            // below, so the two modes are never both written in
                                            // one run.
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                            SettingsStore.getInstance(context).setValue(context, "DB_SMS_LISTEN_MODE", "OBSERVER");
                            DebugLog.logDebugToFile(context, "sms listen mode changed to observer mode");
                        },
                        e -> {
                            DebugLog.logError("", e);
                        }
                );
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Reports roaming only when the active network is mobile data and the telephony manager says
     * roaming. Wi-Fi, no active network, a missing connectivity service or any exception all give
     * false.
     */
    public static boolean isRoaming(Context context) {
        boolean isRoaming = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                DebugLog.logDebugToFile(context, "can not get connectivity in isRoaming");
            } else {
                // NetworkInfo 为一个网络接口信息类(可以为 GPRS,WIFI...)
                NetworkInfo info = cm.getActiveNetworkInfo();
                boolean isMobile = false;
                // 网络的类型（移动数据或者 wifi）
                if (info != null) {
                    isMobile = info.getType() == ConnectivityManager.TYPE_MOBILE;
                }
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // The && short-circuits, so the telephony manager is queried only when the active
                // network is mobile.
                isRoaming = isMobile && tm.isNetworkRoaming();
            }
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
        return isRoaming;
    }

    public static boolean isChannelBlank(Context context) {
        String channel = getAppChannel(context);
        return (channel != null && channel.trim().equalsIgnoreCase(""));
    }

    public static boolean isChannelNull(Context context) {
        String channel = getAppChannel(context);
        return (channel != null && channel.trim().equalsIgnoreCase(""));
    }

    /**
     * Picks a constant uniformly: nextInt(n) yields 0 to n-1, so an enum with 3 constants gives
     * index 0, 1 or 2. The enum must have at least one constant, because nextInt(0) throws.
     */
    public static <T extends Enum<?>> T randomEnum(Class<T> clazz) {
        int x = random.nextInt(clazz.getEnumConstants().length);
        return clazz.getEnumConstants()[x];
    }

    public static void openMarketRate(Context context) {
        Uri uri =
                Uri.parse("market://details?id="
                        + context.getApplicationContext().getPackageName());
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the back stack, and MULTIPLE_TASK with
        // NEW_DOCUMENT open it in its own task.
        goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        List<ResolveInfo> apps = context.getPackageManager()
                .queryIntentActivities(goMarket, 0);
        // Resolves the intent first, so a device with no store app shows a toast instead of
        // failing in startActivity.
        if (apps.size() > 0) {
            context.startActivity(goMarket);
        } else {
            Toast.makeText(context,
                    context.getString(R.string.no_market_found),
                    Toast.LENGTH_LONG).show();
        }
        // Written in both branches, so isRated turns true even when no store app could be opened.
        SettingsStore.getInstance(context).setValue(context, "DB_RATED", String.valueOf(true));
    }

    /**
     * Needs an exact match on RECEIVER, as written by updateSmsListenMode; OBSERVER or an unset
     * value gives false.
     */
    public static boolean isReceiverListenMode(Context context) {
        String rs = SettingsStore.getInstance(context).getValue(context, "DB_SMS_LISTEN_MODE");
        return (rs != null && rs.equals("RECEIVER"));
    }

    public static boolean isKitKatOrLater(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Returns the English policy page when hasForeignChannelPrefix is true, and the other page
     * otherwise.
     */
    public static Uri getPrivacyPolicyUri(Context context) {
        boolean foreignVersion = (hasForeignChannelPrefix(context));
        return foreignVersion ? Uri.parse("https://www.app-site.example/en/privacy_policy.html")
                : Uri.parse("https://www.app-site.example/privacy_policy_cn.html");
    }

    public static boolean hasForeignChannelPrefix(Context context) {
        String channel = getAppChannel(context);
        return (channel != null && channel.trim().startsWith(""));
    }

    public static boolean hasChannelPrefixB(Context context) {
        return hasForeignChannelPrefix(context);
    }

    /**
     * Resolves keys built as carrier name + "_" + subscription id, the form that
     * getSubscriptionKeys returns. A cache hit is returned first. Otherwise, on API 22 or later
     * with READ_PHONE_STATE, the active subscriptions are scanned and a match is cached. Null
     * results from an empty key, a missing permission, an older release or no match. It also
     * results when at most one SIM is active, because the scan needs more than one.
     */
    @SuppressLint("MissingPermission")
    public static SubscriptionInfo findSubscriptionInfo(Context context, String subsciptionKey) {
        if (TextUtils.isEmpty(subsciptionKey)) {
            return null;
        }
        if (subscriptionCache != null) {
            if (subscriptionCache.get(subsciptionKey) != null) {
                return subscriptionCache.get(subsciptionKey);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            if (!PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return null;
            }
            if (subscriptionManager.getActiveSubscriptionInfoCount() > 1) {
                List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
                for (int i = 0; i < list.size(); i++) {
                    SubscriptionInfo si = list.get(i);
                    // The key joins the carrier name and the id, so a carrier "CarrierA" with id 2
                    // gives "CarrierA_2". It must be built exactly as in getSubscriptionKeys for
                    // the lookup to match.
                    String currentKey = si.getCarrierName().toString() + "_" + si.getSubscriptionId();
                    if (currentKey.equals(subsciptionKey)) {
                        // Later calls with this key skip the SubscriptionManager query until
                        // refresh clears the cache.
                        subscriptionCache.put(subsciptionKey, si);
                        return si;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns keys in the order of the active subscription list; two SIMs give something like
     * {"CarrierA_1", "CarrierB_2"}. Null comes back instead of an empty array when the permission
     * is missing, below API 22, or when at most one SIM is active.
     */
    @SuppressLint("MissingPermission")
    public static String[] getSubscriptionKeys(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            if (!PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return null;
            }
            if (subscriptionManager.getActiveSubscriptionInfoCount() > 1) {
                List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
                List<String> subscriptionKeys = new ArrayList<String>();
                for (int i = 0; i < list.size(); i++) {
                    SubscriptionInfo si = list.get(i);
                    subscriptionKeys.add(si.getCarrierName().toString() + "_" + si.getSubscriptionId());
                }
                return subscriptionKeys.toArray(new String[subscriptionKeys.size()]);
            }
        }
        return null;
    }

    // Drops the cached SIM subscriptions so that the next lookup reads them again.
    public static void refresh() {
        subscriptionCache.clear();
    }

    public static void hideProtectGuide(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        settings.setValue(context, "DB_PROTECT_GUIDE_HIDDEN", "true");
    }

    /**
     * Requires the exact text "true" that hideProtectGuide writes.
     */
    public static boolean isProtectGuideHidden(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        String hidden = settings.getValue(context, "DB_PROTECT_GUIDE_HIDDEN");
        return hidden != null && hidden.equals("true");
    }

    public static void showForwardedInfo(Context context) {
        Toast.makeText(context, R.string.notif_title, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the URL in a Custom Tab built with default options.
     */
    public static void openCustomTab(Activity activity, String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(activity, Uri.parse(url));
    }

    /**
     * Prefixes the key with the current millisecond time and passes the result through
     * CryptoUtil.encrypt, then Base64-encodes the bytes. For example, time 123 and key "abc"
     * encrypt "123abc". The output therefore depends on the moment of the call.
     */
    public static String hashWithTimestamp(String key) {
        long timestamp = System.currentTimeMillis();
        String data = timestamp + "" + key;
        byte[] hash = CryptoUtil.encrypt("" + data, "");
        return Base64Utils.base64Encode(hash);
    }

    public static void openPermGuide(Activity activity) {
        String url = getPermGuideUrl(activity);
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(activity, Uri.parse(url));
    }

    /**
     * Tests the device makers in a fixed order and returns the guide page of the first match, with
     * a general page as the fallback.
     */
    private static String getPermGuideUrl(Activity activity) {
        if (isHwDevice(activity)) {
            return "http://app-site.example/helps/help_perm_guide_hw.html";
        } else if (isXmDevice(activity)) {
            return "http://app-site.example/helps/help_perm_guide_xm.html";
        } else if (isOppoDevice(activity)) {
            return "http://app-site.example/helps/help_perm_guide_op.html";
        } else if (isVivoDevice(activity)) {
            return "http://app-site.example/helps/help_perm_guide_vv.html";
        } else if (isMzDevice(activity)) {
            return "http://app-site.example/helps/help_perm_guide_mz.html";
        } else if (isSamsungDevice(activity)) {
            return "http://app-site.example/helps/help_perm_guide_ss.html";
        } else {
            return "http://app-site.example/helps/help_perm_guide_others.html";
        }
    }
}
