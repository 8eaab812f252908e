package com.syvotec.wozhuan3;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.FwdByNetPushUtils;
import com.syvotec.wozhuan3.utils.SmsForwarder3;
import com.syvotec.wozhuan3.utils.WxForwardManager;

/**
 * Watches one WeChat ("wx") or net-push ("netpush") send. If the request is still not sent when
 * the timeout has passed, the message goes the old way, by SMS to the same target, and the
 * request is marked in DB_WX_FWDOLD_MAP or DB_NETPUSH_FWDOLD_MAP so it is not sent that way twice.
 * Extras: msgKey, toAddress, type, and wxRequestJson or netpushRequestJson.
 */
public class CheckFwdmsgByNetworkService extends Service {

    public static final String TYPE_WX = "wx";
    public static final String TYPE_NETPUSH = "netpush";

    static long timeoutMillis = 60 * 1000L;

    private static final Gson gson = new Gson();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(timeoutMillis);
                } catch (InterruptedException ignored) {
                }
                try {
                    checkAndFallback(context, intent);
                } catch (Exception e) {
                    DebugLog.logError("fwd timeout check failed", e);
                } finally {
                    stopSelf(startId);
                }
            }
        }, "CheckFwdmsgByNetwork").start();
        return START_NOT_STICKY;
    }

    static void checkAndFallback(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        String msgKey = intent.getStringExtra("msgKey");
        String toAddress = intent.getStringExtra("toAddress");
        if (TYPE_WX.equals(type)) {
            SendWxRequest req = gson.fromJson(intent.getStringExtra("wxRequestJson"), SendWxRequest.class);
            if (req == null) {
                return;
            }
            if (WxForwardManager.isNumberSent(context, msgKey, toAddress)) {
                DebugLog.logDebug(context, "wx request " + msgKey + " sent in time");
                return;
            }
            if (isFwdOld(context, "DB_WX_FWDOLD_MAP", req.getKey())) {
                return;
            }
            DebugLog.logDebug(context, "wx request " + msgKey + " timed out, forwarding by sms");
            SmsForwarder3.forwardNewSms(req.getSmsFrom(), req.getWxNumber(), req.getBody(), req.getSmsKey(), context, true, null);
            markFwdOld(context, "DB_WX_FWDOLD_MAP", req.getKey());
        } else if (TYPE_NETPUSH.equals(type)) {
            SendNetRequest req = gson.fromJson(intent.getStringExtra("netpushRequestJson"), SendNetRequest.class);
            if (req == null) {
                return;
            }
            if (FwdByNetPushUtils.isNumberFwded(context, msgKey, toAddress)) {
                DebugLog.logDebug(context, "netpush request " + msgKey + " sent in time");
                return;
            }
            if (isFwdOld(context, "DB_NETPUSH_FWDOLD_MAP", req.getKey())) {
                return;
            }
            DebugLog.logDebug(context, "netpush request " + msgKey + " timed out, forwarding by sms");
            SmsForwarder3.forwardNewSms(req.getSmsFrom(), req.getTargetNumber(), req.getBody(), req.getSmsKey(), context, true, null);
            markFwdOld(context, "DB_NETPUSH_FWDOLD_MAP", req.getKey());
        }
    }

    private static boolean isFwdOld(Context context, String map, String key) {
        String flag = SettingsStore.getInstance(context).getMapValue(context, map, key);
        return flag != null && flag.equals("true");
    }

    private static void markFwdOld(Context context, String map, String key) {
        SettingsStore.getInstance(context).putMapValue(context, map, key, "true");
    }
}
