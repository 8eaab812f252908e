package com.syvotec.wozhuan3.domain;

/**
 * A message sent by net push rather than by SMS.
 */
public class NetMessageOut extends MessageOut {
    public NetMessageOut() {
    }
}
