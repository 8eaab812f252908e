package com.syvotec.wozhuan3.domain;

/**
 * An outgoing (sent) message. Two sent messages are equal when time, recipient and body match.
 */
public class MessageOut implements ISMS {
    private String messageId;
    private long sentDate;
    private String fromAddress;
    private String toAddress;
    private String body;
    private int threadId;

    public MessageOut() {
    }

    @Override
    public long getOccurTime() {
        return getSentDate();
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

    /**
     * Always 1: lists read 1 as outgoing.
     */
    @Override
    public int getType() {
        return 1;
    }

    public long getSentDate() {
        return sentDate;
    }

    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }

    private String identity() {
        return sentDate + "|" + toAddress + "|" + body;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageOut)) return false;
        return identity().equals(((MessageOut) o).identity());
    }

    @Override
    public int hashCode() {
        return identity().hashCode();
    }

    @Override
    public String toString() {
        return "MessageOut{" +
                "messageId='" + messageId + '\'' +
                ", sentDate=" + sentDate +
                ", toAddress='" + toAddress + '\'' +
                ", body='" + body + '\'' +
                '}';
    }
}
