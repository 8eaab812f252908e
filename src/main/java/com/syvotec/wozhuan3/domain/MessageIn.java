package com.syvotec.wozhuan3.domain;

import com.syvotec.wozhuan3.validation.Digest;

import java.util.Map;

/**
 * An incoming message. Its identity is getKey(): the hash of receive time, sender and body, unless
 * a key was set explicitly (a message rebuilt from a forward request carries the request's key).
 */
public class MessageIn implements ISMS {
    private String messageId;
    private long recvDate;
    private long myRecvDate;
    private String fromAddress;
    private String toAddress;
    private String body;
    /**
     * 0 for an SMS; getType() reports it, and lists read 0 as incoming.
     */
    private int type;
    private int threadId;
    private boolean unRead;
    /**
     * -1 until the receiving SIM slot is known.
     */
    private int simcardSlotIndex = -1;
    private Map<String, Object> states;
    private String key;

    public MessageIn() {
    }

    /**
     * Hash of recvDate, sender and body concatenated in that order, the text other code hashes to
     * look a message up by content. Falls back to the String hash if the digest fails.
     */
    public static String getKey(long recvDate, String fromAddress, String body) {
        String raw = recvDate + fromAddress + body;
        try {
            return Digest.getInstance().hash(raw);
        } catch (Exception e) {
            return String.valueOf(raw.hashCode());
        }
    }

    public String getKey() {
        if (key != null && key.length() > 0) {
            return key;
        }
        return getKey(getRecvDate(), getFromAddress(), getBody());
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Key of sender and body without the time, so the same text from the same sender received
     * twice gives the same key.
     */
    public String getKey2() {
        String raw = getFromAddress() + getBody();
        try {
            return Digest.getInstance().hash(raw);
        } catch (Exception e) {
            return String.valueOf(raw.hashCode());
        }
    }

    @Override
    public long getOccurTime() {
        return getRecvDate();
    }

    @Override
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    @Override
    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getRecvDate() {
        return recvDate;
    }

    public void setRecvDate(long recvDate) {
        this.recvDate = recvDate;
    }

    public long getMyRecvDate() {
        return myRecvDate;
    }

    public void setMyRecvDate(long myRecvDate) {
        this.myRecvDate = myRecvDate;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    public int getSimcardSlotIndex() {
        return simcardSlotIndex;
    }

    public void setSimcardSlotIndex(int simcardSlotIndex) {
        this.simcardSlotIndex = simcardSlotIndex;
    }

    public Map<String, Object> getStates() {
        return states;
    }

    public void setStates(Map<String, Object> states) {
        this.states = states;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageIn)) return false;
        return getKey().equals(((MessageIn) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return "MessageIn{" +
                "messageId='" + messageId + '\'' +
                ", recvDate=" + recvDate +
                ", fromAddress='" + fromAddress + '\'' +
                ", body='" + body + '\'' +
                ", simcardSlotIndex=" + simcardSlotIndex +
                '}';
    }
}
