package com.syvotec.wozhuan3.domain;

/**
 * A row of the app's own SMS table. readState 1 means unread and 0 read; type 1 is received and
 * 2 sent; datetime is "yyyy-MM-dd HH:mm:ss".
 */
public class SMS {
    private int id;
    private String address;
    private String msgBody;
    private int readState;
    private String datetime;
    private int threadID;
    private int type;

    public SMS() {
    }

    /**
     * A received message, unread.
     */
    public SMS(String address, String msgBody, int threadID, String datetime) {
        this(address, msgBody, 1, datetime, threadID, 1);
    }

    public SMS(String address, String msgBody, int readState, String datetime, int threadID, int type) {
        this.address = address;
        this.msgBody = msgBody;
        this.readState = readState;
        this.datetime = datetime;
        this.threadID = threadID;
        this.type = type;
    }

    public int get_id() {
        return id;
    }

    public void set_id(int id) {
        this.id = id;
    }

    public String get_address() {
        return address;
    }

    public void set_address(String address) {
        this.address = address;
    }

    public String get_msg_body() {
        return msgBody;
    }

    public void set_msg_body(String msgBody) {
        this.msgBody = msgBody;
    }

    public int get_readState() {
        return readState;
    }

    public void set_readState(int readState) {
        this.readState = readState;
    }

    public String get_datetime() {
        return datetime;
    }

    public void set_datetime(String datetime) {
        this.datetime = datetime;
    }

    public int get_threadID() {
        return threadID;
    }

    public void set_threadID(int threadID) {
        this.threadID = threadID;
    }

    public int get_type() {
        return type;
    }

    public void set_type(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SMS{" +
                "id=" + id +
                ", address='" + address + '\'' +
                ", body='" + msgBody + '\'' +
                ", readState=" + readState +
                ", datetime='" + datetime + '\'' +
                ", threadID=" + threadID +
                ", type=" + type +
                '}';
    }
}
