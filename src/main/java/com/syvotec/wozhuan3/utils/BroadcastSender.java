/*
 * Sends broadcasts inside this process through LocalBroadcastManager, so only receivers registered
 * with the same manager see them. Every variant builds an intent whose action is the given name
 * and also stores an extra keyed by that same name. Each returns whether any receiver accepted the
 * intent. On any exception it logs the error and returns false.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

public class BroadcastSender {

     public static boolean sendNetworkChangedBroadcast(Context context) {
         return sendBroadcast(context, "com.syvotec.wozhuan3.NETWORK_CHANGED");
    }

    public static boolean sendBroadcast(Context context, String name) {
        // Delegates with an empty map, so the intent still carries the name-to-name marker extra.
        return sendBroadcastWithExtras(context,name, new HashMap<>());
    }


    public static boolean sendBroadcastWithExtra(Context context, String name, String data) {
        try {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(name);
                // The payload is stored under the action name as its key, so receivers must read
                // the extra with the same string they registered for.
                intent.putExtra(name, data);
            boolean ok = broadcastManager.sendBroadcast(intent);
            return ok;
        } catch (Exception ee) {
            DebugLog.logError("", ee);
        }
        return false;
    }

    public static boolean sendBroadcastWithExtras(Context context, String name, Map<String, String> params) {
        try {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(name);
            // The action name doubles as a marker extra. A params entry whose key equals the name
            // overwrites it, because params are put afterwards.
            intent.putExtra(name, name);
            if (params != null) {
                for (String key : params.keySet()) {
                    intent.putExtra(key, params.get(key));
                }
            }
            // sendBroadcast returns false when no receiver matched, and that value goes straight
            // back to the caller.
            boolean ok = broadcastManager.sendBroadcast(intent);
            return ok;
        } catch (Exception ee) {
            DebugLog.logError("",ee);
        }
        return false;
    }
}
