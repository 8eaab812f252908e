package com.syvotec.wozhuan3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.syvotec.wozhuan3.domain.IAppExitListener;
import com.syvotec.wozhuan3.domain.SimcardInfo;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.RegisterManager;
import com.syvotec.wozhuan3.utils.ServiceLauncher;
import com.syvotec.wozhuan3.utils.SimCardHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application. It keeps the process-wide state: the SIM cards by slot index, the listeners
 * told when the user leaves the main screen, and the SMS and call-log observers of the running
 * session.
 */
public class App extends Application {
    private static final String KEY_DEVICE_ID = "DB_DEVICE_ID";

    /**
     * The SIM cards by slot index (0-based), filled by SimCardHelper.ensureSimCardsLoaded.
     */
    public static volatile Map<Integer, SimcardInfo> simcards;

    private static final List<IAppExitListener> exitListeners = new CopyOnWriteArrayList<IAppExitListener>();
    private static volatile App instance;
    private static volatile Context appContext;

    private SmsObserver transport;
    private MissedCallProcessor session;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prepareContext(this);
        SimCardHelper.ensureSimCardsLoaded(this);
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Remembers the application context for code that runs without one at hand.
     */
    public static void prepareContext(Context context) {
        if (context != null && appContext == null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    /**
     * For a screen that has just been granted phone access: loads the SIM cards.
     */
    public static void init(Activity activity) {
        prepareContext(activity);
        SimCardHelper.ensureSimCardsLoaded(activity);
    }

    /**
     * The id this installation reports to the server. It is made once (from ANDROID_ID, or a
     * random UUID where that is missing) and stored, so it stays the same.
     */
    public static String getDeviceId(Context context) {
        SettingsStore store = SettingsStore.getInstance(context);
        String id = store.getValue(context, KEY_DEVICE_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        synchronized (App.class) {
            id = store.getValue(context, KEY_DEVICE_ID);
            if (id == null || id.length() == 0) {
                String androidId = null;
                try {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    DebugLog.logError("read android id failed", e);
                }
                // 9774d56d682e549c is the id many old devices share
                if (androidId == null || androidId.length() == 0 || "9774d56d682e549c".equals(androidId)) {
                    id = UUID.randomUUID().toString().replace("-", "");
                } else {
                    id = androidId;
                }
                store.setValue(context, KEY_DEVICE_ID, id);
            }
            return id;
        }
    }

    public static String getUserMobile(Context context) {
        return RegisterManager.getMobile(context);
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True once the app has been marked invalid (licence checks failed); see LicenseManager.
     */
    public static boolean isAppDisabled(Context context) {
        return LicenseManager.isInvalidFlagSet(context);
    }

    /**
     * Starts the forwarding services (only while forwarding is switched on) and the statistics
     * service.
     */
    public static void startServices(Context context) {
        prepareContext(context);
        ServiceLauncher.startCoreServices(context);
        ServiceLauncher.startStatService(context);
    }

    /**
     * After the settings were saved: the services are started again, so they pick them up.
     */
    public static void onSettingsChanged(Context context) {
        startServices(context);
    }

    public static List<IAppExitListener> getExitListeners() {
        return exitListeners;
    }

    public synchronized SmsObserver getTransport() {
        return transport;
    }

    public synchronized void setTransport(SmsObserver transport) {
        this.transport = transport;
    }

    public synchronized MissedCallProcessor getSession() {
        return session;
    }

    public synchronized void setSession(MissedCallProcessor session) {
        this.session = session;
    }
}
