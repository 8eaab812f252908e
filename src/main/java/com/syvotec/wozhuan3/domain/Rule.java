package com.syvotec.wozhuan3.domain;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrensms.app.R;
import com.lanrensms.base.utils.ContactUtils;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * One forwarding rule, stored as JSON in the rule list.
 * <p>
 * type: 0 by sender, 1 by keywords, 2 by sender and keywords, 3 any sender.
 * fromNumberMatchType: 0 contains, 1 equals, 2 starts with, 3 ends with.
 * fromContentMatchType: 0 any keyword, 1 all keywords.
 * <p>
 * A rule's identity is getRuleMD5(), the MD5 of its stored JSON: equal content gives an equal
 * rule, and any change to a stored field gives a new MD5.
 */
public class Rule {
    private static final Gson gson = new Gson();
    private static final Type stringListType = new TypeToken<ArrayList<String>>() {
    }.getType();

    private String description;
    private boolean enable;
    private int type;
    private String from;
    private boolean fromNumberLike;
    private int fromNumberMatchType;
    private String fromContent;
    private int fromContentMatchType;
    private boolean fromContentCaseInsensitive;
    private String to;
    private boolean toSms;
    private boolean toWeb;
    private String toEmailAddresses;
    private boolean fwdWx;
    private String fwdWxNumbersJson;
    private boolean fwdByNet;
    private boolean fwdByNetGroup;
    private boolean fwdByNetOld;
    private String fwdByNetNumberJson;
    private String fwdByNetGroupJson;
    private boolean fwdTelegram;
    private String fwdTelegramTargetUsernames;
    private boolean fwdDingding;
    private String toDingdingUrl;
    private boolean fwdFeishu;
    private String toFeishuUrl;
    private String excludeNumbers;
    private String excludeKeywords;
    private boolean fwdBySimCard;
    private String simCard;
    private boolean applySimCard;
    private String applySimCardSlotIndex;
    private boolean onlyFwdContacts;
    private boolean onlyFwdContactGroups;
    private String groups;
    private boolean onlyFwdUnRead;
    private int unReadTimeLimit;
    private String timeRangeJsonString;
    private String replaceRuleJsonString;
    private String replaceRuleDynamicJsonString;
    private boolean customTemplate;
    private String customTemplateContent;
    private boolean fwdContentSettings;
    private String fwdContentSettingsJson;
    private boolean onlyFwdPrefixLength;
    private int fwdPrefixLength;
    private boolean onlyFwdSuffixLength;
    private int fwdSuffixLength;
    private boolean checkUnFwdHistory;
    private boolean deleteOriginSMS;
    private boolean readAfterFwd;
    private boolean disableWhenRoaming;
    private long createTime;
    private long updateTime;

    /**
     * The text last built for forwarding by this rule; kept in memory only, so it is neither
     * stored nor part of the MD5.
     */
    private transient String realForwardedContent;

    public Rule() {
    }

    public static String getRuleTypeString(Context context, int type) {
        switch (type) {
            case 0:
                return context.getString(R.string.menu_byaddress);
            case 1:
                return context.getString(R.string.menu_bykeyword);
            case 2:
                return context.getString(R.string.menu_byboth);
            case 3:
                return context.getString(R.string.menu_byany);
            default:
                return String.valueOf(type);
        }
    }

    public String getRuleTypeString(Context context) {
        return getRuleTypeString(context, getType());
    }

    /**
     * Label of the sender match type.
     */
    public String getMatchTypeStr(Context context) {
        switch (getFromNumberMatchType()) {
            case 1:
                return context.getString(R.string.number_match_type_total);
            case 2:
                return context.getString(R.string.number_match_type_prefix);
            case 3:
                return context.getString(R.string.number_match_type_suffix);
            case 0:
            default:
                return context.getString(R.string.number_match_type_sub);
        }
    }

    /**
     * The sender numbers, each shown as "name(number)" when it is a contact.
     */
    public String getFromWithContacts(Context context) {
        return numbersWithContacts(context, getFrom());
    }

    /**
     * All targets of the rule in one line: SMS numbers (with contact names), email addresses,
     * web, WeChat numbers, net numbers, Telegram users, DingTalk and Feishu.
     */
    public String getToWithContacts(Context context) {
        List<String> parts = new ArrayList<>();
        if (isToSms() && notEmpty(getTo())) {
            parts.add(numbersWithContacts(context, getTo()));
        }
        if (notEmpty(getToEmailAddresses())) {
            parts.add(getToEmailAddresses().trim());
        }
        if (isToWeb()) {
            parts.add("Web");
        }
        if (isFwdWx() && notEmpty(getFwdWxNumbersJson())) {
            parts.add(joinList(getFwdWxNumbersJson()));
        }
        if (isFwdByNet() && notEmpty(getFwdByNetNumberJson())) {
            parts.add(joinList(getFwdByNetNumberJson()));
        }
        if (isFwdTelegram() && notEmpty(getFwdTelegramTargetUsernames())) {
            parts.add(getFwdTelegramTargetUsernames().trim());
        }
        if (isFwdDingding() && notEmpty(getToDingdingUrl())) {
            parts.add("DingTalk");
        }
        if (isFwdFeishu() && notEmpty(getToFeishuUrl())) {
            parts.add("Feishu");
        }
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(p);
        }
        return sb.toString();
    }

    private static boolean notEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }

    private static String numbersWithContacts(Context context, String numbers) {
        if (!notEmpty(numbers)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String number : numbers.trim().split(" ")) {
            if (number.length() == 0) {
                continue;
            }
            String name = null;
            try {
                name = ContactUtils.getContactName(context, number);
            } catch (Exception e) {
                // no contact access: show the number alone
            }
            if (sb.length() > 0) {
                sb.append(" ");
            }
            if (notEmpty(name) && !name.equals(number)) {
                sb.append(name).append("(").append(number).append(")");
            } else {
                sb.append(number);
            }
        }
        return sb.toString();
    }

    /**
     * A JSON list of numbers joined by spaces; text that is not a JSON list is returned as it is.
     */
    private static String joinList(String json) {
        String t = json.trim();
        if (t.startsWith("[")) {
            try {
                List<String> list = gson.fromJson(t, stringListType);
                StringBuilder sb = new StringBuilder();
                if (list != null) {
                    for (String s : list) {
                        if (sb.length() > 0) {
                            sb.append(" ");
                        }
                        sb.append(s);
                    }
                }
                return sb.toString();
            } catch (Exception e) {
                return t;
            }
        }
        return t;
    }

    /**
     * Messages received before this time are too old for the rule: the later of its creation and
     * its last update.
     */
    public long getRuleTime() {
        return Math.max(getCreateTime(), getUpdateTime());
    }

    public String getRuleMD5() {
        String json = gson.toJson(this);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(json.getBytes("UTF-8"));
            String hex = new BigInteger(1, digest).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (Exception e) {
            return String.valueOf(json.hashCode());
        }
    }

    public String getRealForwardedContent() {
        return realForwardedContent;
    }

    public void setRealForwardedContent(String realForwardedContent) {
        this.realForwardedContent = realForwardedContent;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isFromNumberLike() {
        return fromNumberLike;
    }

    public void setFromNumberLike(boolean fromNumberLike) {
        this.fromNumberLike = fromNumberLike;
    }

    public int getFromNumberMatchType() {
        return fromNumberMatchType;
    }

    public void setFromNumberMatchType(int fromNumberMatchType) {
        this.fromNumberMatchType = fromNumberMatchType;
    }

    public String getFromContent() {
        return fromContent;
    }

    public void setFromContent(String fromContent) {
        this.fromContent = fromContent;
    }

    public int getFromContentMatchType() {
        return fromContentMatchType;
    }

    public void setFromContentMatchType(int fromContentMatchType) {
        this.fromContentMatchType = fromContentMatchType;
    }

    public boolean isFromContentCaseInsensitive() {
        return fromContentCaseInsensitive;
    }

    public void setFromContentCaseInsensitive(boolean fromContentCaseInsensitive) {
        this.fromContentCaseInsensitive = fromContentCaseInsensitive;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public boolean isToSms() {
        return toSms;
    }

    public void setToSms(boolean toSms) {
        this.toSms = toSms;
    }

    public boolean isToWeb() {
        return toWeb;
    }

    public void setToWeb(boolean toWeb) {
        this.toWeb = toWeb;
    }

    public String getToEmailAddresses() {
        return toEmailAddresses;
    }

    public void setToEmailAddresses(String toEmailAddresses) {
        this.toEmailAddresses = toEmailAddresses;
    }

    public boolean isFwdWx() {
        return fwdWx;
    }

    public void setFwdWx(boolean fwdWx) {
        this.fwdWx = fwdWx;
    }

    public String getFwdWxNumbersJson() {
        return fwdWxNumbersJson;
    }

    public void setFwdWxNumbersJson(String fwdWxNumbersJson) {
        this.fwdWxNumbersJson = fwdWxNumbersJson;
    }

    public boolean isFwdByNet() {
        return fwdByNet;
    }

    public void setFwdByNet(boolean fwdByNet) {
        this.fwdByNet = fwdByNet;
    }

    public boolean isFwdByNetGroup() {
        return fwdByNetGroup;
    }

    public void setFwdByNetGroup(boolean fwdByNetGroup) {
        this.fwdByNetGroup = fwdByNetGroup;
    }

    public boolean isFwdByNetOld() {
        return fwdByNetOld;
    }

    public void setFwdByNetOld(boolean fwdByNetOld) {
        this.fwdByNetOld = fwdByNetOld;
    }

    public String getFwdByNetNumberJson() {
        return fwdByNetNumberJson;
    }

    public void setFwdByNetNumberJson(String fwdByNetNumberJson) {
        this.fwdByNetNumberJson = fwdByNetNumberJson;
    }

    public String getFwdByNetGroupJson() {
        return fwdByNetGroupJson;
    }

    public void setFwdByNetGroupJson(String fwdByNetGroupJson) {
        this.fwdByNetGroupJson = fwdByNetGroupJson;
    }

    public boolean isFwdTelegram() {
        return fwdTelegram;
    }

    public void setFwdTelegram(boolean fwdTelegram) {
        this.fwdTelegram = fwdTelegram;
    }

    public String getFwdTelegramTargetUsernames() {
        return fwdTelegramTargetUsernames;
    }

    public void setFwdTelegramTargetUsernames(String fwdTelegramTargetUsernames) {
        this.fwdTelegramTargetUsernames = fwdTelegramTargetUsernames;
    }

    public boolean isFwdDingding() {
        return fwdDingding;
    }

    public void setFwdDingding(boolean fwdDingding) {
        this.fwdDingding = fwdDingding;
    }

    public String getToDingdingUrl() {
        return toDingdingUrl;
    }

    public void setToDingdingUrl(String toDingdingUrl) {
        this.toDingdingUrl = toDingdingUrl;
    }

    public boolean isFwdFeishu() {
        return fwdFeishu;
    }

    public void setFwdFeishu(boolean fwdFeishu) {
        this.fwdFeishu = fwdFeishu;
    }

    public String getToFeishuUrl() {
        return toFeishuUrl;
    }

    public void setToFeishuUrl(String toFeishuUrl) {
        this.toFeishuUrl = toFeishuUrl;
    }

    public String getExcludeNumbers() {
        return excludeNumbers;
    }

    public void setExcludeNumbers(String excludeNumbers) {
        this.excludeNumbers = excludeNumbers;
    }

    public String getExcludeKeywords() {
        return excludeKeywords;
    }

    public void setExcludeKeywords(String excludeKeywords) {
        this.excludeKeywords = excludeKeywords;
    }

    public boolean isFwdBySimCard() {
        return fwdBySimCard;
    }

    public void setFwdBySimCard(boolean fwdBySimCard) {
        this.fwdBySimCard = fwdBySimCard;
    }

    public String getSimCard() {
        return simCard;
    }

    public void setSimCard(String simCard) {
        this.simCard = simCard;
    }

    public boolean isApplySimCard() {
        return applySimCard;
    }

    public void setApplySimCard(boolean applySimCard) {
        this.applySimCard = applySimCard;
    }

    public String getApplySimCardSlotIndex() {
        return applySimCardSlotIndex;
    }

    public void setApplySimCardSlotIndex(String applySimCardSlotIndex) {
        this.applySimCardSlotIndex = applySimCardSlotIndex;
    }

    public boolean isOnlyFwdContacts() {
        return onlyFwdContacts;
    }

    public void setOnlyFwdContacts(boolean onlyFwdContacts) {
        this.onlyFwdContacts = onlyFwdContacts;
    }

    public boolean isOnlyFwdContactGroups() {
        return onlyFwdContactGroups;
    }

    public void setOnlyFwdContactGroups(boolean onlyFwdContactGroups) {
        this.onlyFwdContactGroups = onlyFwdContactGroups;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public boolean isOnlyFwdUnRead() {
        return onlyFwdUnRead;
    }

    public void setOnlyFwdUnRead(boolean onlyFwdUnRead) {
        this.onlyFwdUnRead = onlyFwdUnRead;
    }

    public int getUnReadTimeLimit() {
        return unReadTimeLimit;
    }

    public void setUnReadTimeLimit(int unReadTimeLimit) {
        this.unReadTimeLimit = unReadTimeLimit;
    }

    public String getTimeRangeJsonString() {
        return timeRangeJsonString;
    }

    public void setTimeRangeJsonString(String timeRangeJsonString) {
        this.timeRangeJsonString = timeRangeJsonString;
    }

    public String getReplaceRuleJsonString() {
        return replaceRuleJsonString;
    }

    public void setReplaceRuleJsonString(String replaceRuleJsonString) {
        this.replaceRuleJsonString = replaceRuleJsonString;
    }

    public String getReplaceRuleDynamicJsonString() {
        return replaceRuleDynamicJsonString;
    }

    public void setReplaceRuleDynamicJsonString(String replaceRuleDynamicJsonString) {
        this.replaceRuleDynamicJsonString = replaceRuleDynamicJsonString;
    }

    public boolean isCustomTemplate() {
        return customTemplate;
    }

    public void setCustomTemplate(boolean customTemplate) {
        this.customTemplate = customTemplate;
    }

    public String getCustomTemplateContent() {
        return customTemplateContent;
    }

    public void setCustomTemplateContent(String customTemplateContent) {
        this.customTemplateContent = customTemplateContent;
    }

    public boolean isFwdContentSettings() {
        return fwdContentSettings;
    }

    public void setFwdContentSettings(boolean fwdContentSettings) {
        this.fwdContentSettings = fwdContentSettings;
    }

    public String getFwdContentSettingsJson() {
        return fwdContentSettingsJson;
    }

    public void setFwdContentSettingsJson(String fwdContentSettingsJson) {
        this.fwdContentSettingsJson = fwdContentSettingsJson;
    }

    public boolean isOnlyFwdPrefixLength() {
        return onlyFwdPrefixLength;
    }

    public void setOnlyFwdPrefixLength(boolean onlyFwdPrefixLength) {
        this.onlyFwdPrefixLength = onlyFwdPrefixLength;
    }

    public int getFwdPrefixLength() {
        return fwdPrefixLength;
    }

    public void setFwdPrefixLength(int fwdPrefixLength) {
        this.fwdPrefixLength = fwdPrefixLength;
    }

    public boolean isOnlyFwdSuffixLength() {
        return onlyFwdSuffixLength;
    }

    public void setOnlyFwdSuffixLength(boolean onlyFwdSuffixLength) {
        this.onlyFwdSuffixLength = onlyFwdSuffixLength;
    }

    public int getFwdSuffixLength() {
        return fwdSuffixLength;
    }

    public void setFwdSuffixLength(int fwdSuffixLength) {
        this.fwdSuffixLength = fwdSuffixLength;
    }

    public boolean isCheckUnFwdHistory() {
        return checkUnFwdHistory;
    }

    public void setCheckUnFwdHistory(boolean checkUnFwdHistory) {
        this.checkUnFwdHistory = checkUnFwdHistory;
    }

    public boolean isDeleteOriginSMS() {
        return deleteOriginSMS;
    }

    public void setDeleteOriginSMS(boolean deleteOriginSMS) {
        this.deleteOriginSMS = deleteOriginSMS;
    }

    public boolean isReadAfterFwd() {
        return readAfterFwd;
    }

    public void setReadAfterFwd(boolean readAfterFwd) {
        this.readAfterFwd = readAfterFwd;
    }

    public boolean isDisableWhenRoaming() {
        return disableWhenRoaming;
    }

    public void setDisableWhenRoaming(boolean disableWhenRoaming) {
        this.disableWhenRoaming = disableWhenRoaming;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Rule)) return false;
        return getRuleMD5().equals(((Rule) o).getRuleMD5());
    }

    @Override
    public int hashCode() {
        return getRuleMD5().hashCode();
    }

    @Override
    public String toString() {
        return "Rule" + gson.toJson(this);
    }
}
