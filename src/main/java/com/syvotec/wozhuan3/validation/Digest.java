package com.syvotec.wozhuan3.validation;

import com.syvotec.wozhuan3.utils.Md5Utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Identity keys of messages and requests: digest is the MD5 hex of the text, hash its SHA-1 hex.
 * Null text gives null.
 */
public final class Digest {
    private static final Digest INSTANCE = new Digest();

    private Digest() {
    }

    public static Digest getInstance() {
        return INSTANCE;
    }

    public String digest(String s) {
        if (s == null) {
            return null;
        }
        return Md5Utils.md5(s);
    }

    public String hash(String s) {
        if (s == null) {
            return null;
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] bytes = sha1.digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
