package com.syvotec.wozhuan3.send;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.domain.SMTPConfigInfo;
import com.syvotec.wozhuan3.domain.SendMailRequest;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.MailSender;
import com.syvotec.wozhuan3.utils.EmailForwarder;
import com.syvotec.wozhuan3.utils.TextCallback;

public class PostEmailTask extends Thread {

    private static SyncHttpClient httpClient = new SyncHttpClient();
    private final SendMailRequest request;

    private static Gson gson = new Gson();

    private final String recipient;
    private final String sender;
    /**
     * Left null by the two-argument constructor, in which case no progress, success or error is
     * reported.
     */
    private TextCallback callback;
    private Context context;

    /**
     * Assigned only in the catch block, which calls notifyFailure itself, so the non-exception
     * failure branch passes null to onError.
     */
    Exception error;

    public PostEmailTask(Context context, SendMailRequest request) {
        this.context = context;
        this.request = request;
        this.recipient = request.getTo();
        this.sender = request.getSmsFrom();
    }

    /**
     * Posted through AndroidSchedulers.mainThread, so onSuccess runs on the main thread; the
     * Boolean is the unused Observable value.
     */
    private void notifySuccess(Boolean dummy) {
        if (this.callback != null) {
            this.callback.onSuccess("");
        }
    }

    /**
     * The result argument is ignored; only the exception reaches the callback, on the calling
     * thread.
     */
    private void notifyFailure(Exception e, String result) {
        if (this.callback != null) {
            this.callback.onError(e);
        }
    }

    private void finishSend() {
        // 删除 todo 记录
        EmailForwarder.removeTodoRequest(context, request);
        EmailForwarder.onEmailSent(context, request);
        if (this.callback != null) {
            Observable.just(Boolean.TRUE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::notifySuccess, e -> DebugLog.logError("", e));
        }
    }


    @Override
    public void run() {
        try {
            // 进入邮件任务
            DebugLog.logDebug(context,"PostEmailTask2 run "+request.getTo()+","+request.getRealBody());
            // onInfo runs on this worker thread, unlike onSuccess; an exception it throws is
            // caught below and reported as a failure.
            if (this.callback != null) {
                this.callback.onInfo("start");
            }

            String result = "";
            // 1. 判断发送方式
            if (!request.getSendViaSMTP()) {
                // 2. 检查是否已发送
                if (EmailForwarder.isEmailSent(context, request.getKey())) {
                    // The duplicate check is keyed by request.getKey() and applies only to the
                    // server path.
                    DebugLog.logDebug(context, "warning,duplicated fwd " + request.getBody() + " to email " + request.getTo() + "," + request.getDate());
                    return;
                }
                DebugLog.logDebug(context,"realreal fwd "+request.getBody()+" to email " + request.getTo());
                // 3. POST 到存储邮件服务器
                result = httpClient.requestTextWithParam(context, ApiUrls.emailSaveUrl(context), gson.toJson(request));
                } else {
                    // 4. 本地 SMTP 发送
                    DebugLog.logDebug(context,"sending smtp email " + request.getRealBody() );
                    // A null SMTP config skips sending entirely and falls through to the result
                    // check with result unchanged.
                    SMTPConfigInfo config = MailSender.getSmtpConfig(context);
                    if (config != null) {
                        DebugLog.logDebug(context,"start send smtp email with smtp config info " + config);
                        boolean done = EmailForwarder.sendMailViaSmtp(context, config, request);
                        if (done) {
                            // Returning here keeps the result check below from finishing or
                            // failing the same request a second time.
                            finishSend();
                            return;
                        } else {
                            DebugLog.logDebug(context, "sending smtp failed");
                        }

                    }

                }
                // 5. 检查结果
                if (result != null && result.length() > 0 && result.trim().contains("")) {
                    finishSend();
                } else {
                    // 6. 失败回调
                    notifyFailure(error, result);
                    if (error != null) {
                        DebugLog.logDebug(context, "send email from " + sender + " failed:" + error.getMessage());
                    }
                }
            } catch(Exception e){
                // 7. 异常处理
                error = e;
                DebugLog.logError("", e);
                // HTTP, SMTP and callback exceptions all end here, after the error field is set.
                notifyFailure(e, "failed");
            }
        }

    /**
     * Same setup as the two-argument constructor, plus the callback used for start, success and
     * failure reports.
     */
    public PostEmailTask(Context context, SendMailRequest request, TextCallback callback) {
        this.context = context;
        this.request = request;
        this.recipient = request.getTo();
        this.sender = request.getSmsFrom();
        this.callback = callback;
    }
}
