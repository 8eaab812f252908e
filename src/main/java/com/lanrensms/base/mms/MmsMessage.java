package com.lanrensms.base.mms;

/**
 * One row of the MMS store (content://mms): its id, thread, time and subject. The text and the
 * sender are read on demand through {@link MmsReader}.
 */
public class MmsMessage {

    private long id;
    private long threadId;
    /** Milliseconds since the epoch (the store keeps seconds). */
    private long date;
    private String subject;

    public MmsMessage() {
    }

    public MmsMessage(long id, long threadId, long date, String subject) {
        this.id = id;
        this.threadId = threadId;
        this.date = date;
        this.subject = subject;
    }

    public long getId() {
        return id;
    }

    public long getThreadId() {
        return threadId;
    }

    public long getDate() {
        return date;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public String toString() {
        return "MmsMessage{id=" + id + ", threadId=" + threadId + ", date=" + date + "}";
    }
}
