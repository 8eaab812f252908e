package com.syvotec.wozhuan3.utils;

/**
 * Supplies the body of a POST when the request runs.
 */
public interface PayloadProvider {
    String getPayload() throws Exception;
}
