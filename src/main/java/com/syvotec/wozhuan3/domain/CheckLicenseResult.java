package com.syvotec.wozhuan3.domain;

/**
 * Outcome of LicenseManager.checkLicense: whether the app may still be used (an overdue update
 * or registration makes it invalid), whether to warn, and the text to show. It starts valid; the
 * checks turn it invalid.
 */
public class CheckLicenseResult {
    private boolean valid = true;
    private boolean warning;
    private String message;

    public CheckLicenseResult() {
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isWarning() {
        return warning;
    }

    public void setWarning(boolean warning) {
        this.warning = warning;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "CheckLicenseResult{" +
                "valid=" + valid +
                ", warning=" + warning +
                ", message='" + message + '\'' +
                '}';
    }
}
