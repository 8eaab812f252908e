package com.syvotec.wozhuan3.domain;

import java.io.Serializable;

/**
 * One message of the SMS lists, incoming (type 0) or outgoing (type 1).
 */
public interface ISMS extends Serializable {
    long getOccurTime();

    String getBody();

    String getFromAddress();

    String getMessageId();

    int getThreadId();

    String getToAddress();

    int getType();
}
