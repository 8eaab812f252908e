package com.syvotec.wozhuan3.validation;

import java.nio.charset.Charset;

/**
 * The cipher of the texts the app exchanges with its server. crypt is its own inverse: each char
 * of the text is XORed with the low 7 bits of the key char at the same position (the key repeats),
 * so crypt(crypt(t, k), k) equals t. Only the low 7 bits of a char change, so a char stays in its
 * Unicode block and surrogate pairs stay valid. A null or empty key leaves the text as it is.
 * encrypt gives the UTF-8 bytes of crypt, decrypt reverses it.
 */
public final class CryptoUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private CryptoUtil() {
    }

    public static String crypt(String text, String key) {
        if (text == null || key == null || key.length() == 0) {
            return text;
        }
        char[] out = new char[text.length()];
        for (int i = 0; i < text.length(); i++) {
            int k = key.charAt(i % key.length()) & 0x7F;
            out[i] = (char) (text.charAt(i) ^ k);
        }
        return new String(out);
    }

    public static byte[] encrypt(String text, String key) {
        String s = crypt(text, key);
        return s == null ? null : s.getBytes(UTF8);
    }

    public static String decrypt(byte[] data, String key) {
        if (data == null) {
            return null;
        }
        return crypt(new String(data, UTF8), key);
    }
}
