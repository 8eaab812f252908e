package com.syvotec.wozhuan3.validation;

/**
 * A payload as it travels to or from the server: the Base64 text of the crypted JSON.
 */
public class RequestEnvelope<T> {
    private final T payload;

    public RequestEnvelope(T payload) {
        this.payload = payload;
    }

    public T getPayload() {
        return payload;
    }
}
