/*
 * Decides which of the user's enabled rules a received message satisfies. getMatchedRules loads
 * the rules from RuleManager and runs matchRule on each one. matchRule applies its checks in a
 * fixed order, and any later check can cancel an earlier match: first message age and time window,
 * then number and content matching by rule type, then exclusions, then contact and group filters,
 * and last the SIM slot. Number and keyword patterns are space-separated lists in which "__"
 * stands for a literal space. The context is the only instance state.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.RuleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class MessageRuleMatcher {

    private final Context context;
    private static Gson gson = new Gson();

    public MessageRuleMatcher(Context context) {
        this(context, false);
    }

    /**
     * The alsoFailedRules flag is accepted but not stored, so both constructors behave the same.
     */
    public MessageRuleMatcher(Context context, boolean alsoFailedRules) {
        this.context = context; // 忽略这个参数
    }

    /**
     * A message is excluded when any space-separated exclude number matches the sender. If none
     * does, it is excluded when the body contains any exclude keyword, compared case-sensitively.
     */
    private boolean isExcluded(Rule rule, String fromNumber, String body) {
        boolean excluded = false;
        // 排除号码
        if (rule.getExcludeNumbers() != null && rule.getExcludeNumbers().length() > 0 && fromNumber != null) {
            String[] excludeNumbers = rule.getExcludeNumbers().split(MessageRuleMatcher.PATTERN_SPLIT_RULE_FROM_NUMBER);
            if (excludeNumbers != null && excludeNumbers.length > 0) {
                boolean exists = false;
                for (String excludeNumber : excludeNumbers) {
                    // restoreSpaces runs after the split, so a "__" inside one pattern becomes a
                    // real space without breaking the list apart.
                    if (matchNumber(fromNumber, restoreSpaces(excludeNumber))) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    excluded = true;
                }
            }
        }
        // 排除关键字
        if (!excluded && rule.getExcludeKeywords() != null && rule.getExcludeKeywords().length() > 0 && body != null) {
            List<String> excludeKeywords = TextUtils.splitToList(rule.getExcludeKeywords());
            if (excludeKeywords != null && excludeKeywords.size() > 0) {
                boolean exists = false;
                for (String ek : excludeKeywords) {
                    if (body.contains(ek)) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    excluded = true;
                }
            }
        }
        return excluded;
    }

    /**
     * Match-type codes stored in the rule. Unknown values fall back to CONTAINS.
     */
    private interface MatchType {
        int CONTAINS = 0;
        int EQUALS = 1;
        int STARTWITH = 2;
        int ENDWITH = 3;

    }

    private static final String PATTERN_SPLIT_RULE_FROM_NUMBER = " ";


    /**
     * The text is always trimmed, but the pattern is trimmed only for EQUALS. For example, text "
     * 10086 " with STARTWITH "100" matches.
     */
    private static boolean matchText(String text, String match, int matchType) {
        boolean matched = false;
        switch (matchType) {
            case MatchType.STARTWITH: {
                matched = text.trim().startsWith(match);
                break;
            }
            case MatchType.ENDWITH: {
                matched = text.trim().endsWith(match);
                break;
            }
            case MatchType.EQUALS: {
                matched = text.trim().equals(match.trim());
                break;
            }
            case MatchType.CONTAINS:
            default: {
                matched = text.trim().indexOf(match) != -1;
                break;
            }
        }
        return matched;
    }

    private boolean matchSimCard(Rule rule, MessageIn messageIn) {
        if (rule.isApplySimCard()) {
            try {
                // A slot index that is not an integer is ignored, so the rule then matches
                // messages on any SIM.
                int which = Integer.parseInt(rule.getApplySimCardSlotIndex());
                if (which != messageIn.getSimcardSlotIndex()) {
                    return false;
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    private static boolean matchContent(Rule rule, String body) {
        String content = rule.getFromContent();
        int matchType = rule.getFromContentMatchType();
        // Both sides are lowercased, so the substring checks below ignore case.
        if (rule.isFromContentCaseInsensitive()) {
            content = content.toLowerCase();
            body = body.toLowerCase();
        }
        if (content != null && content.trim().length() > 0 && body != null) {
            // A pattern without spaces is a plain substring test, whatever the match type.
            if (content.indexOf(" ") == -1) {
                if (body.trim().indexOf(content) != -1) {
                    return true;
                }
            } else { // 有空格的情况，按匹配类型判断
                String[] lines = content.trim().split(" ");
                // Type 0 accepts any single word. For example, the pattern "code verify" matches a
                // body that contains only "code".
                if (matchType == 0) { // 部分命中就算成功
                    for (String line : lines) {
                        if (line.trim().length() == 0) {
                            continue;
                        }
                        if (body.trim().indexOf(line) != -1) {
                            return true;
                        }
                    }
                } else if (matchType == 1) { // 要求全部命中。
                    // Type 1 needs every non-empty word to appear, in any order. Other match types
                    // never match a pattern that contains spaces.
                    for (String line : lines) {
                        if (line.trim().length() == 0) {
                            continue;
                        }
                        if (body.trim().indexOf(line) == -1) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchFromNumber(Context context, Rule rule, String fromNumber) {
        String from = rule.getFrom();
        if (from != null && from.trim().length() > 0 && fromNumber != null) {
            DebugLog.logDebug(context, "matchFromNumber :" + fromNumber + "," + from);
            // A single pattern uses the rule's match type directly, without restoreSpaces. With
            // spaces, any one token matching is enough.
            if (from.indexOf(PATTERN_SPLIT_RULE_FROM_NUMBER) == -1) {
                return matchText(fromNumber, rule.getFrom(), rule.getFromNumberMatchType());
            } else { // 有空格的情况，部分命中就算成功
                String[] lines = from.trim().split(PATTERN_SPLIT_RULE_FROM_NUMBER);
                for (String line : lines) {
                    if (line.trim().length() == 0) {
                        continue;
                    }
                    if (matchText(fromNumber, restoreSpaces(line), rule.getFromNumberMatchType())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A pattern with "*" becomes a full-string regex, with "*" turned into ".*", checked against
     * the number after its country code is stripped. For example, "138*" matches "13812345678".
     * Without "*" it is a substring test on the raw number. An invalid regex yields false.
     */
    private boolean matchNumber(String fromNumber, String excludeNumberRule) {
        if (TextUtils.isEmpty(fromNumber)) {
            return false;
        }
        if (TextUtils.isEmpty(excludeNumberRule)) {
            return false;
        }
        if (excludeNumberRule.contains("*")) {
            try {
                Pattern p = Pattern.compile(excludeNumberRule.replace("*", ".*"));
                fromNumber = PhoneCallHelper.stripCountryCode(fromNumber);
                return p.matcher(fromNumber).matches();
            } catch (Exception xe) {
            }
        } else {
            return fromNumber.contains(excludeNumberRule);
        }
        return false;
    }


    private boolean matchRule(Rule rule, MessageIn m) {
        String fromNumber = m.getFromAddress();
        String body = m.getBody();
        long messageTime = m.getRecvDate();
        // Manual forwarding skips the age check, so older messages can still be forwarded by hand.
        boolean isManualFwdMessage = SmsForwarder.isManualFwd(m);
        // 1) 老消息不转发只对自动任务生效；手动执行转发时允许匹配
        if (!isManualFwdMessage && messageTime < rule.getRuleTime()) {
            DebugLog.logDebug(context, "message too old to fwd," + messageTime + "," + rule.getRuleTime());
            return false;
        }
        if (!TimeUtil.isInRuleTimeRanges(context, messageTime, rule)) {
            DebugLog.logDebug(context, "message " + m.getMessageId() + " not in rule " + rule.getDescription() + " timeRange,realMatchRule false:recvTime:" + messageTime);
            return false;
        }
        // Each type selects exactly one branch below. An unknown type leaves the result false.
        boolean realMatchRule = false;

        // 2) 按规则类型匹配
        if (rule.getType() == ApiUrls.ruleTypeByNumber) {
            if (matchFromNumber(context, rule, fromNumber)) {
                realMatchRule = true;
            }
        }
        // Type 3 matches every message, though the filters below still apply.
        if (rule.getType() == 3) {
            realMatchRule = true;
        }
        if (rule.getType() == ApiUrls.ruleTypeByContent) {
            if (matchContent(rule, body)) {
                realMatchRule = true;
            }
        }
        if (rule.getType() == ApiUrls.ruleTypeByNumberAndContent) {
            if (matchFromNumber(context, rule, fromNumber) && matchContent(rule, body)) {
                realMatchRule = true;
            }
        }
        // 3) 排除号码/关键字
        if (realMatchRule && isExcluded(rule, fromNumber, body)) {
            DebugLog.logDebug(context, "message" + m.getMessageId() + " in rule " + rule.getDescription() + " excludes");
            realMatchRule = false;
        }
        if (realMatchRule && rule.isOnlyFwdContacts() && !ContactUtils.isInContacts(context, m.getFromAddress())) {
            DebugLog.logDebug(context, "message" + m.getMessageId() + " not match rule " + rule.getDescription() + ",because  " + m.getFromAddress() + " not in contacts.");
            realMatchRule = false;
        }
        //本规则需要匹配指定分组联系人，并且当前短信发件人不是指定分组中的联系人
        if (realMatchRule && rule.isOnlyFwdContactGroups() && !ContactUtils.isInContactGroups(context, m.getFromAddress(), rule.getGroups(), " ")) {
            DebugLog.logDebug(context, "message" + m.getMessageId() + " not match rule " + rule.getDescription() + ",because  " + m.getFromAddress() + " not in contact groups.");
            realMatchRule = false;
        }
        // 4) 指定SIM卡
        if (realMatchRule && !matchSimCard(rule, m)) {
            DebugLog.logDebug(context, "message" + m.getMessageId() + "," + m.getBody() + ",sim:" + m.getSimcardSlotIndex() + " in rule " + rule.getDescription() + " not match source SIMCard");
            realMatchRule = false;
        }
        return realMatchRule;
    }

    /**
     * 返回匹配成功规则
     */
    public List<Rule> getMatchedRules(MessageIn m) {
        List<Rule> ruleList = new ArrayList<Rule>();
        if (context == null) {
            Log.w("WoZhuan2", "context is null,match rule failed");
            return ruleList;
        }

        List<Rule> rules = RuleManager.getUserRules(context);
        if (rules == null || rules.size() == 0) {
            DebugLog.logDebug(context, "no rules found now,match rule cancelled," + m.getMessageId());
            return ruleList;
        }
        SmsAppHelper.checkDynamicRulesUpgrade(context);
        for (Rule rule : rules) {
            // Disabled rules are skipped. The result keeps the rules' stored order, and an empty
            // list means no match, no rules or no context.
            if (rule.isEnable()) {
                if (matchRule(rule, m)) {
                    ruleList.add(rule);
                }
            }
        }
        return ruleList;
    }

    /**
     * Turns each "__" into a space, so "hello__world" becomes "hello world". Null passes through
     * unchanged.
     */
    private static String restoreSpaces(String content) {
        if (content != null && content.indexOf("__") != -1) {
            return content.replace("__", " ");
        }
        return content;
    }

    public boolean isRuleMatched(MessageIn messageIn, Rule rule) {
        // Tests a single rule directly, without loading rules, checking isEnable or calling
        // checkDynamicRulesUpgrade.
        return matchRule(rule, messageIn);
    }
}
