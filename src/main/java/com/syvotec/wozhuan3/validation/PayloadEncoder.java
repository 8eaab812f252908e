package com.syvotec.wozhuan3.validation;

/**
 * Makes a Base64 payload safe for a URL query parameter: '+' becomes '-', '/' becomes '_', and
 * line breaks and '=' padding are dropped. decode restores the standard Base64 text.
 */
public final class PayloadEncoder {
    private PayloadEncoder() {
    }

    public static String encode(Object payload) {
        if (payload == null) {
            return null;
        }
        String s = String.valueOf(payload);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                sb.append('-');
            } else if (c == '/') {
                sb.append('_');
            } else if (c != '=' && c != '\n' && c != '\r') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(encoded.length() + 2);
        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            if (c == '-') {
                sb.append('+');
            } else if (c == '_') {
                sb.append('/');
            } else if (c != '\n' && c != '\r' && c != '=') {
                sb.append(c);
            }
        }
        while (sb.length() % 4 != 0) {
            sb.append('=');
        }
        return sb.toString();
    }
}
