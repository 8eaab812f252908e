package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.Html;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.validation.ListUtils;
import com.syvotec.wozhuan3.validation.Digest;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.domain.SMTPConfigInfo;
import com.syvotec.wozhuan3.domain.SendMailRequest;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EmailForwarder {
    /**
     * Created lazily by getEmailTargets with the first Context passed in; later calls reuse it
     * whatever context they pass.
     */
    private static MessageRuleMatcher ruleMatcher;
    /**
     * Shared static formatters: full date-time for buildForwardBody, day-first date when
     * hasChannelPrefixB is true, year-first date otherwise, and time of day.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat("dd-MM-yyyy");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static Gson gson = new Gson();

    /**
     * Builds a request from a MsgFwdRequest whose targets come from the request itself rather than
     * from rule matching, and dispatches it. Empty targets or empty content return without doing
     * anything, and any failure while building or dispatching is only logged.
     */
    public static void forwardSmsByEmail(final Context context, MsgFwdRequest request) {
        String emails = request.getTarget().getFwdToEmailTargets();
        if (TextUtils.isEmpty(emails)) {
            return;
        }
        if (TextUtils.isEmpty(request.getContent())) {
            return;
        }
        try {
            SendMailRequest req = new SendMailRequest();
            req.setDeviceId(App.getDeviceId(context));
            req.setSmsId(request.getKey());
            // The same request key serves as both smsId and smsKey, so onEmailSent later marks the
            // no-target map under this key.
            req.setSmsKey(request.getKey());
            // The current time in milliseconds plus a random 0 to 9999, so two requests built in
            // the same millisecond are unlikely to share an id.
            req.setReqId(String.valueOf(System.currentTimeMillis() + ((long) (Math.random() * 10000.0d))));
            String sub = request.getContent();
            // Content longer than 50 characters is cut to its first 50 plus "..."; for example a
            // 60-character message gives prefix, colon, 50 characters and the ellipsis.
            String subject = context.getString(R.string.newsms_email_prefiex) + ":" + (sub.length() > 50 ? sub.substring(0, 50) + "..." : sub);
            req.setSubject(subject);
            req.setDate(TimeUtil.formatDateTimeMillis(context, request.getRecvTime()));
            req.setSmsRecvDate(request.getRecvTime());
            req.setBody(buildForwardBody(context, request));
            req.setRealBody(request.getContent());
            req.setSmsFrom(request.getFrom());
            req.setTo(emails);
            req.setSendViaSMTP(isSendViaSmtp(context));
            req.getProps().put("ruleName", MsgFwdRequest.getTypeDesc(context, request));
            SmsAppHelper.putAppInfo(context, req.getProps());
            MailSender.dispatchEmail(context, req, false, true);
        } catch (Exception ex) {
            DebugLog.logError("error when send email." + ex.getMessage(), ex);
        }
    }

    public static void sendSmsByEmail(Context ctx, ISMS sms, String emailAddress) {
        sendSmsByEmailInternal(ctx, sms, emailAddress, true, true, null);
    }

    /**
     * Returns true at once if the request's key already carries the EMAIL sent flag, so a repeated
     * call does not send twice. Otherwise returns true only when every recipient was sent without
     * an exception; it does not record the sent flag itself.
     */
    public static boolean sendMailViaSmtp(Context ctx, SMTPConfigInfo config, SendMailRequest req) {
        if (isEmailSent(ctx, req.getKey())) {
            return true;
        }
        String tos = req.getTo();
        String subject = req.getSubject();
        String content = req.getBody();
        // The port is parsed outside the try, so a non-numeric port string throws
        // NumberFormatException to the caller instead of returning false.
        int port = Integer.parseInt(config.port);
        try {
            boolean fwdByText = config.fwdByText;
            String host = config.host;
            String user = config.userName;
            boolean noAuth = config.noAuth;
            String passwd = config.userPass;
            boolean useSsl = config.ssl;
            String mailFrom = config.mailFrom;
            String msg = String.format("start send email via smtp:%s:%d-%s", host, port, user);

            if (host == null) {
                throw new Exception("no mail host for user:" + user);
            }
            DebugLog.logDebugToFile(ctx, msg);
            // Recipients are separated by single spaces; a string with no space is treated as one
            // address.
            if (tos.indexOf(" ") == -1) {
                MailSender2 mailSender = new MailSender2(host, port, noAuth, user, passwd, useSsl, mailFrom, fwdByText);
                mailSender.setRequest(req);
                mailSender.setContext(ctx);
                mailSender.send(tos, subject, content);
            } else {
                // one sender per recipient
                for (String to : tos.split(" ")) {
                    MailSender2 mailSender = new MailSender2(host, port, noAuth, user, passwd, useSsl, mailFrom, fwdByText);
                    mailSender.setRequest(req);
                    mailSender.setContext(ctx);
                    mailSender.send(to, subject, content);
                }
            }
            return true;
        } catch (Exception ex) {
            DebugLog.logError("smtp error", ex);
            return false;
        }
    }

    /**
     * Unlike sendMailViaSmtp, this reuses a single MailSender2 for all recipients and records
     * success through onEmailSent. Any failure is rethrown with the host, port and user appended
     * to the message. If a later recipient fails, the earlier ones have already been sent when the
     * exception is thrown.
     */
    public static boolean sendMailDirect(Context ctx, String host, int port, boolean noAuthenticate, String userName, String passwd, SendMailRequest req, boolean ssl, String mailFrom) throws Exception {
        String tos = req.getTo();
        String subject = req.getSubject();
        String content = req.getBody();
        String msg = String.format("host=%s:%d user=%s", host, port, userName);
        try {
            if (host == null) {
                throw new Exception("no mail host for user:" + userName);
            }
            DebugLog.logDebugToFile(ctx, msg);
            MailSender2 mailSender = new MailSender2(host, port, noAuthenticate, userName, passwd, ssl, mailFrom, false);
            mailSender.setRequest(req);
            mailSender.setContext(ctx);
            if (tos.indexOf(" ") == -1) {
                mailSender.send(tos, subject, content);
            } else {
                for (String to : tos.split(" ")) {
                    mailSender.send(to, subject, content);
                }
            }
            onEmailSent(ctx, req);
        } catch (Exception ex) {
            DebugLog.logDebugToFile(ctx, "send mail failed" + ex.getMessage());
            DebugLog.logError("", ex);
            throw new Exception(ex.getMessage() + "," + msg);
        } finally {
            // Runs on success and on failure, so the sending-state entry never outlives the
            // attempt; onEmailSent has already cleared it on success.
            clearSendingStatus(ctx, req.getKey());
        }
        return true;
    }

    /**
     * Records a successful send in several places. It sets the EMAIL flag under the request key,
     * which isEmailSent and sendMailViaSmtp check, and marks the no-target map under the SMS key.
     * It also clears the sending state, adds a forward statistic and notifies listeners through
     * SmsForwarder.
     */
    public static void onEmailSent(Context ctx, SendMailRequest req) {
        String key2 = req.getKey();
        StatusUtils.saveStatusFlag(ctx, StatusType.EMAIL, key2, true);
        String smsKey = req.getSmsKey();
        SettingsStore.getInstance(ctx).putMapValue(ctx, "DB_FWD_EMAIL_STATEMAP_NOTARGET", smsKey, "true");
        clearSendingStatus(ctx, req.getKey());
        FwdLog log = FwdLog.getLog(req);
        FwdStatUtils.recordEmailFwd(ctx, log);
        SmsForwarder.notifyForwarded(ctx, req.getSmsFrom(), req.getTo(), req.getBody(), "Email");
        DebugLog.logDebugToFile(ctx, "setEmailSentOk key2=" + smsKey);
    }

    public static void removeTodoRequest(Context ctx, SendMailRequest req) {
        // Same lock as MailSender.addToTodoQueue, which rewrites the same stored list.
        synchronized (MailSender.class) {
            try {
                boolean removed = false;
                String json = SettingsStore.getInstance(ctx).getValue(ctx, "EMAIL_TODO_REQS");
                List<SendMailRequest> list = new ArrayList<>();
                if (json != null) {
                    list = JsonConverters.sendMailRequestsFromJson(json);
                    if (list != null && list.size() > 0) {
                        // List.remove relies on SendMailRequest.equals, so the stored copy is
                        // removed only if it compares equal to the request passed in.
                        removed = list.remove(req);
                    }
                }
                if (removed) {
                    DebugLog.logDebugToFile(ctx, "todo email done and removed:" + req.getRealBody() + "," + req.getTo() + "," + list.size());
                    // The list is written back only after something was removed, so an unchanged
                    // list is never rewritten.
                    SettingsStore.getInstance(ctx).setValue(ctx, "EMAIL_TODO_REQS", JsonConverters.sendMailRequestsToJson(list));
                } else {
                    DebugLog.logDebugToFile(ctx, "todo email done but not removed:" + req.getBody() + "," + req.getTo() + "," + list.size());
                }
            } catch (Exception ex) {
                DebugLog.logError("", ex);
            }
        }
    }

    public static void clearSendingStatus(Context ctx, String key) {
        SettingsStore.getInstance(ctx).removeMapValue(ctx, "DB_FWD_EMAIL_SENDING_STATEMAP", key);
    }

    /**
     * For each address produced by the matching rules, saves an EMAIL status under the hash of
     * receive date, sender, body and address. Then, when at least one address matched, removes the
     * no-target entry hashed from occur time, sender and body. Hashing failures are ignored so
     * that one bad key does not stop the rest.
     */
    public static void forwardMatchedEmails(Context context, MessageIn msg) {
        List<String> receivers = getEmailTargets(context, msg);
        if (!ListUtils.isEmpty(receivers)) {
            for (String emailAddress : receivers) {
                String key = msg.getRecvDate() + msg.getFromAddress() + msg.getBody() + emailAddress;
                try {
                    StatusUtils.saveStatus(context, StatusType.EMAIL, Digest.getInstance().hash(key));
                } catch (Exception e) {
                }
            }
            try {
                SettingsStore.getInstance(context).removeMapValue(context, "DB_FWD_EMAIL_STATEMAP_NOTARGET", Digest.getInstance().hash(msg.getOccurTime() + msg.getFromAddress() + msg.getBody()));
            } catch (Exception ignored) {
            }
        }
    }

    private static void clearTodoRequests(Context context) {
        SettingsStore.getInstance(context).removeValue(context, "EMAIL_TODO_REQS");
        DebugLog.logDebug(context, "ClearTodos emails done");
    }

    public static String getEmailTemplateContent(Context ctx) {
        return SettingsStore.getInstance(ctx).getValue(ctx, "DB_EMAIL_TEMPLATE_CONTENT");
    }

    public static String getEmailTemplateSubject(Context ctx) {
        return SettingsStore.getInstance(ctx).getValue(ctx, "DB_EMAIL_TEMPLATE_SUBJECT");
    }

    /**
     * Returns the English template when hasChannelPrefixB is true and the other built-in template
     * otherwise. Both use the same five placeholders that fillTemplate replaces.
     */
    private static String getDefaultTemplate(Context ctx) {
        if (SmsAppHelper.hasChannelPrefixB(ctx)) {
            return "New text message forwarded by Lanren SMS Forwarder<br><br>\n\n<b>Sender: </b>{senderContactName}<br>\n<b>Sent from: </b>{senderAddress}<br>\n<b>Date received: </b>{recvDate}<br>\n<b>Time received: </b>{recvTime}<br>\n<b>Content:</b>{content}";
        }
        return "<br><br>\n\n<b>发件人姓名:</b>{senderContactName}<br>\n<b>发件人号码:</b>{senderAddress}<br>\n<b>消息发送日期:</b>{recvDate}<br>\n<b>消息发送时间:</b>{recvTime}<br>\n<b>消息内容:</b>{content}<br><br>\n--- 由懒人短信转发";
    }

    /**
     * Builds the HTML body only when the forward content splits on the FWD_SUFFIX resource into
     * exactly two parts; otherwise the buffer stays empty and the unformatted content is returned.
     * String.split treats the resource text as a regular expression. The full escaped content is
     * shown, not the split parts.
     */
    private static String buildHtmlBody(Context ctx, ISMS sms, Rule rule) {
        StringBuffer sb = new StringBuffer();
        String content = SmsForwarder.buildForwardContent(ctx, sms.getBody(), sms.getFromAddress(), rule);
        String senderName = ContactUtils.getContactName(ctx, sms.getFromAddress());
        if (TextUtils.isNotEmpty(content)) {
            String[] temp = content.split(ctx.getString(R.string.FWD_SUFFIX));
            if (temp != null && temp.length == 2) {
                sb.append(ctx.getString(R.string.email_body_title) + "             <br><br>");
                sb.append("<b>" + ctx.getString(R.string.email_body_p2) + " </b>" + escapeHtml(senderName) + "<br>");
                String formattedNumber = PhoneNumberUtils.formatNumber(sms.getFromAddress());
                // The formatted number line is added only when both the contact name and the
                // formatted number are non-empty and differ ignoring case, so a sender without a
                // saved contact name gets no second line.
                if (TextUtils.isNotEmpty(senderName) && TextUtils.isNotEmpty(formattedNumber) && !senderName.equalsIgnoreCase(formattedNumber)) {
                    sb.append("<b>" + ctx.getString(R.string.email_body_p22) + " </b>" + escapeHtml(formattedNumber) + "<br>");
                }
                if (SmsAppHelper.hasChannelPrefixB(ctx)) {
                    sb.append("<b>" + ctx.getString(R.string.email_body_p3) + " </b>" + dayMonthYearFormat.format(sms.getOccurTime()) + "<br>");
                } else {
                    sb.append("<b>" + ctx.getString(R.string.email_body_p3) + " </b>" + dateFormat.format(sms.getOccurTime()) + "<br>");
                }
                sb.append("<b>" + ctx.getString(R.string.email_body_p32) + " </b>" + timeFormat.format(sms.getOccurTime()) + "<br>");
                // HTML-escapes first so that the "<br>" tags added next are the only markup coming
                // from the message text.
                content = escapeHtml(content).replaceAll("(\r\n|\r|\n|\n\r)", "<br>");
                sb.append("<b>" + ctx.getString(R.string.email_body_p5) + " </b>" + content + "<br><br>");
                // Without a valid license, the email_body_p4 resource text is appended after the
                // content.
                if (!LicenseManager.isLicenseValid(ctx)) {
                    sb.append(ctx.getString(R.string.email_body_p4));
                }
            }
        }
        String ret = sb.toString();
        return ret.length() != 0 ? ret : content;
    }

    /**
     * Uses the FWD_SUFFIX_EMAIL resource, a different separator from buildHtmlBody's. The two
     * split parts and the receive time are passed to the template_email format string in that
     * order, and the content is returned unchanged when the split does not give exactly two parts.
     */
    private static String buildForwardBody(Context ctx, MsgFwdRequest smsRequest) {
        StringBuffer sb = new StringBuffer();
        String content = SmsForwarder.buildForwardContent(ctx, smsRequest.getContent(), smsRequest.getFrom(), null);
        if (TextUtils.isNotEmpty(content)) {
            String[] temp = content.split(ctx.getString(R.string.FWD_SUFFIX_EMAIL));
            if (temp != null && temp.length == 2) {
                sb.append(String.format(ctx.getString(R.string.template_email), temp[0], temp[1], dateTimeFormat.format(smsRequest.getRecvTime())));
            }
        }
        String ret = sb.toString();
        return ret.length() != 0 ? ret : content;
    }

    /**
     * Placeholders are written in braces as {key}, and a key is replaced only if its bare name
     * appears in the template. An empty or null template falls back to getDefaultTemplate. A null
     * contact name becomes an empty string, and message text is escaped with line breaks turned
     * into "<br>".
     */
    public static String fillTemplate(Context context, String template, ISMS sms) {
        String content = sms.getBody();
        String senderName = ContactUtils.getContactName(context, sms.getFromAddress());
        String[] keys = {"senderContactName", "senderAddress", "recvDate", "recvTime", "content"};
        if (TextUtils.isEmpty(template)) {
            template = getDefaultTemplate(context);
        }
        for (String key : keys) {
            if (template.contains(key)) {
                if (key.equals("senderContactName")) {
                    template = template.replace("{" + key + "}", senderName == null ? "" : escapeHtml(senderName));
                } else if (key.equals("senderAddress")) {
                    template = template.replace("{" + key + "}", escapeHtml(sms.getFromAddress()));
                } else if (key.equals("recvDate")) {
                    if (SmsAppHelper.hasChannelPrefixB(context)) {
                        template = template.replace("{" + key + "}", dayMonthYearFormat.format(sms.getOccurTime()));
                    } else {
                        template = template.replace("{" + key + "}", dateFormat.format(sms.getOccurTime()));
                    }
                } else if (key.equals("recvTime")) {
                    template = template.replace("{" + key + "}", timeFormat.format(sms.getOccurTime()));
                } else if (key.equals("content")) {
                    content = escapeHtml(content).replaceAll("(\r\n|\r|\n|\n\r)", "<br>");
                    template = template.replace("{" + key + "}", content);
                }
            }
        }
        if (!LicenseManager.isLicenseValid(context)) {
            // An unlicensed send always gets a separator and the email_body_p4 resource text after
            // the filled template, including a user-supplied one.
            return template + "<br>---<br>" + context.getString(R.string.email_body_p4);
        }
        return template;
    }

    private static String escapeHtml(String text) {
        // Null passes through unchanged, and any other text goes through the platform htmlEncode.
        return text == null ? null : android.text.TextUtils.htmlEncode(text);
    }

    /**
     * Always returns a two-element array of user name then password; either element may be null
     * when it has not been stored.
     */
    public static String[] getSmtpCredentials(Context ctx) {
        String user = SettingsStore.getInstance(ctx).getValue(ctx, "EMAIL_SMTP_USER_NAME");
        String passwd = SettingsStore.getInstance(ctx).getValue(ctx, "EMAIL_SMTP_USER_PASSWD");
        return new String[]{user, passwd};
    }

    /**
     * Every matched rule contributes its non-empty address field, split on single spaces; for
     * example "a b" yields two entries. Duplicates across rules are kept, and an empty list is
     * returned when no rule matches.
     */
    private static List<String> getEmailTargets(Context context, MessageIn msg) {
        List<String> receivers = new ArrayList<>();
        if (ruleMatcher == null) {
            ruleMatcher = new MessageRuleMatcher(context);
        }
        List<Rule> rules = ruleMatcher.getMatchedRules(msg);
        if (!(rules == null || rules.size() == 0)) {
            for (Rule rule : rules) {
                String emailAddress = rule.getToEmailAddresses();
                if (TextUtils.isNotEmpty(emailAddress)) {
                    if (emailAddress.indexOf(" ") == -1) {
                        receivers.add(emailAddress);
                    } else {
                        receivers.addAll(ListUtils.toList(emailAddress.split(" ")));
                    }
                }
            }
        }
        return receivers;
    }

    /**
     * Keeps one counter per month in the EMAIL_SMTP_COUNT map. A month with no entry starts from
     * "0", so its first call stores "1". A stored value that does not parse as an integer makes
     * the call leave the counter unchanged.
     */
    public static void incrementSmtpCount(Context context) {
        String monthKey = TimeUtil.currentMonth();
        String monthCountStr = SettingsStore.getInstance(context).getMapValue(context, "EMAIL_SMTP_COUNT", monthKey);
        if (monthCountStr == null) {
            monthCountStr = "0";
        }
        try {
            SettingsStore.getInstance(context).putMapValue(context, "EMAIL_SMTP_COUNT", monthKey, String.valueOf(Integer.parseInt(monthCountStr) + 1));
        } catch (Exception e) {
        }
    }

    /**
     * True only when the map holds exactly the string "true" under the message key, which
     * onEmailSent writes. A missing value or any exception gives false.
     */
    public static boolean isNoTargetSent(Context context, MessageIn msg) {
        try {
            String val = SettingsStore.getInstance(context).getMapValue(context, "DB_FWD_EMAIL_STATEMAP_NOTARGET", msg.getKey());
            if (val == null || !val.equals("true")) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isEmailSent(Context ctx, String key) {
        return StatusUtils.hasStatusFlag(ctx, StatusType.EMAIL, key);
    }

    public static boolean isEmailEnabled(Context ctx) {
        // Email counts as enabled when the cloud switch is on or when both SMTP credentials are
        // non-empty.
        return isFwdByCloud(ctx) || hasSmtpCredentials(ctx);
    }

    public static boolean isFwdByCloud(Context ctx) {
        try {
            String val = SettingsStore.getInstance(ctx).getValue(ctx, "DB_EMAIL_FWDBYCLOUD_SWITCH");
            if (val != null && Boolean.parseBoolean(val)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isFwdByText(Context ctx) {
        try {
            return Boolean.parseBoolean(SettingsStore.getInstance(ctx).getValue(ctx, "DB_EMAIL_FWDBYTEXT_SWITCH"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The inverse of the cloud switch, so a missing or unparseable switch value means SMTP.
     */
    public static boolean isSendViaSmtp(Context ctx) {
        return !isFwdByCloud(ctx);
    }

    public static boolean hasSmtpCredentials(Context ctx) {
        String[] credentials = getSmtpCredentials(ctx);
        if (credentials == null || credentials.length != 2 || !TextUtils.isNotEmpty(credentials[0]) || !TextUtils.isNotEmpty(credentials[1])) {
            return false;
        }
        return true;
    }

    public static boolean useDefaultTemplate(Context ctx) {
        String useDefault = SettingsStore.getInstance(ctx).getValue(ctx, "DB_USE_DEFAULT_EMAIL_TEMPLATE");
        // A missing setting means the default template is used. Otherwise Boolean.parseBoolean
        // applies, so any value other than "true" in any letter case turns it off.
        return useDefault == null || Boolean.parseBoolean(useDefault);
    }

    public static boolean isValidEmailAddress(String email) {
        if (email == null) {
            return false;
        }
        // The local part is letters, digits, underscore, hyphen or plus, with optional
        // dot-separated parts. The domain must end in a dot followed by at least two letters, so
        // an address with a bare host name and no dot fails.
        return Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(email).matches();
    }

    public static boolean isFwdByWifi(Context ctx) {
        try {
            String val = SettingsStore.getInstance(ctx).getValue(ctx, "FWD_BY_EMAIL_WIFI");
            if (val == null) {
                return false;
            }
            return Boolean.parseBoolean(val);
        } catch (Exception e) {
            return false;
        }
    }

    public static void retryTodoEmails(Context ctx) {
        DebugLog.logDebugToFile(ctx, "start retry emails");
        String val = SettingsStore.getInstance(ctx).getValue(ctx, "EMAIL_TODO_REQS");
        if (val != null) {
            List<SendMailRequest> requests = JsonConverters.sendMailRequestsFromJson(val);
            if (requests != null && requests.size() > 0) {
                for (SendMailRequest smReq : requests) {
                    // skip requests older than one day
                    if (System.currentTimeMillis() - TimeUtil.parseDateTimeMillis(smReq.getDate()) <= 86400000L) {
                        try {
                            MailSender.sendEmail(ctx, smReq, true);
                        } catch (Exception ex) {
                            DebugLog.logError("", ex);
                        }
                    }
                }
                try {
                    clearTodoRequests(ctx);
                } catch (Exception ex2) {
                    DebugLog.logError("", ex2);
                }
            }
        }
    }

    /**
     * Stores the three template settings as separate keys; the flag is saved as the string "true"
     * or "false", which useDefaultTemplate reads back.
     */
    public static void saveTemplate(Context ctx, boolean useDefaultTemplate, String content, String subject) {
        SettingsStore.getInstance(ctx).setValue(ctx, "DB_USE_DEFAULT_EMAIL_TEMPLATE", String.valueOf(useDefaultTemplate));
        SettingsStore.getInstance(ctx).setValue(ctx, "DB_EMAIL_TEMPLATE_CONTENT", content);
        SettingsStore.getInstance(ctx).setValue(ctx, "DB_EMAIL_TEMPLATE_SUBJECT", subject);
    }

    /**
     * Rule-driven send: no status notification and not manual, and the rule's description is added
     * to the request props.
     */
    public static void sendSmsByEmailWithRule(Context context, ISMS sms, String address, Rule rule) {
        sendSmsByEmailInternal(context, sms, address, false, false, rule);
    }

    /**
     * Returns without doing anything for a blank address or an empty body. The SMS must be a
     * MessageIn, because the cast below throws otherwise and that exception is only logged. The
     * default HTML body and a 20-character subject are used unless a valid license and a custom
     * template are both present. With both present, the stored template and stored subject replace
     * them.
     */
    public static void sendSmsByEmailInternal(Context context, ISMS sms, String emailAddress, boolean notifyStatus, boolean manual, Rule rule) {
        if (emailAddress != null && emailAddress.trim().length() != 0) {
            if (!TextUtils.isEmpty(sms.getBody())) {
                DebugLog.logDebugToFile(context, "start sendEmail from " + sms.getBody() + " to " + emailAddress);
                try {
                    SendMailRequest req = new SendMailRequest();
                    req.setDeviceId(App.getDeviceId(context));
                    req.setSmsId(sms.getMessageId());
                    req.setSmsKey(((MessageIn) sms).getKey());
                    req.setReqId(String.valueOf(System.currentTimeMillis() + ((long) (Math.random() * 10000.0d))));
                    String sub = sms.getBody();
                    // For example, a 25-character body gives its first 20 characters plus "...".
                    req.setSubject(sub.length() > 20 ? sub.substring(0, 20) + "..." : sub);
                    req.setDate(TimeUtil.formatDateTimeMillis(context, sms.getOccurTime()));
                    req.setSmsRecvDate(sms.getOccurTime());
                    if (rule != null) {
                        req.getProps().put("ruleName", rule.getDescription());
                    }
                    if (!LicenseManager.isLicenseValid(context) || useDefaultTemplate(context)) {
                        DebugLog.logDebugToFile(context, "sendEmail license not ok or  use default template");
                        req.setBody(buildHtmlBody(context, sms, rule));
                    } else {
                        DebugLog.logDebugToFile(context, "sendEmail license ok and not use default template");
                        req.setBody(fillTemplate(context, getEmailTemplateContent(context), sms));
                        req.setSubject(getEmailTemplateSubject(context));
                    }
                    req.setRealBody(sms.getBody());
                    req.setSmsFrom(sms.getFromAddress());
                    req.setTo(emailAddress);
                    req.setSendViaSMTP(isSendViaSmtp(context));
                    req.getProps().put("from", SmsAppHelper.hasChannelPrefixB(context) ? "en" : "cn");
                    req.getProps().put("version", SmsAppHelper.getAppVersion(context));
                    SmsAppHelper.putAppInfo(context, req.getProps());
                    boolean fwdByText = isFwdByText(context);
                    req.getProps().put("useText", String.valueOf(fwdByText));
                    if (fwdByText) {
                        // With the text switch on, the HTML body built above is converted to plain
                        // text through the platform Html parser, so markup and escapes are turned
                        // into text.
                        req.setBody(Html.fromHtml(req.getBody()).toString());
                    }
                    if (LicenseManager.isLicenseValid(context) && !useDefaultTemplate(context)) {
                        // Set only in the custom-template case, matching the branch that replaced
                        // the subject with the stored one.
                        req.getProps().put("useMySubject", "true");
                    }
                    MailSender.dispatchEmail(context, req, manual, notifyStatus);
                } catch (Exception ex) {
                    DebugLog.logErrorToFile(context, "error when send email." + ex.getMessage(), ex);
                }
            }
        }
    }
}
