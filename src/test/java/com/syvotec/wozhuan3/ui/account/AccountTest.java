package com.syvotec.wozhuan3.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.DbLoginState;
import com.syvotec.wozhuan3.utils.HttpRequester;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.WebServiceStandIn;

/**
 * Register, log in, log out and unregister, driven on the screens against the web service
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WebServiceStandIn.start();
        WebServiceStandIn.reset();
    }

    @After
    public void tearDown() {
        WebServiceStandIn.stop();
    }

    @Test
    public void registerStoresTheUserAndLogsIn() throws Exception {
        final Activity a = Robolectric.buildActivity(EditRegisterActivity.class).setup().get();
        type(a, R.id.etLocalPhone, "13800138000");
        type(a, R.id.etRegPasswd1, "secret1");
        type(a, R.id.etRegPasswd2, "secret1");
        type(a, R.id.etRegNickName, "Neo");
        clickText(a, "Register");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });

        assertEquals("secret1", WebServiceStandIn.users().get("13800138000"));
        assertTrue(DbLoginState.isLoggedIn(app));
        assertEquals("13800138000", value("FWD_WEB_USER_NAME"));
        assertEquals("secret1", value("FWD_WEB_USER_PASSWD"));
        assertEquals("Neo", value("user.nickname"));
        assertEquals("13800138000", value("user.mobile"));
        assertEquals(app.getString(R.string.reg_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerRefusesAShortPassword() throws Exception {
        Activity a = Robolectric.buildActivity(EditRegisterActivity.class).setup().get();
        type(a, R.id.etLocalPhone, "13800138000");
        type(a, R.id.etRegPasswd1, "12345");
        type(a, R.id.etRegPasswd2, "12345");
        clickText(a, "Register");
        idle();

        assertTrue(ShadowToast.showedToast(app.getString(R.string.invalid_password_length)));
        assertTrue(WebServiceStandIn.arrivals("/regall").isEmpty());
        assertFalse(DbLoginState.isLoggedIn(app));
    }

    @Test
    public void offlineTheRegisterScreenSaysSoAndCloses() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity a = Robolectric.buildActivity(EditRegisterActivity.class).setup().get();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.confirm_need_network), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void verificationEmailIsSentOnceWithinAMinute() throws Exception {
        Activity a = Robolectric.buildActivity(EditRegisterActivity.class).setup().get();
        type(a, R.id.etEmail, "neo@mail.example");
        clickText(a, "Send verification email");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(app.getString(R.string.confirm_verify_email_success));

        assertEquals(1, WebServiceStandIn.arrivals("/verifyEmail").size());
        assertTrue(WebServiceStandIn.arrivals("/verifyEmail").get(0).body.contains("neo@mail.example"));
        clickText(a, "Send verification email");
        idle();
        assertEquals(app.getString(R.string.verify_email_too_frequent), ShadowToast.getTextOfLatestToast());
        assertEquals(1, WebServiceStandIn.arrivals("/verifyEmail").size());
    }

    @Test
    public void loginStoresTheStateAndTheScreenShowsIt() throws Exception {
        registerOnService("alice01", "pass123");
        Activity a = login("alice01", "pass123");
        AlertDialog offer = waitForDialog(app.getString(R.string.confirm_login_backup));

        assertTrue(DbLoginState.isLoggedIn(app));
        assertEquals("alice01", value("FWD_WEB_USER_NAME"));
        assertEquals("pass123", value("FWD_WEB_USER_PASSWD"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.login_ok)));
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());

        Activity again = Robolectric.buildActivity(EditLoginActivity.class).setup().get();
        TextView state = (TextView) again.findViewById(R.id.tvLoginState);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertTrue(state.getText().toString().contains("alice01"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnSaveLogout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btnSaveLogin).getVisibility());
    }

    @Test
    public void theBackupOfferedAtLoginIsRestoredAtTheNextLogin() throws Exception {
        registerOnService("alice01", "pass123");
        set("user.nickname", "Alice");
        login("alice01", "pass123");
        waitForDialog(app.getString(R.string.confirm_login_backup))
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WebServiceStandIn.arrivals("/backup").size() == 1;
            }
        });

        set("user.nickname", "changed");
        login("alice01", "pass123");
        waitForDialog(app.getString(R.string.confirm_login_restore))
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(app.getString(R.string.restore_ok));
            }
        });
        assertEquals("Alice", value("user.nickname"));
    }

    private Activity login(String name, String password) {
        Activity a = Robolectric.buildActivity(EditLoginActivity.class).setup().get();
        type(a, R.id.etLoginUsername, name);
        type(a, R.id.etLoginPasswd, password);
        a.findViewById(R.id.btnSaveLogin).performClick();
        return a;
    }

    @Test
    public void aLoginReplyArrivingAfterTheScreenIsClosedShowsNothing() throws Exception {
        registerOnService("alice01", "pass123");
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            ActivityController<EditLoginActivity> screen = Robolectric.buildActivity(EditLoginActivity.class).setup();
            type(screen.get(), R.id.etLoginUsername, "alice01");
            type(screen.get(), R.id.etLoginPasswd, "pass123");
            screen.get().findViewById(R.id.btnSaveLogin).performClick();
            assertEquals(1, WebServiceStandIn.arrivals("/login2").size());
            screen.pause().stop().destroy();
            idle();
        } finally {
            RxJavaPlugins.reset();
        }
        assertFalse(ShadowToast.showedToast(app.getString(R.string.login_ok)));
    }

    @Test
    public void loginWithAWrongPasswordIsRefused() throws Exception {
        registerOnService("alice01", "pass123");
        login("alice01", "wrong99");
        AlertDialog d = waitForDialog(app.getString(R.string.reg_failed_login));

        assertEquals(app.getString(R.string.login_failed), shadowOf(d).getTitle().toString());
        assertFalse(DbLoginState.isLoggedIn(app));
        assertEquals(null, value("FWD_WEB_USER_NAME"));
        assertEquals(1, WebServiceStandIn.arrivals("/login2").size());
    }

    @Test
    public void logoutClearsTheLoggedInState() throws Exception {
        DbLoginState.setLoggedIn(app, true);
        set("FWD_WEB_USER_NAME", "alice01");
        Activity a = Robolectric.buildActivity(EditLoginActivity.class).setup().get();
        a.findViewById(R.id.btnSaveLogout).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(DbLoginState.isLoggedIn(app));
        assertEquals(app.getString(R.string.logout_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void unregisterClearsTheStoredCredentials() throws Exception {
        registerOnService("alice01", "pass123");
        DbLoginState.setLoggedIn(app, true);
        set("FWD_WEB_USER_NAME", "alice01");
        set("FWD_WEB_USER_PASSWD", "pass123");
        final Activity a = Robolectric.buildActivity(EditLoginActivity.class).setup().get();
        a.findViewById(R.id.btnSaveUnReg).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });

        assertEquals(1, WebServiceStandIn.arrivals("/mc/unRegUser").size());
        assertFalse(WebServiceStandIn.users().containsKey("alice01"));
        assertFalse(DbLoginState.isLoggedIn(app));
        assertEquals("", value("FWD_WEB_USER_NAME"));
        assertEquals("", value("FWD_WEB_USER_PASSWD"));
    }

    // ---- helpers ----

    /** A user that already exists on the service. */
    private void registerOnService(String name, String password) throws Exception {
        HttpRequester.requestTextWithParam(app, ApiUrls.smsWebServiceUrl(app) + "/regall",
                "{\"userName\":\"" + name + "\",\"userPasswd\":\"" + password + "\"}");
    }

    private String value(String key) {
        return SettingsStore.getInstance(app).getValue(app, key);
    }

    private void set(String key, String v) {
        SettingsStore.getInstance(app).setValue(app, key, v);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view showing exactly this text (the layouts' buttons without an id). */
    public static void clickText(Activity a, String text) {
        View v = findByText(a.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
    }

    private static View findByText(View v, String text) {
        if (v instanceof TextView && v.isClickable() && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies come back from the io thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits for an alert dialog whose message contains the text. */
    public static AlertDialog waitForDialog(final String text) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                CharSequence m = d == null ? null : shadowOf(d).getMessage();
                if (m != null && m.toString().contains(text)) {
                    found[0] = d;
                    return true;
                }
                return false;
            }
        });
        return found[0];
    }
}
