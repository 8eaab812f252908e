package com.lanrensms.base.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Null, empty and blank checks and a few text tests. Open for extension: the app's own string
 * helper builds on it.
 */
public class TextUtils {

    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    private static final Pattern DIGITS = Pattern.compile("[0-9]+");
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");

    protected TextUtils() {
    }

    /** True for null or "". Whitespace counts as text. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True for null, "" or whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** True when the text is one or more ASCII digits and nothing else. */
    public static boolean isNumeric(String s) {
        return s != null && DIGITS.matcher(s).matches();
    }

    /** True for a single http or https address with a host; text holding whitespace is refused. */
    public static boolean isValidUrl(String s) {
        if (isBlank(s) || WHITESPACE.matcher(s).find()) {
            return false;
        }
        try {
            URL url = new URL(s);
            String protocol = url.getProtocol();
            return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
                    && isNotEmpty(url.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /** Splits on runs of whitespace and drops empty parts; null or blank gives an empty list. */
    public static List<String> splitToList(String s) {
        List<String> list = new ArrayList<String>();
        if (isBlank(s)) {
            return list;
        }
        for (String part : WHITESPACE.split(s.trim())) {
            if (part.length() > 0) {
                list.add(part);
            }
        }
        return list;
    }
}
