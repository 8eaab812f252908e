package com.syvotec.wozhuan3.domain;

/**
 * The channels and targets of a forward that does not come from a rule (low battery, missed
 * calls, notifications). The WeChat and net targets are JSON lists of numbers.
 */
public class IncludeTargetsBean {
    private boolean fwdToSMS;
    private String fwdToSMSTargets;
    private boolean fwdToEmail;
    private String fwdToEmailTargets;
    private boolean fwdToWeb;
    private boolean fwdToWx;
    private String fwdToWxTargets;
    private boolean fwdToNet;
    private String fwdToNetTargets;

    public IncludeTargetsBean() {
    }

    public boolean isFwdToSMS() {
        return fwdToSMS;
    }

    public void setFwdToSMS(boolean fwdToSMS) {
        this.fwdToSMS = fwdToSMS;
    }

    public String getFwdToSMSTargets() {
        return fwdToSMSTargets;
    }

    public void setFwdToSMSTargets(String fwdToSMSTargets) {
        this.fwdToSMSTargets = fwdToSMSTargets;
    }

    public boolean isFwdToEmail() {
        return fwdToEmail;
    }

    public void setFwdToEmail(boolean fwdToEmail) {
        this.fwdToEmail = fwdToEmail;
    }

    public String getFwdToEmailTargets() {
        return fwdToEmailTargets;
    }

    public void setFwdToEmailTargets(String fwdToEmailTargets) {
        this.fwdToEmailTargets = fwdToEmailTargets;
    }

    public boolean isFwdToWeb() {
        return fwdToWeb;
    }

    public void setFwdToWeb(boolean fwdToWeb) {
        this.fwdToWeb = fwdToWeb;
    }

    public boolean isFwdToWx() {
        return fwdToWx;
    }

    public void setFwdToWx(boolean fwdToWx) {
        this.fwdToWx = fwdToWx;
    }

    public String getFwdToWxTargets() {
        return fwdToWxTargets;
    }

    public void setFwdToWxTargets(String fwdToWxTargets) {
        this.fwdToWxTargets = fwdToWxTargets;
    }

    public boolean isFwdToNet() {
        return fwdToNet;
    }

    public void setFwdToNet(boolean fwdToNet) {
        this.fwdToNet = fwdToNet;
    }

    public String getFwdToNetTargets() {
        return fwdToNetTargets;
    }

    public void setFwdToNetTargets(String fwdToNetTargets) {
        this.fwdToNetTargets = fwdToNetTargets;
    }

    @Override
    public String toString() {
        return "IncludeTargetsBean{" +
                "fwdToSMS=" + fwdToSMS +
                ", fwdToSMSTargets='" + fwdToSMSTargets + '\'' +
                ", fwdToEmail=" + fwdToEmail +
                ", fwdToEmailTargets='" + fwdToEmailTargets + '\'' +
                ", fwdToWeb=" + fwdToWeb +
                ", fwdToWx=" + fwdToWx +
                ", fwdToWxTargets='" + fwdToWxTargets + '\'' +
                ", fwdToNet=" + fwdToNet +
                ", fwdToNetTargets='" + fwdToNetTargets + '\'' +
                '}';
    }
}
