package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.common.domain.Reg3Req;
import com.syvotec.wozhuan3.domain.RegResponse;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.validation.CryptoUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers this device and its user record with the web service, at most once a day unless
 * forced. The user record is the one the account screens save (user.mobile, user.nickname,
 * FWD_WEB_USER_NAME, user.email); it goes crypted with "reg3" inside a Reg3Req, as the VIP
 * request carries it.
 */
public class RegisterManager {

    private static final String LAST_REG_KEY = "DB_REG_LAST_TIME";
    private static final long REG_INTERVAL_MS = 24 * 3600 * 1000L;

    private static RegisterManager instance;
    private static Gson gson = new Gson();

    private final SyncHttpClient httpClient = new SyncHttpClient();
    private final AtomicBoolean running = new AtomicBoolean(false);

    private RegisterManager() {
    }

    public static synchronized RegisterManager getInstance() {
        if (instance == null) {
            instance = new RegisterManager();
        }
        return instance;
    }

    // ---- user record ---------------------------------------------------------------------

    public static String getMobile(Context context) {
        return SettingsStore.getInstance(context).getValue(context, "user.mobile");
    }

    public static String getNickname(Context context) {
        return SettingsStore.getInstance(context).getValue(context, "user.nickname");
    }

    /**
     * [0] the phone number, [1] the nickname; null when neither is saved.
     */
    public static String[] getUserInfo(Context context) {
        String mobile = getMobile(context);
        String nickname = getNickname(context);
        if (isBlank(mobile) && isBlank(nickname)) {
            return null;
        }
        return new String[]{mobile, nickname};
    }

    /**
     * True when a web account is saved; with requireLogin also only while signed in.
     */
    public static boolean hasUserInfo(Context context, boolean requireLogin) {
        if (isBlank(WebForwarder.getWebUserName(context))) {
            return false;
        }
        return !requireLogin || DbLoginState.isLoggedIn(context);
    }

    public static Object buildUser(Context context) {
        Map<String, String> user = new LinkedHashMap<String, String>();
        user.put("deviceId", App.getDeviceId(context));
        user.put("mobile", nullToEmpty(getMobile(context)));
        user.put("nickName", nullToEmpty(getNickname(context)));
        user.put("userName", nullToEmpty(WebForwarder.getWebUserName(context)));
        user.put("email", nullToEmpty(WebForwarder.getUserEmail(context)));
        user.put("theTime", String.valueOf(System.currentTimeMillis()));
        SmsAppHelper.putAppInfo(context, user);
        return user;
    }

    // ---- registration --------------------------------------------------------------------

    /**
     * Registers in the background. Without force it is skipped when the last registration
     * succeeded less than a day ago. Offline, or while one registration runs, it does nothing.
     */
    public void register(Context context, boolean force) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!force && isRecentlyRegistered(appContext)) {
            return;
        }
        if (!ConnectivityUtils.isOnline(appContext)) {
            DebugLog.logDebugToFile(appContext, "register skipped, offline");
            return;
        }
        if (!running.compareAndSet(false, true)) {
            return;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    registerNow(appContext);
                } finally {
                    running.set(false);
                }
            }
        }, "RegisterManager");
        worker.start();
    }

    /**
     * After the user record changed (a restored backup): registers again at once.
     */
    public void refresh(Context context, boolean force) {
        if (force) {
            SettingsStore.getInstance(context).removeValue(context, LAST_REG_KEY);
        }
        register(context, force);
    }

    private void registerNow(Context context) {
        try {
            Reg3Req req = new Reg3Req();
            req.setReqJson(CryptoUtil.crypt(gson.toJson(buildUser(context)), "reg3"));
            String resp = httpClient.requestTextWithParam(context,
                    ApiUrls.smsWebServiceUrl(context) + "/reg3", gson.toJson(req));
            RegResponse regResponse = null;
            if (resp != null && resp.trim().length() > 0) {
                try {
                    regResponse = gson.fromJson(resp, RegResponse.class);
                } catch (Exception e) {
                    DebugLog.logDebugToFile(context, "unreadable register reply:" + resp);
                }
            }
            handleResponse(context, regResponse);
        } catch (Exception e) {
            DebugLog.logError("register failed", e);
        }
    }

    public void handleResponse(Context context, RegResponse response) {
        if (response != null && response.isSuccessful()) {
            SettingsStore.getInstance(context).setValue(context, LAST_REG_KEY, String.valueOf(System.currentTimeMillis()));
            DebugLog.logDebugToFile(context, "register ok");
        } else {
            DebugLog.logDebugToFile(context, "register not accepted");
        }
    }

    private static boolean isRecentlyRegistered(Context context) {
        String last = SettingsStore.getInstance(context).getValue(context, LAST_REG_KEY);
        if (isBlank(last)) {
            return false;
        }
        try {
            return System.currentTimeMillis() - Long.parseLong(last) < REG_INTERVAL_MS;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
