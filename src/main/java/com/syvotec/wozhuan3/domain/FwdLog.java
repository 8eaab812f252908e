package com.syvotec.wozhuan3.domain;

import android.content.Context;

import com.syvotec.wozhuan3.common.domain.SendNetRequest;
import com.syvotec.wozhuan3.common.domain.WebhookTask;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;

import java.util.Map;

/**
 * One completed forward as the forward-log screen lists it: what was sent, by which rule, on
 * which channel (destMessageType), from whom, to whom and when (epoch milliseconds).
 */
public class FwdLog {
    private String content;
    private String ruleName;
    private String destMessageType;
    private String from;
    private String fwdTo;
    private long datetime;

    public FwdLog() {
    }

    private static FwdLog build(String content, String ruleName, String type, String from, String to, long time) {
        FwdLog log = new FwdLog();
        log.setContent(content);
        log.setRuleName(ruleName);
        log.setDestMessageType(type);
        log.setFrom(from);
        log.setFwdTo(to);
        log.setDatetime(time);
        return log;
    }

    private static String prop(Map<String, String> props, String name) {
        return props == null ? null : props.get(name);
    }

    private static String firstNonEmpty(String a, String b) {
        return (a != null && a.length() > 0) ? a : b;
    }

    /**
     * An SMS forward; ext1 holds the rule name when the log is recorded.
     */
    public static FwdLog getLog(SMSForwardLog log) {
        long time = log.getTime() > 0 ? log.getTime() : System.currentTimeMillis();
        return build(log.getMsg(), log.getExt1(), "SMS", log.getFrom(), log.getTo(), time);
    }

    public static FwdLog getLog(SendMailRequest req) {
        return build(firstNonEmpty(req.getRealBody(), req.getBody()), prop(req.getProps(), "ruleName"),
                "Email", req.getSmsFrom(), req.getTo(), System.currentTimeMillis());
    }

    public static FwdLog getLog(SendNetRequest req) {
        return build(firstNonEmpty(req.getRealBody(), req.getBody()), prop(req.getOtherProps(), "ruleName"),
                "Net", req.getSmsFrom(), req.getTargetNumber(), System.currentTimeMillis());
    }

    public static FwdLog getLog(SendWebRequest req) {
        return build(firstNonEmpty(req.getRealBody(), req.getBody()), prop(req.getOtherProps(), "ruleName"),
                "Web", req.getSmsFrom(), prop(req.getOtherProps(), "webUserName"), System.currentTimeMillis());
    }

    public static FwdLog getLog(SendWxRequest req) {
        return build(firstNonEmpty(req.getRealBody(), req.getBody()), prop(req.getOtherProps(), "ruleName"),
                "WeChat", req.getSmsFrom(), req.getWxNumber(), System.currentTimeMillis());
    }

    public static FwdLog getLog(WebhookTask task, String url) {
        return build(task.getMessageContent(), prop(task.getOtherProps(), "ruleName"),
                "Webhook", prop(task.getOtherProps(), "from"), url, System.currentTimeMillis());
    }

    public static FwdLog getLog(WzBotTasks task) {
        return build(task.getMessageContent(), prop(task.getOtherProps(), "ruleName"),
                "Telegram", prop(task.getOtherProps(), "from"), task.getTargetUsernames(), System.currentTimeMillis());
    }

    /**
     * A missed call handled by the rule named ruleName.
     */
    public static FwdLog getLog(Context context, MissedCall missedCall, String ruleName) {
        long time = missedCall.getCallTime() > 0 ? missedCall.getCallTime() : System.currentTimeMillis();
        return build(missedCall.getFromNumber(), ruleName, "MissedCall", missedCall.getFromNumber(), null, time);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getDestMessageType() {
        return destMessageType;
    }

    public void setDestMessageType(String destMessageType) {
        this.destMessageType = destMessageType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFwdTo() {
        return fwdTo;
    }

    public void setFwdTo(String fwdTo) {
        this.fwdTo = fwdTo;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    @Override
    public String toString() {
        return "FwdLog{" +
                "type='" + destMessageType + '\'' +
                ", rule='" + ruleName + '\'' +
                ", from='" + from + '\'' +
                ", to='" + fwdTo + '\'' +
                ", datetime=" + datetime +
                '}';
    }
}
