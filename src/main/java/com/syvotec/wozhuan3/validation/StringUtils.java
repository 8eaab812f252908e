package com.syvotec.wozhuan3.validation;

import com.syvotec.wozhuan3.utils.StringHelper;

/**
 * The app's string checks. Blank means null, empty or only whitespace.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean hasText(String s) {
        return isNotBlank(s);
    }

    /**
     * True for a non-empty string of the digits 0-9 only.
     */
    public static boolean isDigits(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmail(String s) {
        return StringHelper.isEmail(s);
    }
}
