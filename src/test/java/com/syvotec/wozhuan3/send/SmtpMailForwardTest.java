package com.syvotec.wozhuan3.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.LanrenSMSCoreService;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.AutoSwitch;
import com.syvotec.wozhuan3.utils.BackgroundExecutor;
import com.syvotec.wozhuan3.utils.MailSender;
import com.syvotec.wozhuan3.utils.RetryScheduler;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PhoneProvider;

/**
 * Email through the user's own SMTP server (a local GreenMail server), from a message matched by
 * a rule to the mail that arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class SmtpMailForwardTest {

    private static final String TEXT = "your code is 4711";
    private App app;
    private GreenMail smtp;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneProvider.class, "sms;call_log");
        shadowOf(app).grantPermissions("android.permission.READ_SMS", "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS");
        AutoSwitch.setAutoSwitch(true, app);
        MailSender.clearConfigCache();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
    }

    @After
    public void tearDown() {
        smtp.stop();
    }

    private void set(String key, String value) {
        SettingsStore.getInstance(app).setValue(app, key, value);
    }

    private void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BackgroundExecutor.getInstance().submitToSinglePool(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mailGoesThroughOwnSmtpServerOnceAndLeavesTheTodoList() throws Exception {
        set("DB_SMTP_HOSTADDR", "127.0.0.1");
        set("DB_SMTP_HOSTADDR_PORT", String.valueOf(smtp.getSmtp().getPort()));
        set("DB_SMTP_NOAUTH", "true");
        set("DB_SMTP_MAIL_FROM", "phone@example.com");
        Rule rule = new Rule();
        rule.setType(0);
        rule.setFrom("10086");
        rule.setEnable(true);
        rule.setCreateTime(System.currentTimeMillis() - 60 * 1000L);
        rule.setToEmailAddresses("me@example.com");
        RuleManager.addRule(app, rule, "user.rules");
        Robolectric.buildService(LanrenSMSCoreService.class).create().startCommand(0, 1);
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", TEXT);
        v.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        settle();

        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("me@example.com", mails[0].getAllRecipients()[0].toString());
        assertTrue(mails[0].getSubject().startsWith("your code is"));
        assertTrue(GreenMailUtil.getBody(mails[0]).contains(TEXT));
        // counted as sent: off the todo list, so the retry run sends nothing again
        assertEquals("[]", SettingsStore.getInstance(app).getValue(app, "EMAIL_TODO_REQS"));
        RetryScheduler.saveSettings(app, true, "300", "5");
        RetryScheduler.startAll(app);
        assertEquals(1, smtp.getReceivedMessages().length);
    }
}
