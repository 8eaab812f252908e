package com.syvotec.wozhuan3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class TemplateMatcherTest {

    private static Matcher match(String keyword, String template, String sms) {
        return Pattern.compile(TemplateMatcher.buildMatchPattern(keyword, template)).matcher(sms);
    }

    @Test
    public void dynamicContentIsCapturedWhereverTheKeywordStands() {
        assertEquals("(?s)^code:(.*?).*", TemplateMatcher.buildMatchPattern("code:", "code:(dynamic_content)"));
        assertEquals("(?s).*(.*?) is your code$", TemplateMatcher.buildMatchPattern("is your code", "(dynamic_content) is your code"));
        Matcher m = match("code", "your code (dynamic_content) end", "Hi, your code 1234 end now");
        assertEquals("your code XXXX end", TemplateMatcher.replaceDynamicContent(m, "your code 1234 end", "XXXX"));
        m = match("code", "your code (dynamic_content) end", "Hi, your code 1234 end now");
        assertEquals("your code $5 end", TemplateMatcher.replaceDynamicContent(m, "your code 1234 end", "$5"));
    }

    @Test
    public void nothingIsReplacedWhenTheMessageDoesNotMatch() {
        assertNull(TemplateMatcher.replaceDynamicContent(match("code", "code(dynamic_content)", "hello"), "code", "x"));
    }
}
