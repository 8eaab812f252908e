package com.syvotec.wozhuan3.ui.email;

import static com.syvotec.wozhuan3.ui.rule.RuleScreensSupport.installedApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanrensms.app.R;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.misc.EditEmailQuotaActivity;
import com.syvotec.wozhuan3.ui.rule.EditEmailFwdTemplateActivity;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The email settings screen (cloud or own SMTP, test mail) and the email template screen. */
@RunWith(RobolectricTestRunner.class)
public class EmailSettingsScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = installedApp();
    }

    private String saved(String key) {
        return SettingsStore.getInstance(app).getValue(app, key);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the view on screen whose layout declares android:onClick="method" (a hidden one cannot be tapped). */
    private static void tap(Activity screen, String method) {
        View v = shownView(screen.getWindow().getDecorView(), method);
        if (v == null) {
            throw new AssertionError("no view on screen with android:onClick=" + method);
        }
        v.performClick();
    }

    private static View shownView(View v, String method) {
        View.OnClickListener l = shadowOf(v).getOnClickListener();
        if (l != null && v.isShown()) {
            try {
                Field f = l.getClass().getDeclaredField("mMethodName");
                f.setAccessible(true);
                if (method.equals(f.get(l))) {
                    return v;
                }
            } catch (ReflectiveOperationException ignore) {
                // a listener set in code
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = shownView(g.getChildAt(i), method);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void confirmLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Fills the own-SMTP fields for the local server as a user types them, and the test address. */
    private static EditEmailActivity smtpScreen(int port, String password) {
        EditEmailActivity screen = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        type(screen, R.id.etMailSmtpHostAddr, "127.0.0.1");
        type(screen, R.id.etMailSmtpHostAddrPort, String.valueOf(port));
        type(screen, R.id.etMailUserName, "phone");
        type(screen, R.id.etMailUserPasswd, password);
        type(screen, R.id.etMailFrom, "phone@example.com");
        tap(screen, "onStartSendTestMail");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llTestSMTP).getVisibility());
        type(screen, R.id.etTestMailAddress, "me@example.com");
        return screen;
    }

    /** Taps send, confirms, and waits until the screen reports the outcome in a toast. */
    private static void sendTestMail(EditEmailActivity screen) throws Exception {
        ShadowToast.reset();
        tap(screen, "onSendTestMail");
        shadowOf(Looper.getMainLooper()).idle();
        confirmLatestDialog();
        long until = System.currentTimeMillis() + 15000;
        while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void cloudRelayIsSavedWithoutSmtpFieldsAndShowsTheQuotaLink() {
        EditEmailActivity screen = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlSMTPSettings).getVisibility());
        ((CheckBox) screen.findViewById(R.id.cbFwdByCloud)).setChecked(true);
        assertEquals(View.GONE, screen.findViewById(R.id.rlSMTPSettings).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnEmailQuota).getVisibility());
        tap(screen, "onSaveMailSettings");

        assertEquals("true", saved("DB_EMAIL_FWDBYCLOUD_SWITCH"));
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.saveEmailSettingsOk), ShadowToast.getTextOfLatestToast());
        assertNull(saved("DB_SMTP_HOSTADDR"));

        EditEmailActivity again = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cbFwdByCloud)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.rlSMTPSettings).getVisibility());
    }

    @Test
    public void quotaLinkOpensTheQuotaScreen() {
        SettingsStore.getInstance(app).setValue(app, "DB_EMAIL_FWDBYCLOUD_SWITCH", "true");
        EditEmailActivity screen = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        screen.findViewById(R.id.btnEmailQuota).performClick();
        assertEquals(EditEmailQuotaActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownSmtpServerIsSavedWhereTheSenderReadsAndShownAgain() {
        EditEmailActivity screen = smtpScreen(2525, "secret");
        ((CheckBox) screen.findViewById(R.id.cbMailSmtpSSL)).setChecked(true);
        tap(screen, "onSaveMailSettings");

        assertTrue(screen.isFinishing());
        assertEquals("false", saved("DB_EMAIL_FWDBYCLOUD_SWITCH"));
        assertEquals("127.0.0.1", saved("DB_SMTP_HOSTADDR"));
        assertEquals("2525", saved("DB_SMTP_HOSTADDR_PORT"));
        assertEquals("phone", saved("EMAIL_SMTP_USER_NAME"));
        assertEquals("secret", saved("EMAIL_SMTP_USER_PASSWD"));
        assertEquals("phone@example.com", saved("DB_SMTP_MAIL_FROM"));
        assertEquals("true", saved("DB_SMTP_SSL"));
        assertEquals("me@example.com", saved("DB_SMTP_TEST_TARGET"));

        EditEmailActivity again = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        assertEquals("127.0.0.1", shown(again, R.id.etMailSmtpHostAddr));
        assertEquals("2525", shown(again, R.id.etMailSmtpHostAddrPort));
        assertEquals("phone", shown(again, R.id.etMailUserName));
        assertTrue(((CheckBox) again.findViewById(R.id.cbMailSmtpSSL)).isChecked());
    }

    @Test
    public void ownSmtpWithoutUserNameIsRefused() {
        EditEmailActivity screen = smtpScreen(2525, "secret");
        type(screen, R.id.etMailUserName, "");
        tap(screen, "onSaveMailSettings");
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.bad_smtp_user_name), ShadowToast.getTextOfLatestToast());
        assertNull(saved("DB_SMTP_HOSTADDR"));
    }

    @Test
    public void testMailArrivesAtTheSmtpServer() throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            smtp.setUser("phone@example.com", "phone", "secret");
            EditEmailActivity screen = smtpScreen(smtp.getSmtp().getPort(), "secret");
            sendTestMail(screen);

            assertEquals(app.getString(R.string.mail_sent_ok), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, screen.findViewById(R.id.tvTestError).getVisibility());
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("me@example.com", mails[0].getAllRecipients()[0].toString());
            assertEquals("phone@example.com", mails[0].getFrom()[0].toString());
            assertTrue(mails[0].getSubject().startsWith("test mail from"));
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void failedTestMailShowsTheErrorAndCopiesIt() throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            smtp.setUser("phone@example.com", "phone", "secret");
            EditEmailActivity screen = smtpScreen(smtp.getSmtp().getPort(), "wrong");
            sendTestMail(screen);

            assertEquals(app.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
            assertEquals(0, smtp.getReceivedMessages().length);
            TextView error = screen.findViewById(R.id.tvTestError);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertTrue(error.getText().toString(), error.getText().toString().contains("127.0.0.1:" + smtp.getSmtp().getPort()));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.btnCopyTestError).getVisibility());
            screen.findViewById(R.id.btnCopyTestError).performClick();
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(error.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void unlicensedAppIsRefusedACustomTemplateAndSavesTheDefault() {
        EditEmailFwdTemplateActivity screen = Robolectric.buildActivity(EditEmailFwdTemplateActivity.class).setup().get();
        CheckBox useDefault = screen.findViewById(R.id.cbUseDefaultEmailTemplate);
        assertTrue(useDefault.isChecked());
        assertFalse(screen.findViewById(R.id.etEmailFwdTemplateContent).isEnabled());

        useDefault.setChecked(false);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.not_vip_yet), shadowOf(refusal).getMessage().toString());
        confirmLatestDialog();
        assertTrue(useDefault.isChecked());
        assertFalse(screen.findViewById(R.id.etEmailFwdTemplateContent).isEnabled());
        assertFalse(screen.findViewById(R.id.etEmailFwdTemplateSubject).isEnabled());

        tap(screen, "onSave");
        assertTrue(screen.isFinishing());
        assertEquals("true", saved("DB_USE_DEFAULT_EMAIL_TEMPLATE"));
        assertEquals(app.getString(R.string.default_customemailsubject), saved("DB_EMAIL_TEMPLATE_SUBJECT"));
    }

    @Test
    public void previewShowsTheSampleMessageRenderedFromHtml() {
        EditEmailFwdTemplateActivity screen = Robolectric.buildActivity(EditEmailFwdTemplateActivity.class).setup().get();
        tap(screen, "onPreview");
        TextView preview = screen.findViewById(R.id.tvPreviewEmailTemplateContent);
        assertEquals(View.VISIBLE, preview.getVisibility());
        String text = preview.getText().toString();
        assertTrue(text, text.contains("12345678"));
        assertTrue(text, text.contains("This is a test email body."));
        assertFalse(text, text.contains("<b>") || text.contains("<br>"));
    }
}
