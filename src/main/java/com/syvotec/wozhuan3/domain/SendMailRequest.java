/*
 * Carries one request to send an SMS on as email, with recipient, subject, mail body, device id,
 * extra properties, and the SMS's own text, sender, receive time and ids. Identity rests on the
 * string smsKey followed by to. equals compares Digest hashes of that string and falls back to the
 * string's hashCode when digesting throws, while hashCode uses the raw string. getKey2 builds a
 * second key from the receive date, sender and original text.
 */
package com.syvotec.wozhuan3.domain;

import com.syvotec.wozhuan3.validation.Digest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SendMailRequest implements Serializable {
    private String to;
    private String subject;
    private String body;
    private String deviceId;
    /**
     * Starts as an empty map, but setProps replaces the reference, so it can become null.
     */
    private Map<String, String> props = new HashMap<>();
    /**
     * 短信原始内容
     */
    private String realBody;
    private String date;
    private String reqId;
    private boolean sendViaSMTP;
    private long smsRecvDate;
    /**
     * 短信来源号码
     */
    private String smsFrom;
    private String smsId;
    /**
     * 短信唯一标识
     */
    private String smsKey;

    /**
     * Both equals and the public getKey go through here. When Digest throws, the decimal
     * String.hashCode of the same text is used as the key instead.
     */
    private static String getKey(SendMailRequest mailRequest) {
        try {
            String s = mailRequest.getKeyString();
            return Digest.getInstance().digest(s);
        } catch (Exception e) {
            return String.valueOf(mailRequest.getKeyString().hashCode());
        }
    }

    private String getKeyString() {
        return getSmsKey() + getTo();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SendMailRequest that = (SendMailRequest) o;
        // Only the keys are compared, so requests with different subjects or bodies but the same
        // smsKey and recipient are equal.
        if (!getKey(this).equals(getKey(that))) return false;

        return true;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getKey() {
        return SendMailRequest.getKey(this);
    }

    public String getKey2() {
        // Concatenated with no separator: date 1000, sender "10086" and realBody "hi" give
        // "100010086hi" before digesting. If Digest throws, the hashCode of that text is used
        // instead.
        String s = getSmsRecvDate() + getSmsFrom() + getRealBody();
        try {
            return Digest.getInstance().digest(s);
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }

    public Map<String, String> getProps() {
        return props;
    }

    public String getRealBody() {
        return realBody;
    }

    public String getReqId() {
        return reqId;
    }

    public boolean getSendViaSMTP() {
        return sendViaSMTP;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public String getSmsId() {
        return smsId;
    }

    public String getSmsKey() {
        return smsKey;
    }

    public long getSmsRecvDate() {
        return smsRecvDate;
    }

    public String getSubject() {
        return subject;
    }

    public String getTo() {
        return to;
    }

    @Override
    public int hashCode() {
        // Hashes the undigested key string, so hashing never calls Digest.
        return getKeyString().hashCode();
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }

    public void setRealBody(String realBody) {
        this.realBody = realBody;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setSendViaSMTP(boolean sendViaSMTP) {
        this.sendViaSMTP = sendViaSMTP;
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public void setSmsRecvDate(long smsRecvDate) {
        this.smsRecvDate = smsRecvDate;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
