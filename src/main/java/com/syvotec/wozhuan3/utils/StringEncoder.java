package com.syvotec.wozhuan3.utils;

import android.util.Base64;

/**
 * Bytes to one-line Base64 text and back.
 */
public final class StringEncoder {
    private static final StringEncoder INSTANCE = new StringEncoder();

    private StringEncoder() {
    }

    public static StringEncoder getInstance() {
        return INSTANCE;
    }

    public String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
