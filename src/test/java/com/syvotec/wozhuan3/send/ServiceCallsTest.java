package com.syvotec.wozhuan3.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrensms.app.R;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.StatService;
import com.syvotec.wozhuan3.WoZhuanService;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.misc.AboutActivity;
import com.syvotec.wozhuan3.ui.misc.EditEmailQuotaActivity;
import com.syvotec.wozhuan3.ui.misc.EditFeedbackActivity;
import com.syvotec.wozhuan3.utils.Base64Utils;
import com.syvotec.wozhuan3.validation.CryptoUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebServiceStandIn;

/**
 * Calls to the maker's web service beside the channels: feedback, update check, device
 * registration and the relay mail quota, each from the screen or service that makes it to what
 * the stand-in received and what the app shows or saves.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {

    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        WebServiceStandIn.start();
        WebServiceStandIn.reset();
    }

    @After
    public void tearDown() {
        WebServiceStandIn.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private String setting(String key) {
        return SettingsStore.getInstance(app).getValue(app, key);
    }

    private void set(String key, String value) {
        SettingsStore.getInstance(app).setValue(app, key, value);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void feedbackSavedOnItsScreenIsPostedByTheStatService() throws Exception {
        EditFeedbackActivity a = Robolectric.buildActivity(EditFeedbackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etFeedback)).setText("  mails arrive twice  ");
        a.onSaveFeedback(null);
        assertEquals("true", setting("sent_feedback"));
        assertTrue(a.isFinishing());

        set("DB_PRIVACY_AGREED", "true");
        set("user.nickname", "tester");
        Robolectric.buildService(StatService.class).create().startCommand(0, 1);
        waitUntil(() -> !WebServiceStandIn.arrivals("/SMSWebService/sms/feedback").isEmpty());
        List<WebServiceStandIn.Arrival> got = WebServiceStandIn.arrivals("/SMSWebService/sms/feedback");
        assertEquals(1, got.size());
        JsonObject posted = json(got.get(0).body);
        assertEquals("mails arrive twice", posted.get("feedback").getAsString());
        assertEquals(App.getDeviceId(app), posted.get("deviceId").getAsString());
        assertEquals("tester", posted.get("userName").getAsString());
    }

    @Test
    public void updateCheckFromAboutSaysUpToDateWhenTheServiceHasNoNewerVersion() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.1.0";
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        a.checkUpdate(null);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String upToDate = app.getString(R.string.no_need_update);
        waitUntil(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(upToDate, ShadowToast.getTextOfLatestToast());
        List<WebServiceStandIn.Arrival> got = WebServiceStandIn.arrivals("/SMSWebService/sms/versionEn");
        assertEquals(1, got.size());
        assertEquals("deviceId=" + App.getDeviceId(app), got.get(0).query);
        assertEquals("0.0.0", json(setting("SERVER_VERSION")).get("version").getAsString());
    }

    @Test
    public void mainServiceRegistersTheDeviceWithTheUserRecord() throws Exception {
        set("user.mobile", "13900000001");
        set("user.nickname", "tester");
        Robolectric.buildService(WoZhuanService.class).create().startCommand(0, 1);
        waitUntil(() -> setting("DB_REG_LAST_TIME") != null);
        List<WebServiceStandIn.Arrival> got = WebServiceStandIn.arrivals("/SMSWebService/sms/reg3");
        assertEquals(1, got.size());
        String user = CryptoUtil.crypt(json(got.get(0).body).get("reqJson").getAsString(), "reg3");
        JsonObject record = json(user);
        assertEquals(App.getDeviceId(app), record.get("deviceId").getAsString());
        assertEquals("13900000001", record.get("mobile").getAsString());
        assertEquals("tester", record.get("nickName").getAsString());
        assertNotNull(setting("DB_REG_LAST_TIME"));
    }

    @Test
    public void emailQuotaScreenShowsTheQuotaTheServiceReturns() throws Exception {
        String quota = "{\"quota\":100,\"used\":30,\"validUntilDate\":\"2027-01-31\"}";
        WebServiceStandIn.setReply("/queryEmailInfo", Base64Utils.base64Encode(CryptoUtil.crypt(quota, "emailquota")));
        EditEmailQuotaActivity a = Robolectric.buildActivity(EditEmailQuotaActivity.class).setup().get();
        TextView remain = a.findViewById(R.id.tvQuotaRemain);
        waitUntil(() -> remain.getText().length() > 0);
        assertEquals("100", ((TextView) a.findViewById(R.id.tvQuotaOfMonth)).getText().toString());
        assertEquals("30", ((TextView) a.findViewById(R.id.tvQuotaUsed)).getText().toString());
        assertEquals("70", remain.getText().toString());
        assertEquals("2027-01-31", ((TextView) a.findViewById(R.id.tvQuotaExpireAt)).getText().toString());

        String param = WebServiceStandIn.arrivals("/queryEmailInfo").get(0).body;
        String sent = CryptoUtil.crypt(Base64Utils.base64Decode(param), "emailquota");
        assertTrue(sent.startsWith(App.getDeviceId(app) + "@@@"));
    }
}
