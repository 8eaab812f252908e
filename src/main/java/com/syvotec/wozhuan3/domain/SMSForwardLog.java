/*
 * Holds one record of a forwarded SMS, with its sender, recipient, text, send result, device and
 * message ids, and times. Records sort newest first by time. Equality and hashing use only the id,
 * so two records with the same id count as equal even when every other field differs.
 * getFormattedTime renders time through one static SimpleDateFormat. toString labels the record
 * Auto or Manual from autoForward.
 */
package com.syvotec.wozhuan3.domain;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSForwardLog implements Comparable {
    private long id;

    /**
     * Epoch milliseconds, because getFormattedTime passes it straight to new Date(long).
     */
    private long time;

    private String from;

    private String msg;

    private String msgSentResult;

    private String to;

    private String ext1;

    private String ext2;

    private String ext3;

    private String deviceId;

    private String msgId;
    private long todoTime;
    /**
     * Defaults to true, so a record is labelled Auto in toString unless setAutoForward(false) is
     * called.
     */
    private boolean autoForward = true;

    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public int compareTo(Object o) {
        // Subtracts this time from the other's, so a later record sorts first: with this.time=200
        // and other.time=100, r is -100 and the result is -1. The long is reduced to its sign
        // instead of cast to int, so a large gap cannot wrap around. Passing anything other than
        // an SMSForwardLog throws ClassCastException at the cast.
        long r = ((SMSForwardLog) o).getTime() - this.getTime();
        if (r == 0) {
            return 0;
        }
        return r < 0 ? -1 : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof SMSForwardLog)) {
            return false;
        }
        // Only the id decides equality; time, text and addresses are ignored.
        return this.getId() == ((SMSForwardLog) o).getId();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getExt1() {
        return ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public String getFormattedTime() {
        return dateFormat.format(new Date(this.getTime()));
    }

    public String getFrom() {
        return from;
    }

    public long getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgSentResult() {
        return msgSentResult;
    }

    public long getTime() {
        return time;
    }

    public String getTo() {
        return to;
    }

    public long getTodoTime() {
        return todoTime;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, so records that are
        // equal by id share a hash.
        return (int) (id ^ (id >>> 32));
    }

    public boolean isAutoForward() {
        return autoForward;
    }

    public void setAutoForward(boolean autoForward) {
        this.autoForward = autoForward;
    }

    public void setDeviceId(String sentDeviceId) {
        this.deviceId = sentDeviceId;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * The setter name differs from the field, but it fills msgSentResult, which getMsgSentResult
     * returns.
     */
    public void setSentResult(String sentResult) {
        this.msgSentResult = sentResult;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTodoTime(long todoTime) {
        this.todoTime = todoTime;
    }

    @Override
    public String toString() {
        // A null recipient drops the ",to:" part entirely, giving for example "Manual
        // from:10086,msg:hi,time=5".
        return (isAutoForward() ? "Auto" : "Manual") +
                " from:" + from + (to == null ? "" : ",to:" + to) + ",msg:" + msg +
                ",time=" + time;
    }
}
