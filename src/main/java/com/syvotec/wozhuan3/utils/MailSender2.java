package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.text.TextUtils;

import com.syvotec.wozhuan3.domain.SendMailRequest;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

/**
 * Sends one mail through the user's own SMTP server. The body goes as HTML, or as plain text when
 * fwdByText is set. With ssl the connection is SSL from the start (e.g. port 465); without it a
 * session that logs in upgrades with STARTTLS when the server offers it. With noAuth (a relay that
 * needs no login) neither login nor STARTTLS is attempted.
 */
public class MailSender2 {

    private static final String CHARSET = "UTF-8";
    private static final String TIMEOUT_MS = "30000";

    private final String host;
    private final int port;
    private final boolean noAuth;
    private final String user;
    private final String pass;
    private final boolean ssl;
    private final String mailFrom;
    private final boolean fwdByText;

    private SendMailRequest request;
    private Context context;

    public MailSender2(String host, int port, boolean noAuth, String user, String pass, boolean ssl, String mailFrom, boolean fwdByText) {
        this.host = host;
        this.port = port;
        this.noAuth = noAuth;
        this.user = user;
        this.pass = pass;
        this.ssl = ssl;
        this.mailFrom = mailFrom;
        this.fwdByText = fwdByText;
    }

    public void setRequest(SendMailRequest request) {
        this.request = request;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private Properties buildProperties() {
        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", String.valueOf(port));
        props.put("mail.smtp.auth", String.valueOf(!noAuth));
        props.put("mail.smtp.connectiontimeout", TIMEOUT_MS);
        props.put("mail.smtp.timeout", TIMEOUT_MS);
        props.put("mail.smtp.writetimeout", TIMEOUT_MS);
        if (ssl) {
            props.put("mail.smtp.ssl.enable", "true");
        } else if (!noAuth) {
            props.put("mail.smtp.starttls.enable", "true");
        }
        return props;
    }

    private InternetAddress senderAddress() throws Exception {
        String from = !TextUtils.isEmpty(mailFrom) ? mailFrom.trim() : user;
        if (TextUtils.isEmpty(from)) {
            throw new Exception("no sender address for smtp host " + host);
        }
        return new InternetAddress(from);
    }

    /**
     * Throws on any failure (address, connection, login, refusal by the server), so the caller can
     * report it or keep the mail for a retry.
     */
    public void send(String to, String subject, String body) throws Exception {
        if (TextUtils.isEmpty(host)) {
            throw new Exception("no mail host for user:" + user);
        }
        if (to == null || to.trim().length() == 0) {
            throw new Exception("no recipient");
        }
        Session session = Session.getInstance(buildProperties());

        MimeMessage message = new MimeMessage(session);
        message.setFrom(senderAddress());
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to.trim(), false));
        message.setSubject(subject == null ? "" : subject, CHARSET);
        message.setSentDate(new Date());
        String content = body == null ? "" : body;
        String contentType = (fwdByText ? "text/plain" : "text/html") + "; charset=" + CHARSET;
        // The body goes as bytes with its type rather than through setText: setText needs the mail
        // library's content handlers, which cannot be loaded on a desktop JVM (the Robolectric host).
        message.setDataHandler(new DataHandler(new ByteArrayDataSource(content.getBytes(CHARSET), contentType)));
        message.saveChanges();

        Transport transport = session.getTransport("smtp");
        try {
            if (noAuth) {
                transport.connect(host, port, null, null);
            } else {
                transport.connect(host, port, user, pass);
            }
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            try {
                transport.close();
            } catch (Exception ignored) {
            }
        }

        if (context != null) {
            EmailForwarder.incrementSmtpCount(context);
            DebugLog.logDebugToFile(context, "smtp mail sent to " + to
                    + (request != null ? ", req " + request.getReqId() : ""));
        }
    }
}
