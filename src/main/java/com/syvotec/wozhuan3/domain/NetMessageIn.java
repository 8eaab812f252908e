package com.syvotec.wozhuan3.domain;

/**
 * A message that arrived by net push rather than from the SIM.
 */
public class NetMessageIn extends MessageIn {
    public NetMessageIn() {
    }
}
