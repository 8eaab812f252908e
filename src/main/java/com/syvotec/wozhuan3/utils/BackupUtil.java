package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.BackupSettings;
import com.syvotec.wozhuan3.storage.SettingsStore;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backup and restore of the user's settings. A backup is a BackupSettings: the values of the keys
 * below (map entries as "MAP|entry"), the web account it was made under and the time. Its string
 * form is Base64 of its JSON. Every backup is kept locally (BACKUP_LOCAL, BACKUP_LASTTIME, the day
 * in BACKUP_DAILY_STATE_MAP) and, while the user is signed in to the web account, also uploaded
 * to the maker's service, from which download/fetchRemoteBackup read it back.
 */
public final class BackupUtil {
    private static final Gson gson = new Gson();
    private static final String MAP_SEPARATOR = "|";

    /**
     * Settings of the user. Queues, states, licence data and passwords of accounts are left out.
     * A restore on an app without a valid licence also leaves out those under LICENSED_MAPS.
     */
    private static final String[] KEYS = {
            "user.rules", "autoswitch", "user.mobile", "user.nickname", "user.email",
            "contain_source_number", "contain_source_name", "FWD_SIGNATURE_SWITCH", "FWD_SUFFIX_CONTENT",
            "FWD_TO_SENTBOX", "fwd_set_read", "fwd_delete_sms", "split_long_sms", "retaindays",
            "notify_method", "notify_vibrate", "NOTIFY_FWDSMS_STATE", "FWDSMS_ONGOING_STATE", "db_popup_switch",
            "DB_FWD_INCLUDEOWNER_SWITCH", "FWD_BY_EMAIL_WIFI", "EMAIL_TO", "DB_EMAIL_TARGETS",
            "DB_EMAIL_FWDBYTEXT_SWITCH", "DB_USE_DEFAULT_EMAIL_TEMPLATE", "DB_EMAIL_TEMPLATE_CONTENT",
            "DB_EMAIL_TEMPLATE_SUBJECT", "EMAIL_SMTP_SWITCH", "DB_SMTP_HOSTADDR", "DB_SMTP_HOSTADDR_PORT",
            "DB_SMTP_MAIL_FROM", "DB_SMTP_NOAUTH", "DB_SMTP_SSL", "EMAIL_SMTP_USER_NAME",
            "DB_FWD_NOTIF_SETTINGS", "LOW_BATTERY_FWD_SWITCH", "DB_LOW_BATTERY_FWD_TARGETS",
            "DB_LOW_BATTERY_INTERVAL", "DB_LOW_BATTERY_NAME", "DB_LOW_BATTERY_RATE",
            "MISSED_CALL_FWD_SWITCH", "DB_MISSED_CALL_FWD_TARGETS", "DB_MISSED_CALL_HANGUP",
            "DB_MISSED_CALL_ONLY_IN_CONTACT", "DB_MMS_FWD_SWITCH", "DB_WX_SWITCH", "DB_WX_NUMBERS",
            "DB_WX_CHECKTIMEOUT", "DB_WX_DISCARD_RETRY", "DB_WX_DISCARD_RETRY_LIMIT", "DB_NET_NUMBERS",
            "DB_NET_GROUPS", "FWD_BY_NET_SWITCH", "DB_FWD_NETPUSH_CHECKTIMEOUT", "DB_NETPUSH_DISCARD_RETRY",
            "DB_NETPUSH_DISCARD_RETRY_LIMIT", "BACKUP_DAILY", "BACKUP_BEFORE_EXIT",
            "RETRY_SETTINGS_MAP|switch", "RETRY_SETTINGS_MAP|interval", "RETRY_SETTINGS_MAP|checkMins",
            "REMOTE_CONTROL_SETTINGS_MAP|switchOn", "REMOTE_CONTROL_SETTINGS_MAP|passwordOn",
            "REMOTE_CONTROL_SETTINGS_MAP|passwordOff", "REMOTE_CONTROL_SETTINGS_MAP|allEqual",
            "REMOTE_CONTROL_SETTINGS_MAP|allowNumber", "REMOTE_CONTROL_SETTINGS_MAP|sendCallSwitchOn",
            "REMOTE_CONTROL_SETTINGS_MAP|sendCallPassword", "REMOTE_CONTROL_SETTINGS_MAP|sendSmsSwitchOn",
            "REMOTE_CONTROL_SETTINGS_MAP|sendSmsPassword", "REMOTE_REPLY_SETTINGS_MAP|switchOn",
            "REMOTE_REPLY_SETTINGS_MAP|password", "DB_NOTIFY_ACT_SETTINGS|switchOn",
            "DB_NOTIFY_ACT_SETTINGS|targetEmail", "DB_NOTIFY_ACT_SETTINGS|targetPhone",
            "DB_FWD_DAILY_SETTINGS_MAP|switchOn", "DB_FWD_DAILY_SETTINGS_MAP|hour",
            "DB_FWD_DAILY_SETTINGS_MAP|targetEmail"
    };

    /**
     * Maps of the settings whose screens need a licence (remote control, remote reply).
     */
    private static final List<String> LICENSED_MAPS = Arrays.asList("REMOTE_CONTROL_SETTINGS_MAP", "REMOTE_REPLY_SETTINGS_MAP");

    private BackupUtil() {
    }

    public static boolean isScheduledBackupOn(Context context) {
        String daily = SettingsStore.getInstance(context).getValue(context, "BACKUP_DAILY");
        return daily != null && Boolean.parseBoolean(daily);
    }

    private static String getUserName(Context context) {
        return SettingsStore.getInstance(context).getValue(context, "FWD_WEB_USER_NAME");
    }

    private static BackupSettings collect(Context context) {
        SettingsStore store = SettingsStore.getInstance(context);
        Map<String, String> values = new LinkedHashMap<>();
        for (String key : KEYS) {
            int sep = key.indexOf(MAP_SEPARATOR);
            String value = sep < 0 ? store.getValue(context, key)
                    : store.getMapValue(context, key.substring(0, sep), key.substring(sep + 1));
            if (value != null) {
                values.put(key, value);
            }
        }
        BackupSettings settings = new BackupSettings();
        settings.setSettings(values);
        settings.setUserName(getUserName(context));
        settings.setDeviceId(App.getDeviceId(context));
        settings.setBackupTime(System.currentTimeMillis());
        return settings;
    }

    public static String buildBackupString(Context context) {
        return Base64Utils.base64Encode(gson.toJson(collect(context)));
    }

    /**
     * Accepts the JSON itself or its Base64 form. Returns null for text that is neither.
     */
    public static BackupSettings parseBackupString(Context context, String backupString) {
        if (TextUtils.isEmpty(backupString)) {
            return null;
        }
        String text = backupString.trim();
        BackupSettings settings = null;
        if (text.startsWith("{")) {
            try {
                settings = gson.fromJson(text, BackupSettings.class);
            } catch (Exception ignore) {
            }
        }
        if (settings == null) {
            try {
                settings = gson.fromJson(Base64Utils.base64Decode(text), BackupSettings.class);
            } catch (Exception e) {
                DebugLog.logError("not a backup string", e);
            }
        }
        if (settings == null || settings.getSettings() == null) {
            return null;
        }
        return settings;
    }

    /**
     * A backup made under a web account restores that account's settings, so it needs the user to
     * be signed in.
     */
    public static boolean requiresLogin(Context context, BackupSettings settings) {
        return settings != null && TextUtils.isNotEmpty(settings.getUserName());
    }

    /**
     * Writes the backed-up values back. Only known keys are restored, and without a valid licence
     * none of LICENSED_MAPS. Returns false when nothing was restored.
     */
    public static boolean applyBackupSettings(Context context, BackupSettings settings) {
        if (settings == null || settings.getSettings() == null) {
            return false;
        }
        SettingsStore store = SettingsStore.getInstance(context);
        int restored = 0;
        boolean licensed = LicenseManager.isLicenseValid(context);
        for (String key : KEYS) {
            String value = settings.getSettings().get(key);
            if (value == null) {
                continue;
            }
            int sep = key.indexOf(MAP_SEPARATOR);
            if (!licensed && sep > 0 && LICENSED_MAPS.contains(key.substring(0, sep))) {
                continue;
            }
            if (sep < 0) {
                store.setValue(context, key, value);
            } else {
                store.putMapValue(context, key.substring(0, sep), key.substring(sep + 1), value);
            }
            restored++;
        }
        if (restored == 0) {
            return false;
        }
        BroadcastSender.sendBroadcast(context, "com.syvotec.wozhuan3.RULES_CHANGED");
        if (AutoSwitch.isAutoSwitchOn(context)) {
            ServiceLauncher.startCoreServices(context);
        }
        DebugLog.logDebug(context, "restored " + restored + " settings from backup");
        return true;
    }

    public static boolean restore(Context context, BackupSettings settings) {
        return applyBackupSettings(context, settings);
    }

    /**
     * Keeps the backup locally and marks today as backed up, then uploads it in the background
     * when signed in.
     */
    public static void backupSettings(Context context) {
        try {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            String backupString = buildBackupString(appContext);
            SettingsStore store = SettingsStore.getInstance(appContext);
            store.setValue(appContext, "BACKUP_LOCAL", backupString);
            store.setValue(appContext, "BACKUP_LASTTIME", String.valueOf(System.currentTimeMillis()));
            markBackedUpToday(appContext);
            if (DbLoginState.isLoggedIn(appContext) && ConnectivityUtils.isOnline(appContext)) {
                uploadInBackground(appContext, backupString, null);
            }
        } catch (Exception e) {
            DebugLog.logError("backup settings failed", e);
        }
    }

    private static void markBackedUpToday(Context context) {
        SettingsStore store = SettingsStore.getInstance(context);
        String json = store.getValue(context, "BACKUP_DAILY_STATE_MAP");
        Map<String, Boolean> days = null;
        if (json != null) {
            try {
                days = JsonConverters.booleanMapFromJson(json);
            } catch (Exception ignore) {
            }
        }
        if (days == null) {
            days = new HashMap<>();
        }
        days.put(TimeUtil.formatDateOnly(System.currentTimeMillis()), true);
        store.setValue(context, "BACKUP_DAILY_STATE_MAP", JsonConverters.booleanMapToJson(days));
    }

    public static void backup(Context context) {
        backupSettings(context);
    }

    public static void backupRules(Context context) {
        backupSettings(context);
    }

    public static void onSettingsSaved(Context context) {
        backupSettings(context);
    }

    public static void onBackupBeforeExitEnabled(Context context) {
        backupSettings(context);
    }

    /**
     * Uploads a fresh backup now and tells the user the result.
     */
    public static void backupNow(final Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        backupSettings(appContext);
        String backupString = SettingsStore.getInstance(appContext).getValue(appContext, "BACKUP_LOCAL");
        uploadInBackground(appContext, backupString, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(appContext, R.string.success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(appContext, R.string.failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void uploadInBackground(final Context context, final String backupString, final ResultCallback callback) {
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("userName", getUserName(context));
                    json.put("deviceId", App.getDeviceId(context));
                    json.put("content", backupString);
                    String reply = new SyncHttpClient().requestTextWithParam(context,
                            ApiUrls.smsWebServiceUrl(context) + "/backup", json.toString());
                    DebugLog.logDebug(context, "backup uploaded:" + reply);
                    deliver(callback, reply, null);
                } catch (Exception e) {
                    DebugLog.logError("backup upload failed", e);
                    deliver(callback, null, e);
                }
            }
        }).start();
    }

    /**
     * Reads the backup of the signed-in account from the maker's service. The reply (a backup
     * string) reaches the callback on the main thread.
     */
    public static void fetchRemoteBackup(final Context context, final ResultCallback callback) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String userName = getUserName(appContext);
                    String url = ApiUrls.smsWebServiceUrl(appContext) + "/restore?userName="
                            + URLEncoder.encode(userName == null ? "" : userName, "UTF-8")
                            + "&deviceId=" + URLEncoder.encode(App.getDeviceId(appContext), "UTF-8");
                    String reply = new SyncHttpClient().requestText(appContext, url);
                    if (TextUtils.isEmpty(reply)) {
                        throw new Exception("empty backup");
                    }
                    deliver(callback, reply.trim(), null);
                } catch (Exception e) {
                    DebugLog.logError("fetch backup failed", e);
                    deliver(callback, null, e);
                }
            }
        }).start();
    }

    public static void download(Context context, ResultCallback callback) {
        fetchRemoteBackup(context, callback);
    }

    private static void deliver(final ResultCallback callback, final String result, final Exception error) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
