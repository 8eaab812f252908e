/*
 * Carries an SMS to be sent on to a web endpoint, with device id, body, sender number and name,
 * SMS id, receive time and a map of further properties. realBody, smsKey, abortWx and webUserName
 * live only in otherProps under those keys, and their setters create the map on first use.
 * Identity is the SMS key, either a non-blank smsKey from the map or receive time, sender and body
 * joined. equals and hashCode both work on the Digest hash of that key.
 */
package com.syvotec.wozhuan3.domain;

import com.syvotec.wozhuan3.validation.Digest;
import com.syvotec.wozhuan3.validation.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SendWebRequest implements Serializable {
    private String deviceId;
    private String body;
    private String smsFrom;
    private String smsFromName;
    private String smsId;
    private Map<String, String> otherProps;
    private long smsRecvTime;

    /**
     * Copies each field, but otherProps is the same map object, so setSmsKey, setRealBody and the
     * other map setters on the copy also change the original.
     */
    public static SendWebRequest copyOf(SendWebRequest forSend) {
        SendWebRequest newOne = new SendWebRequest();
        newOne.setDeviceId(forSend.getDeviceId());
        newOne.setBody(forSend.getBody());
        newOne.setSmsFrom(forSend.getSmsFrom());
        newOne.setSmsFromName(forSend.getSmsFromName());
        newOne.setSmsRecvTime(forSend.getSmsRecvTime());
        newOne.setSmsId(forSend.getSmsId());
        newOne.setOtherProps(forSend.getOtherProps());
        return newOne;
    }

    /**
     * Gives the same value as the instance getKey(). When Digest throws, it uses the hashCode of
     * the key string.
     */
    private static String getKey(SendWebRequest mailRequest) {
        try {
            String s = mailRequest.getKeyString();
            return Digest.getInstance().digest(s);
        } catch (Exception e) {
            return String.valueOf(mailRequest.getKeyString().hashCode());
        }
    }

    private String getKeyString() {
        // Delegates to getSmsKey, so the key depends on otherProps, smsRecvTime, smsFrom and body.
        return getSmsKey();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SendWebRequest that = (SendWebRequest) o;
        if (!getKey(this).equals(getKey(that))) return false;

        return true;
    }

    public String getBody() {
        return body;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public String getRealBody() {
        // Returns null both when there is no map and when it has no "realBody" entry.
        if (this.getOtherProps() != null) {
            return this.getOtherProps().get("realBody");
        }
        return null;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public String getSmsFromName() {
        return smsFromName;
    }

    public String getSmsId() {
        return smsId;
    }

    /*
     * 短信唯一标识<br>
     */
    public String getSmsKey() {
        // A key that StringUtils.isNotBlank rejects, such as one made only of spaces, falls
        // through to the derived key.
        if (this.getOtherProps() != null) {
            String key = this.getOtherProps().get("smsKey");
            if (StringUtils.isNotBlank(key)) {
                return key;
            }
        }

        // Joined without separators: time 1700, sender "10086" and body "code 1" give
        // "170010086code 1", and a null body adds the text "null".
        return smsRecvTime + smsFrom + body;
    }

    public long getSmsRecvTime() {
        return smsRecvTime;
    }

    @Override
    public int hashCode() {
        // Hashes the digested key string that equals compares, so requests that are equal always
        // share a hash.
        return getKey().hashCode();
    }

    public void setAbortWx(boolean abort) {
        if (this.getOtherProps() == null) {
            this.setOtherProps(new HashMap<String, String>());
        }
        // The map holds strings only, so the flag is stored as "true" or "false".
        this.getOtherProps().put("abortWx", String.valueOf(abort));
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public void setRealBody(String body) {
        if (this.getOtherProps() == null) {
            this.setOtherProps(new HashMap<String, String>());
        }
        this.getOtherProps().put("realBody", body);
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public void setSmsFromName(String smsFromName) {
        this.smsFromName = smsFromName;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public void setSmsKey(String smsKey) {
        if (this.getOtherProps() == null) {
            this.setOtherProps(new HashMap<String, String>());
        }
        this.getOtherProps().put("smsKey", smsKey);
    }

    public void setSmsRecvTime(long smsRecvTime) {
        this.smsRecvTime = smsRecvTime;
    }

    public void setUserName(String userName) {
        if (this.getOtherProps() == null) {
            this.setOtherProps(new HashMap<String, String>());
        }
        // userName goes through String.valueOf(Object), so a null name is stored as the text
        // "null".
        this.getOtherProps().put("webUserName", String.valueOf(userName));
    }

    @Override
    public String toString() {
        // Builds the key digest and the raw smsKey, so printing a request also calls Digest.
        return "SendWebRequest{" +
                "key=" + getKey(this) +
                "smsKey='" + getSmsKey() + '\'' +
                ", smsFrom='" + smsFrom + '\'' +
                ", body='" + body + '\'' +
                '}';
    }

    public String getKey() {
        try {
            String s = getKeyString();
            return Digest.getInstance().digest(s);
        } catch (Exception e) {
            return String.valueOf(getKeyString().hashCode());
        }
    }
}
