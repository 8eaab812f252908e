package com.syvotec.wozhuan3.common.domain;

/**
 * The answer to a sign-in: on success the user's nickname and mobile number, and whether a
 * settings backup is held for the user; otherwise a failure code.
 */
public class LoginResponse {
    private boolean successful;
    private int code;
    private String nickName;
    private String mobileNumber;
    private boolean hasBackup;

    public LoginResponse() {
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getCode() {
        return code;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public boolean isHasBackup() {
        return hasBackup;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "successful=" + successful +
                ", code=" + code +
                ", nickName='" + nickName + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", hasBackup=" + hasBackup +
                '}';
    }
}
