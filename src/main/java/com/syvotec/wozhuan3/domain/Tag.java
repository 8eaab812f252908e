/*
 * Describes a message label with a name, a description, times, flags for privacy, system, popup
 * and temporary selection, and optional auto-tagging rules. Identity is the name alone. equals,
 * hashCode and compareTo all read it, so a Tag needs a non-null name before it is put in a hashed
 * or sorted collection. match applies the sender and content rules to a MessageIn, and compareTo
 * puts system tags first.
 */
package com.syvotec.wozhuan3.domain;

import com.lanrensms.base.utils.TextUtils;

import java.io.Serializable;

/**
 * 标签
 */
public class Tag implements Serializable, Comparable<Tag> {
    String name;
    String description;
    private long createTime;

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof Tag)) {
            return false;
        }
        // Compares names case-sensitively and throws NullPointerException if the other tag's name
        // is null.
        return ((Tag) o).getName().equals(this.name);
    }

    private long lastTagTime;

    boolean privacy;
    private boolean system;

    int tempMessageCount;
    boolean tempSelected;
    boolean popupNew;
    /**
     * 标签自动化：自动标记的规则
     */
    private String ruleFromAddress;
    /**
     * Can hold several keywords separated by spaces, and match accepts a message when any one of
     * them appears.
     */
    private String ruleFromContent;
    String ext1;
    String ext2;
    String ext3;

    public Tag() {
    }

    public Tag(String name) {
        this.name = name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public String getExt1() {
        return ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public long getLastTagTime() {
        return lastTagTime;
    }

    public String getName() {
        return name;
    }

    public String getRuleFromAddress() {
        return ruleFromAddress;
    }

    public String getRuleFromContent() {
        return ruleFromContent;
    }

    public int getTempMessageCount() {
        return tempMessageCount;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because both use only the name, and it throws when name is null.
        return name.hashCode();
    }

    public boolean isPopupNew() {
        return popupNew;
    }


    public boolean isPrivacy() {
        return privacy;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isTempSelected() {
        return tempSelected;
    }

    /**
     * 标签自动化：检查短信是否符合自动标记的规则,符合则返回true
     */
    public boolean match(MessageIn msg) {
        // Without this check the getFromAddress and getBody calls below would fail on a null
        // message.
        if (msg == null) {
            return false;
        }
        boolean ret;

        boolean hasFromTag = false;
        boolean hasContentTag = false;
        boolean compareFrom = false;
        boolean compareContent = false;

        if (TextUtils.isNotEmpty(this.getRuleFromAddress())) {
            hasFromTag = true;
            // Substring test against the trimmed rule: rule " 106 " matches sender "10690". The
            // message's address must be non-null here.
            if (msg.getFromAddress().contains(this.getRuleFromAddress().trim())) {
                compareFrom = true;
            }
        }

        if (TextUtils.isNotEmpty(this.getRuleFromContent())) {
            hasContentTag = true;
            // A space left after trimming means several keywords, split on runs of spaces, so
            // "bank  otp" becomes ["bank", "otp"] and matches body "your otp is 1".
            if (this.getRuleFromContent().trim().contains(" ")) {
                String[] keys = this.getRuleFromContent().trim().split(" +");
                // 任意关键字
                boolean anyKeyMatch = false;
                for (String key : keys) {
                    if (msg.getBody().contains(key)) {
                        anyKeyMatch = true;
                        break;
                    }
                }
                compareContent = anyKeyMatch;
            } else {
                // A single keyword is compared as stored, without trimming, so a rule such as "otp
                // " also needs that space in the body.
                if (msg.getBody().contains(this.getRuleFromContent())) {
                    compareContent = true;
                }
            }
        }

        // With only a sender rule the sender result decides, with only a content rule the content
        // result decides, and with no rule at all the result is false.
        ret = hasFromTag && !hasContentTag && compareFrom || !hasFromTag && hasContentTag && compareContent;
        // When both rules are set, both must match: sender rule "106" and content rule "otp"
        // reject sender "10690" with body "hello".
        if (hasFromTag && hasContentTag) {
            ret = compareFrom && compareContent;
        }

        return ret;
    }

    public void setCreateTime(long createdTime) {
        this.createTime = createdTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public void setLastTagTime(long lastTagTime) {
        this.lastTagTime = lastTagTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPopupNew(boolean popupNew) {
        this.popupNew = popupNew;
    }

    public void setPrivacy(boolean privacy) {
        this.privacy = privacy;
    }

    public void setRuleFromAddress(String ruleFromAddress) {
        this.ruleFromAddress = ruleFromAddress;
    }

    public void setRuleFromContent(String ruleFromContent) {
        this.ruleFromContent = ruleFromContent;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setTempMessageCount(int tempMessageCount) {
        this.tempMessageCount = tempMessageCount;
    }

    public void setTempSelected(boolean tempSelected) {
        this.tempSelected = tempSelected;
    }

    /**
     * System tags sort before all others. Within each group the order follows the name hash
     * codes, not alphabetical order.
     */
    @Override
    public int compareTo(Tag another) {
        // 系统标签在前面
        if (!this.system && another.isSystem()) {
            // Returning 1 places a non-system tag after a system one, and returning -1 places a
            // system tag first.
            return 1;
        } else if (this.system && !another.isSystem()) {
            return -1;
        } else {
            // 当前只按照名字的hashcode来排
            return Integer.compare(this.name.hashCode(), another.getName().hashCode());
        }
    }
}
