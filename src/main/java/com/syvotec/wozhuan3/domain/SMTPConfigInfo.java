package com.syvotec.wozhuan3.domain;

/**
 * The user's SMTP settings as MailSender reads them; port is the stored text.
 */
public class SMTPConfigInfo {
    public String host;
    public String port;
    public String userName;
    public String userPass;
    public String mailFrom;
    public boolean noAuth;
    public boolean ssl;
    public boolean fwdByText;

    public SMTPConfigInfo() {
    }

    /**
     * Leaves the password out, since the config is logged.
     */
    @Override
    public String toString() {
        return "SMTPConfigInfo{" +
                "host='" + host + '\'' +
                ", port='" + port + '\'' +
                ", userName='" + userName + '\'' +
                ", mailFrom='" + mailFrom + '\'' +
                ", noAuth=" + noAuth +
                ", ssl=" + ssl +
                ", fwdByText=" + fwdByText +
                '}';
    }
}
