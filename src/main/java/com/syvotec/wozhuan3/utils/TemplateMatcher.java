/*
 * Turns a text template holding the placeholder (dynamic_content) into a regex, then uses a match
 * of that regex to replace captured text in the template.
 */
package com.syvotec.wozhuan3.utils;

import java.util.regex.Matcher;

public class TemplateMatcher {

    public TemplateMatcher() {

    }

    /**
     * The template is not regex-quoted, so its other characters act as regex syntax, and (?s) lets
     * dots span newlines. Example: keyword "code" at the start of "code (dynamic_content)" gives
     * "(?s)^code (.*?).*".
     */
    public static String buildMatchPattern(String keyword, String template) {
        int p = template.indexOf(keyword);
        int q = p + keyword.length();
        String regexTemplate = template.replace("(dynamic_content)", "(.*?)");
        String destTemplate = "";
        if (p == 0) {
            // 以此关键字开头
            destTemplate = "(?s)^" + regexTemplate + ".*";
        } else if (q == template.length()) {
            // 以此关键字结尾
            destTemplate = "(?s).*" + regexTemplate + "$";
        } else {
            // 夹在中间
            destTemplate = "(?s).*" + regexTemplate + ".*";
        }
        return destTemplate;
    }

    /**
     * Every occurrence of the captured text in the template is replaced; an empty capture returns
     * the template unchanged and no match returns null.
     */
    public static String replaceDynamicContent(Matcher matcher, String template, String content) {
        if (matcher != null && matcher.matches()) {
            String captured = matcher.group(1);
            return captured.isEmpty() ? template : template.replace(captured, content);
        }
        return null;
    }
}
