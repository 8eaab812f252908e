package com.syvotec.wozhuan3.domain;

/**
 * An email target address and whether it was verified. Targets are equal when their addresses are.
 */
public class EmailTarget {
    private String email;
    private boolean verified;

    public EmailTarget() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public static EmailTarget newTarget(String email) {
        EmailTarget target = new EmailTarget();
        target.setEmail(email);
        target.setVerified(false);
        return target;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EmailTarget)) return false;
        String other = ((EmailTarget) o).getEmail();
        return email == null ? other == null : email.equals(other);
    }

    @Override
    public int hashCode() {
        return email == null ? 0 : email.hashCode();
    }

    @Override
    public String toString() {
        return "EmailTarget{" +
                "email='" + email + '\'' +
                ", verified=" + verified +
                '}';
    }
}
