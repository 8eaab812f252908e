/*
 * Fans one incoming message request out to every forwarding channel its target enables: web,
 * email, network push, SMS and WeChat. run first checks that the app is enabled and, when the
 * license is not valid, that this month's forward count is at most 15. It then hands dispatch to a
 * one-thread executor, which skips requests already processed or arriving while the auto switch is
 * off. Each enabled channel is queued as its own job on a six-thread or two-thread shared pool,
 * and the request is marked processed once the jobs are queued, not when they finish.
 */
package com.syvotec.wozhuan3.send;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.utils.FwdByNetPushUtils;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.SmsForwarder2;
import com.syvotec.wozhuan3.utils.EmailForwarder;
import com.syvotec.wozhuan3.utils.FwdStatUtils;
import com.syvotec.wozhuan3.utils.MsgFwdProcessUtils;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.WxForwardManager;
import com.syvotec.wozhuan3.utils.WebForwarder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Although it extends Thread, run only performs the checks and queues dispatch, so the thread ends
 * before any channel has sent anything.
 */
public class MsgFwdTask extends Thread {
    private final MsgFwdRequest request;
    private final Context context;
    /**
     * Static and shared by all tasks, so dispatch for successive requests runs one at a time in
     * submission order, and one request's processed check and mark finish before the next
     * request's check begins.
     */
    private static Executor singleExecutor = Executors.newFixedThreadPool(1);
    /**
     * Static pools cap concurrency across all tasks, not per message: at most two or six channel
     * sends run at once app-wide.
     */
    private static Executor limitedExecutor = Executors.newFixedThreadPool(2);
    private static Executor poolExecutor = Executors.newFixedThreadPool(6); // 高并发

    public MsgFwdTask(Context context, MsgFwdRequest request) {
        this.context = context;
        this.request = request;
    }

    /**
     * Called once per enabled channel, so the keyword setting is read at queue time; with it set,
     * channels go to the six-thread pool, otherwise they share the two-thread pool.
     */
    private static Executor chooseExecutor(Context context) {
        Boolean hasChannelKeyword = SmsAppHelper.hasChannelKeyword(context);
        if (hasChannelKeyword) {
            return poolExecutor;
        } else {
            return limitedExecutor; // 限流池
        }
    }

    /**
     * Returns false only when the app is disabled or, without a valid license, more than 15
     * forwards are counted this month: count 16 aborts, count 15 still forwards. An exception from
     * the count or license check is logged and the request is allowed.
     */
    private boolean canForward() {
        if (App.isAppDisabled(context)) {
            DebugLog.logDebug(context, "app disabled ,mfr process aborted");
            return false;
        }
        try {
            // 检查当月转发数量
            int monthFwdCount = FwdStatUtils.getMonthFwdCount(context);

            // 检查license有效性
            if (!LicenseManager.isLicenseValid(context)) {
                if (monthFwdCount > 15) {
                    DebugLog.logDebug(context, "exceed month fwd count,this mfr fwd aborted." + monthFwdCount);
                    return false;
                }
            }

        } catch (Exception e) {
            DebugLog.logError("", e);
        }
        return true;
    }

    /**
     * The unused Boolean lets each forwardTo method and dispatch serve as the onNext consumer of
     * Observable.just(Boolean.TRUE).
     */
    private void forwardToWx(Boolean dummy) {
        WxForwardManager.forwardRequest(context, request);
    }

    private void forwardToWeb(Boolean dummy) {
        WebForwarder.sendMsgFwd(context, request);
    }

    private void forwardToEmail(Boolean dummy) {
        EmailForwarder.forwardSmsByEmail(context, request);
    }

    private void forwardToNet(Boolean dummy) {
        FwdByNetPushUtils.forwardRequest(context, request);
    }

    private void forwardToSms(Boolean dummy) {
        SmsForwarder2.forwardToSmsTargets(context, request);
    }

    private void dispatch(Boolean go) {
        forwardAll();
    }

    /**
     * Both early returns happen before the try block, so a request skipped here is not marked
     * processed and can still be forwarded if it arrives again after the switch is turned on.
     */
    private void forwardAll() {
        // 检查是否已处理过
        if (MsgFwdProcessUtils.isProcessed(context, request)) {
            DebugLog.logDebug(context, "" + request.getContent() + " already processed.");
            return;
        }

        if (!SmsAppHelper.isAutoSwitchOn(context)) {
            DebugLog.logDebug(context, "" + request.getContent() + " fwd abort due to global switch off.");

            return;
        }

        try {
            // 转发到Web

            if (request != null && request.getTarget() != null) {
                // Each channel gets a separate job, so a slow or failing channel neither delays
                // nor stops the others; its errors are only logged.
                if (request.getTarget().isFwdToWeb()) {
                    Observable.just(Boolean.TRUE)
                            .observeOn(Schedulers.from(chooseExecutor(context)))
                            .subscribe(this::forwardToWeb, error -> DebugLog.logError( "", error));
                }
            }

            // 转发到邮件
            if (request != null && request.getTarget() != null) {
                if (request.getTarget().isFwdToEmail()) {
                    Observable.just(Boolean.TRUE)
                            .observeOn(Schedulers.from(chooseExecutor(context)))
                            .subscribe(this::forwardToEmail, error -> DebugLog.logError( "", error));
                }
            }

            // 转发到网络
            if (request != null && request.getTarget() != null) {
                if (request.getTarget().isFwdToNet()) {
                    Observable.just(Boolean.TRUE)
                            .observeOn(Schedulers.from(chooseExecutor(context)))
                            .subscribe(this::forwardToNet, error -> DebugLog.logError( "", error));
                }
            }

            // 转发到短信

            if (request != null && request.getTarget() != null) {
                if (request.getTarget().isFwdToSMS()) {
                    Observable.just(Boolean.TRUE)
                            .observeOn(Schedulers.from(chooseExecutor(context)))
                            .subscribe(this::forwardToSms, error -> DebugLog.logError("", error));
                }
            }
            // 转发到微信

            if (request != null && request.getTarget() != null) {
                if (request.getTarget().isFwdToWx()) {
                    Observable.just(Boolean.TRUE)
                            .observeOn(Schedulers.from(chooseExecutor(context)))
                            .subscribe(this::forwardToWx, error -> DebugLog.logError( "", error));
                }
            }
        }finally {
            // Runs even if queuing a channel throws, so the request counts as processed whether or
            // not any send later succeeds, and a repeat of it stops at the isProcessed check.
            MsgFwdProcessUtils.markProcessed(context, request);
        }
    }

    @Override
    public void run() {
        if (!canForward()) {
            return;
        }

        // observeOn moves dispatch onto the single executor, so run returns right after queuing
        // it.
        Observable.just(Boolean.TRUE)
                .observeOn(Schedulers.from(singleExecutor))
                .subscribe(this::dispatch, e -> DebugLog.logError( "", e));
    }
}
