/*
 * Adds random uppercase alphanumeric strings and email checks on top of the inherited TextUtils,
 * using its isNotEmpty and EMAIL_PATTERN.
 */
package com.syvotec.wozhuan3.utils;

import com.lanrensms.base.utils.TextUtils;

import java.util.Random;

public class StringHelper extends TextUtils {

    private static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    private static Random random = new Random();

    /**
     * Each step scales a nextFloat value in [0,1) to an index in the 36-character charset; a len
     * of 0 or less returns "".
     */
    public static String randomString(int len) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < len) {
            int index = (int) (random.nextFloat() * charset.length());
            sb.append(charset.charAt(index));
        }
        return sb.toString();
    }

    public static boolean isEmail(String email) {
        return isNotEmpty(email) && EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean areAllEmails(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        if (s.indexOf(" ") == -1) {
            return isEmail(s);
        }
        String[] emails = s.split(" ");
        for (String each : emails) {
            if (!isEmail(each)) {
                return false;
            }
        }
        return true;
    }
}
