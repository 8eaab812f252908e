package com.syvotec.wozhuan3.domain;

/**
 * The choices of the quick-settings screen, applied in one go by QuickSettingsApplier.
 */
public class QuickSettings {
    private boolean fwdOn;
    private boolean deleteAfterFwdOn;
    private boolean readAfterFwdOn;
    private boolean onlyWorkdayFwdOn;
    private boolean lowBatteryFwdOn;
    private boolean missedCallFwdOn;
    private boolean incomingSMSFwdOn;
    private String emailNewTo;
    private String masterPhone;
    private boolean popupNewOn;
    private boolean wifiSendEmailOn;
    private boolean onlyFwdContacts;
    private boolean fwdByNetOn;
    private boolean fwdNotLossOn;
    private String localPhone;
    private boolean notifFwdOn;

    public QuickSettings() {
    }

    public boolean isFwdOn() {
        return fwdOn;
    }

    public void setFwdOn(boolean fwdOn) {
        this.fwdOn = fwdOn;
    }

    public boolean isDeleteAfterFwdOn() {
        return deleteAfterFwdOn;
    }

    public void setDeleteAfterFwdOn(boolean deleteAfterFwdOn) {
        this.deleteAfterFwdOn = deleteAfterFwdOn;
    }

    public boolean isReadAfterFwdOn() {
        return readAfterFwdOn;
    }

    public void setReadAfterFwdOn(boolean readAfterFwdOn) {
        this.readAfterFwdOn = readAfterFwdOn;
    }

    public boolean isOnlyWorkdayFwdOn() {
        return onlyWorkdayFwdOn;
    }

    public void setOnlyWorkdayFwdOn(boolean onlyWorkdayFwdOn) {
        this.onlyWorkdayFwdOn = onlyWorkdayFwdOn;
    }

    public boolean isLowBatteryFwdOn() {
        return lowBatteryFwdOn;
    }

    public void setLowBatteryFwdOn(boolean lowBatteryFwdOn) {
        this.lowBatteryFwdOn = lowBatteryFwdOn;
    }

    public boolean isMissedCallFwdOn() {
        return missedCallFwdOn;
    }

    public void setMissedCallFwdOn(boolean missedCallFwdOn) {
        this.missedCallFwdOn = missedCallFwdOn;
    }

    public boolean isIncomingSMSFwdOn() {
        return incomingSMSFwdOn;
    }

    public void setIncomingSMSFwdOn(boolean incomingSMSFwdOn) {
        this.incomingSMSFwdOn = incomingSMSFwdOn;
    }

    public String getEmailNewTo() {
        return emailNewTo;
    }

    public void setEmailNewTo(String emailNewTo) {
        this.emailNewTo = emailNewTo;
    }

    public String getMasterPhone() {
        return masterPhone;
    }

    public void setMasterPhone(String masterPhone) {
        this.masterPhone = masterPhone;
    }

    public boolean isPopupNewOn() {
        return popupNewOn;
    }

    public void setPopupNewOn(boolean popupNewOn) {
        this.popupNewOn = popupNewOn;
    }

    public boolean isWifiSendEmailOn() {
        return wifiSendEmailOn;
    }

    public void setWifiSendEmailOn(boolean wifiSendEmailOn) {
        this.wifiSendEmailOn = wifiSendEmailOn;
    }

    public boolean isOnlyFwdContacts() {
        return onlyFwdContacts;
    }

    public void setOnlyFwdContacts(boolean onlyFwdContacts) {
        this.onlyFwdContacts = onlyFwdContacts;
    }

    public boolean isFwdByNetOn() {
        return fwdByNetOn;
    }

    public void setFwdByNetOn(boolean fwdByNetOn) {
        this.fwdByNetOn = fwdByNetOn;
    }

    public boolean isFwdNotLossOn() {
        return fwdNotLossOn;
    }

    public void setFwdNotLossOn(boolean fwdNotLossOn) {
        this.fwdNotLossOn = fwdNotLossOn;
    }

    public String getLocalPhone() {
        return localPhone;
    }

    public void setLocalPhone(String localPhone) {
        this.localPhone = localPhone;
    }

    public boolean isNotifFwdOn() {
        return notifFwdOn;
    }

    public void setNotifFwdOn(boolean notifFwdOn) {
        this.notifFwdOn = notifFwdOn;
    }

    @Override
    public String toString() {
        return "QuickSettings{" +
                "fwdOn=" + fwdOn +
                ", deleteAfterFwdOn=" + deleteAfterFwdOn +
                ", readAfterFwdOn=" + readAfterFwdOn +
                ", onlyWorkdayFwdOn=" + onlyWorkdayFwdOn +
                ", lowBatteryFwdOn=" + lowBatteryFwdOn +
                ", missedCallFwdOn=" + missedCallFwdOn +
                ", incomingSMSFwdOn=" + incomingSMSFwdOn +
                ", emailNewTo='" + emailNewTo + '\'' +
                ", masterPhone='" + masterPhone + '\'' +
                ", popupNewOn=" + popupNewOn +
                ", wifiSendEmailOn=" + wifiSendEmailOn +
                ", onlyFwdContacts=" + onlyFwdContacts +
                ", fwdByNetOn=" + fwdByNetOn +
                ", fwdNotLossOn=" + fwdNotLossOn +
                ", localPhone='" + localPhone + '\'' +
                ", notifFwdOn=" + notifFwdOn +
                '}';
    }
}
