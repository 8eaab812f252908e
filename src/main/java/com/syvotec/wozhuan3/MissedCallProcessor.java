package com.syvotec.wozhuan3;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;

import com.google.gson.Gson;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.PermissionChecker;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.IncludeTargetsBean;
import com.syvotec.wozhuan3.domain.MissedCall;
import com.syvotec.wozhuan3.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.BackgroundExecutor;
import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.MissedCallUtils;
import com.syvotec.wozhuan3.utils.PhoneCallHelper;

/**
 * Watches the call log. Each new missed call (with the hang-up option also a rejected call or an
 * incoming call of no duration) made after forwarding was set up, from a contact when only
 * contacts are wanted, is forwarded once to the missed-call targets as the text
 * PhoneCallHelper composes, as a MsgFwdRequest of type 1 on SO_CHANGED_NOTIF.
 */
public class MissedCallProcessor {
    public static final int MSG_TYPE_MISSED_CALL = 1;
    /** Calls older than this are not looked at. */
    private static final long SCAN_WINDOW = 30 * 60 * 1000L;
    private static final int REJECTED_TYPE = 5;
    private static final Gson gson = new Gson();
    private static final Object lock = new Object();

    private final Context context;
    private final ContentObserver observer;

    public MissedCallProcessor(App app, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                BackgroundExecutor.getInstance().submitToSinglePool(new Runnable() {
                    @Override
                    public void run() {
                        checkMissedCalls();
                    }
                });
            }
        };
    }

    public ContentObserver getObserver() {
        return observer;
    }

    private boolean isMissed(int type, long duration) {
        if (type == CallLog.Calls.MISSED_TYPE) {
            return true;
        }
        return MissedCallUtils.isHangupForwardEnabled(context)
                && (type == REJECTED_TYPE || (type == CallLog.Calls.INCOMING_TYPE && duration == 0));
    }

    private void checkMissedCalls() {
        if (!MissedCallUtils.isMissedCallFwdEnabled(context)) {
            return;
        }
        if (!PermissionChecker.hasPermission(context, Manifest.permission.READ_CALL_LOG)) {
            return;
        }
        synchronized (lock) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION},
                        CallLog.Calls.DATE + ">?",
                        new String[]{String.valueOf(System.currentTimeMillis() - SCAN_WINDOW)},
                        CallLog.Calls.DATE + " DESC");
                while (c != null && c.moveToNext()) {
                    String number = c.getString(0);
                    int type = c.getInt(1);
                    long date = c.getLong(2);
                    long duration = c.getLong(3);
                    if (TextUtils.isEmpty(number) || !isMissed(type, duration)) {
                        continue;
                    }
                    MissedCall call = new MissedCall();
                    call.setFromNumber(number);
                    call.setCallTime(date);
                    forwardOnce(call);
                }
            } catch (Exception e) {
                DebugLog.logError("read call log failed", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    private boolean isForwarded(MissedCall call) {
        String done = SettingsStore.getInstance(context).getMapValue(context, "MISSED_CALL_FWD_STATE_MAP",
                call.getFromNumber() + call.getCallTime());
        return done != null && done.equals("true");
    }

    private void forwardOnce(MissedCall call) {
        if (!MissedCallUtils.isAfterSetupTime(context, call.getCallTime()) || isForwarded(call)) {
            return;
        }
        if (MissedCallUtils.isOnlyContactEnabled(context) && !ContactUtils.isInContacts(context, call.getFromNumber())) {
            DebugLog.logDebug(context, "missed call from " + call.getFromNumber() + " not a contact, not forwarded");
            return;
        }
        IncludeTargetsBean targets = MissedCallUtils.getMissedCallTargets(context);
        if (targets == null) {
            DebugLog.logDebug(context, "no missed call targets");
            return;
        }
        MsgFwdRequest request = new MsgFwdRequest();
        request.setRecvTime(call.getCallTime());
        request.setContent(PhoneCallHelper.buildMissedCallMessage(context, call));
        request.setTarget(targets);
        request.setFrom(call.getFromNumber());
        request.setType(MSG_TYPE_MISSED_CALL);
        LanrenSMSFwdService.registerMessageReceivers(context);
        BroadcastSender.sendBroadcastWithExtra(context, LanrenSMSFwdService.ACTION_SO_CHANGED_NOTIF, gson.toJson(request));
        MissedCallUtils.recordMissedCallFwd(context, call, MsgFwdRequest.getTypeDesc(context, request));
        DebugLog.logDebug(context, "missed call from " + call.getFromNumber() + " forwarded");
    }
}
