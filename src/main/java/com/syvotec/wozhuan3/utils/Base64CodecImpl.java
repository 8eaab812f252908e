/*
 * Adapts the Base64Codec interface to Base64Utils, encoding and decoding text as UTF-8 Base64
 * without line breaks.
 */
package com.syvotec.wozhuan3.utils;

import com.syvotec.wozhuan3.validation.Base64Codec;

public final class Base64CodecImpl implements Base64Codec {
    private static Base64CodecImpl instance = null;

    private Base64CodecImpl() {
    }

    /**
     * Creates the single instance the first time it is asked for, and returns that same object on
     * every later call.
     */
    public static Base64CodecImpl getInstance() {
        if (instance == null) {
            instance = new Base64CodecImpl();
        }
        return instance;
    }

    @Override
    public String decode(String str) {
        return Base64Utils.base64NoWrapDecode(str);
    }

    @Override
    public String encode(String str) {
        return Base64Utils.base64NoWrapEncode(str);
    }
}
