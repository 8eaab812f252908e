/*
 * Hashes a string with MD5 and returns the digest as lowercase hexadecimal.
 */
package com.syvotec.wozhuan3.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    // 生成字符串的MD5
    public static String md5(String str) {
        String md5Str = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            byte[] m = md5.digest();

            StringBuffer md5sb = new StringBuffer();
            for (int i = 0; i < m.length; i++) {
                // Masking with 0xff turns a signed byte into 0 to 255, and padding keeps two
                // digits per byte. For example, byte 10 becomes "a" and then "0a", so the result
                // has 32 characters.
                String hex = Integer.toHexString(m[i] & 0xff);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                md5sb.append(hex);
            }

            md5Str = md5sb.toString();


        } catch (NoSuchAlgorithmException nsa) {
            // If MD5 is unavailable, the empty string is returned.
            Log.e("WoZhuan2", nsa.getMessage());
        }
        return md5Str;
    }

}
