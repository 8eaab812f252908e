package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.syvotec.wozhuan3.NetworkReceiver;

public final class ConnectivityUtils {
    /**
     * One shared filter for the connectivity-change broadcast, reused on every registration.
     */
    static final IntentFilter connectivityIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private static NetworkReceiver networkReceiver;

    /**
     * A null active network means offline. A link that is still connecting already counts as
     * online.
     */
    public static boolean isOnline(Context mContext) {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
        }
        // Any exception from the connectivity manager is reported as offline.
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Registers only on N and later. Earlier versions get no runtime registration here. One static
     * receiver instance is reused so that unregister can find it.
     */
    public static void registerNetworkReceiver(Context appContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (networkReceiver == null) {
                networkReceiver = new NetworkReceiver();
            }

            // re-register so the receiver is never registered twice
            try {
                // Throws on the first call because nothing is registered yet. The exception is
                // ignored on purpose.
                appContext.unregisterReceiver(networkReceiver);
            } catch (Exception e) {
            }
            appContext.registerReceiver(networkReceiver, connectivityIntentFilter);
        }
    }
}
