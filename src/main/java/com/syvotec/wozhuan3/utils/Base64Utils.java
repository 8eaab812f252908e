/*
 * Converts between text and Base64 through Android's Base64 class, reading and writing the text as
 * UTF-8 bytes. Each String wrapper passes either flag 0, which wraps lines, or NO_WRAP to one of
 * the two flag-taking methods.
 */
package com.syvotec.wozhuan3.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class Base64Utils {
    private Base64Utils() {
    }

    public static String base64Decode(String str) {
        return base64DecodeWithFlags(str, 0);
    }

    /**
     * A null input gives null. Malformed Base64 makes Base64.decode throw
     * IllegalArgumentException, and that exception reaches the caller. Every Java platform
     * supports UTF-8, so the catch branch does not run in practice.
     */
    public static String base64DecodeWithFlags(String str, int flags) {
        if (str == null) {
            return null;
        }
        byte[] data = Base64.decode(str, flags);
        String result = null;
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    public static String base64NoWrapDecode(String str) {
        return base64DecodeWithFlags(str, Base64.NO_WRAP);
    }

    public static String base64Encode(String data) {
        return base64EncodeWithFlags(data, 0);
    }

    /**
     * For example, "hi" becomes "aGk=" with NO_WRAP. Flag 0 gives the same text with a line
     * terminator added.
     */
    public static String base64EncodeWithFlags(String data, int flags) {
        if (data == null) {
            return null;
        }
        String result = null;
        try {
            result = Base64.encodeToString(data.getBytes("UTF-8"), flags);
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    /**
     * The byte-array overload always uses the default, line-wrapping flags.
     */
    public static String base64Encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, 0);
    }

    public static String base64NoWrapEncode(String str) {
        return base64EncodeWithFlags(str, Base64.NO_WRAP);
    }
}
