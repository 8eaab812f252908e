package com.syvotec.wozhuan3.domain;

/**
 * Which apps' notifications are forwarded, the content filters and the targets; stored as JSON.
 */
public class FwdNotifSettings {
    private boolean switchOn;
    private boolean fwdAll;
    private boolean fwdWx;
    private boolean fwdQQ;
    private boolean fwdTelegram;
    private boolean fwdWhatsApp;
    private boolean fwdFacebook;
    private boolean fwdLine;
    private boolean fwdInstagram;
    private boolean fwdMessenger;
    private boolean fwdWxent;
    private boolean fwdDingding;
    private boolean fwdFeishu;
    private boolean fwdZhifubao;
    private String filterContent;
    private String excludeContent;
    private IncludeTargetsBean targets;

    public FwdNotifSettings() {
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }

    public boolean isFwdAll() {
        return fwdAll;
    }

    public void setFwdAll(boolean fwdAll) {
        this.fwdAll = fwdAll;
    }

    public boolean isFwdWx() {
        return fwdWx;
    }

    public void setFwdWx(boolean fwdWx) {
        this.fwdWx = fwdWx;
    }

    public boolean isFwdQQ() {
        return fwdQQ;
    }

    public void setFwdQQ(boolean fwdQQ) {
        this.fwdQQ = fwdQQ;
    }

    public boolean isFwdTelegram() {
        return fwdTelegram;
    }

    public void setFwdTelegram(boolean fwdTelegram) {
        this.fwdTelegram = fwdTelegram;
    }

    public boolean isFwdWhatsApp() {
        return fwdWhatsApp;
    }

    public void setFwdWhatsApp(boolean fwdWhatsApp) {
        this.fwdWhatsApp = fwdWhatsApp;
    }

    public boolean isFwdFacebook() {
        return fwdFacebook;
    }

    public void setFwdFacebook(boolean fwdFacebook) {
        this.fwdFacebook = fwdFacebook;
    }

    public boolean isFwdLine() {
        return fwdLine;
    }

    public void setFwdLine(boolean fwdLine) {
        this.fwdLine = fwdLine;
    }

    public boolean isFwdInstagram() {
        return fwdInstagram;
    }

    public void setFwdInstagram(boolean fwdInstagram) {
        this.fwdInstagram = fwdInstagram;
    }

    public boolean isFwdMessenger() {
        return fwdMessenger;
    }

    public void setFwdMessenger(boolean fwdMessenger) {
        this.fwdMessenger = fwdMessenger;
    }

    public boolean isFwdWxent() {
        return fwdWxent;
    }

    public void setFwdWxent(boolean fwdWxent) {
        this.fwdWxent = fwdWxent;
    }

    public boolean isFwdDingding() {
        return fwdDingding;
    }

    public void setFwdDingding(boolean fwdDingding) {
        this.fwdDingding = fwdDingding;
    }

    public boolean isFwdFeishu() {
        return fwdFeishu;
    }

    public void setFwdFeishu(boolean fwdFeishu) {
        this.fwdFeishu = fwdFeishu;
    }

    public boolean isFwdZhifubao() {
        return fwdZhifubao;
    }

    public void setFwdZhifubao(boolean fwdZhifubao) {
        this.fwdZhifubao = fwdZhifubao;
    }

    public String getFilterContent() {
        return filterContent;
    }

    public void setFilterContent(String filterContent) {
        this.filterContent = filterContent;
    }

    public String getExcludeContent() {
        return excludeContent;
    }

    public void setExcludeContent(String excludeContent) {
        this.excludeContent = excludeContent;
    }

    public IncludeTargetsBean getTargets() {
        return targets;
    }

    public void setTargets(IncludeTargetsBean targets) {
        this.targets = targets;
    }

    @Override
    public String toString() {
        return "FwdNotifSettings{" +
                "switchOn=" + switchOn +
                ", fwdAll=" + fwdAll +
                ", fwdWx=" + fwdWx +
                ", fwdQQ=" + fwdQQ +
                ", fwdTelegram=" + fwdTelegram +
                ", fwdWhatsApp=" + fwdWhatsApp +
                ", fwdFacebook=" + fwdFacebook +
                ", fwdLine=" + fwdLine +
                ", fwdInstagram=" + fwdInstagram +
                ", fwdMessenger=" + fwdMessenger +
                ", fwdWxent=" + fwdWxent +
                ", fwdDingding=" + fwdDingding +
                ", fwdFeishu=" + fwdFeishu +
                ", fwdZhifubao=" + fwdZhifubao +
                ", filterContent='" + filterContent + '\'' +
                ", excludeContent='" + excludeContent + '\'' +
                ", targets=" + targets +
                '}';
    }
}
