package com.syvotec.wozhuan3.domain;

/**
 * An incoming message kept under a tag (see Tag).
 */
public class TagedMessage extends MessageIn {
    public TagedMessage() {
    }
}
