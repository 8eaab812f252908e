package com.syvotec.wozhuan3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.MessageProcessor;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsRuleMatchTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final MessageRuleMatcher matcher = new MessageRuleMatcher(ctx);
    private final long now = System.currentTimeMillis();

    private Rule rule(int type, String from, String keyword) {
        Rule rule = new Rule();
        rule.setType(type);
        rule.setFrom(from);
        rule.setFromContent(keyword);
        rule.setEnable(true);
        rule.setCreateTime(now - 60 * 1000L);
        return rule;
    }

    private MessageIn msg(String from, String body, long recvDate) {
        MessageIn mi = new MessageIn();
        mi.setFromAddress(from);
        mi.setBody(body);
        mi.setRecvDate(recvDate);
        return mi;
    }

    private MessageIn msg(String from, String body) {
        return msg(from, body, now);
    }

    @Test
    public void rulesMatchBySenderKeywordBothOrAny() {
        Rule bySender = rule(0, "10086 95555", null);
        assertTrue(matcher.isRuleMatched(msg("95555", "hi"), bySender));
        assertFalse(matcher.isRuleMatched(msg("10010", "hi"), bySender));

        Rule anyKeyword = rule(1, null, "code otp");
        assertTrue(matcher.isRuleMatched(msg("1", "your otp 1"), anyKeyword));
        Rule allKeywords = rule(1, null, "code otp");
        allKeywords.setFromContentMatchType(1);
        assertFalse(matcher.isRuleMatched(msg("1", "your otp 1"), allKeywords));
        assertTrue(matcher.isRuleMatched(msg("1", "otp code 1"), allKeywords));

        Rule both = rule(2, "95555", "code");
        assertTrue(matcher.isRuleMatched(msg("95555", "code 1"), both));
        assertFalse(matcher.isRuleMatched(msg("10086", "code 1"), both));

        Rule any = rule(3, null, null);
        any.setExcludeNumbers("106*");
        any.setExcludeKeywords("advert");
        assertTrue(matcher.isRuleMatched(msg("10086", "hello"), any));
        assertFalse(matcher.isRuleMatched(msg("10690000", "hello"), any));
        assertFalse(matcher.isRuleMatched(msg("10086", "an advert"), any));
        any.setExcludeNumbers("106*  95588");
        assertTrue(matcher.isRuleMatched(msg("10086", "hello"), any));
    }

    @Test
    public void onlyEnabledRulesAndMessagesAfterTheRuleMatchUnlessForwardedByHand() {
        Rule enabled = rule(3, null, null);
        enabled.setTo("1");
        Rule disabled = rule(3, null, null);
        disabled.setTo("2");
        disabled.setEnable(false);
        RuleManager.addRule(ctx, enabled, "user.rules");
        RuleManager.addRule(ctx, disabled, "user.rules");

        assertEquals(1, matcher.getMatchedRules(msg("10086", "new")).size());
        assertEquals("1", matcher.getMatchedRules(msg("10086", "new")).get(0).getTo());

        MessageIn old = msg("10086", "old", now - 3600 * 1000L);
        assertTrue(matcher.getMatchedRules(old).isEmpty());
        SmsForwarder.markManualFwd(old);
        assertEquals(1, matcher.getMatchedRules(old).size());
    }

    @Test
    public void sameSenderAndTextWithinTenSecondsIsTheSameMessage() {
        MessageProcessor processor = MessageProcessor.getInstance(ctx);
        processor.markProcessed(ctx, msg("10086", "pay 1", now));

        assertTrue(processor.isProcessed(msg("10086", "pay 1", now)));
        assertTrue(processor.isProcessed(msg("10086", "pay 1", now + 5000)));
        assertFalse(processor.isProcessed(msg("10086", "pay 1", now + 60000)));
        assertFalse(processor.isProcessed(msg("10086", "pay 2", now)));
    }

    @Test
    public void forwardedTextIsReplacedCutAndGetsSourceAndSignature() {
        SettingsStore store = SettingsStore.getInstance(ctx);
        store.setValue(ctx, "contain_source_number", ApiUrls.CONTAIN_SOURCE_NUMBER_TAG);
        store.setValue(ctx, "FWD_SIGNATURE_SWITCH", "true");
        store.setValue(ctx, "FWD_SUFFIX_CONTENT", "sig");
        Rule rule = rule(3, null, null);
        rule.setReplaceRuleJsonString("[{\"from\":\"1234\",\"to\":\"****\"}]");
        rule.setOnlyFwdPrefixLength(true);
        rule.setFwdPrefixLength(12);

        String text = SmsForwarder.buildForwardContent(ctx, "code 1234 valid for 5 minutes", "95555", rule);

        assertEquals("code **** va --from 95555  -- sig", text);
        assertEquals(text, rule.getRealForwardedContent());
    }
}
