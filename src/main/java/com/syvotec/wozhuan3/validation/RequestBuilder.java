package com.syvotec.wozhuan3.validation;

/**
 * Builds the envelope of a request (JSON crypted with the request's key, then Base64) and opens
 * the envelope of a reply, which the server builds the same way with the reply's key.
 */
public final class RequestBuilder {
    private RequestBuilder() {
    }

    public static RequestEnvelope<String> encrypt(Base64Codec codec, String json, String key) {
        return new RequestEnvelope<String>(codec.encode(CryptoUtil.crypt(json, key)));
    }

    /**
     * Null when the envelope is empty or not Base64. A reply in the URL-safe form of
     * PayloadEncoder is accepted as well.
     */
    public static String decrypt(Base64Codec codec, RequestEnvelope<?> envelope, String key) {
        if (envelope == null || envelope.getPayload() == null) {
            return null;
        }
        String payload = String.valueOf(envelope.getPayload()).trim();
        if (payload.length() == 0) {
            return null;
        }
        try {
            return CryptoUtil.crypt(codec.decode(PayloadEncoder.decode(payload)), key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
