package com.syvotec.wozhuan3.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syvotec.wozhuan3.ui.account.AccountTest.clickText;
import static com.syvotec.wozhuan3.ui.account.AccountTest.idle;
import static com.syvotec.wozhuan3.ui.account.AccountTest.waitFor;
import static com.syvotec.wozhuan3.ui.account.AccountTest.waitForDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrensms.app.R;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.Base64CodecImpl;
import com.syvotec.wozhuan3.utils.Base64Utils;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.validation.RequestBuilder;
import com.syvotec.wozhuan3.validation.RequestEnvelope;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.WebServiceStandIn;

/**
 * VIP activation and status against the web service stand-in, which refuses every licence and
 * VIP request: the app stays unlicensed throughout.
 */
@RunWith(RobolectricTestRunner.class)
public class VipActivationTest {

    private static final String CODE = "abcd-efgh-ijkl-mnop";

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
    public void activationIsRefusedAndTheAppStaysUnlicensed() throws Exception {
        Activity a = Robolectric.buildActivity(EditVIPActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etVipPasswd)).setText(CODE);
        clickText(a, "Activate (second way)");
        AlertDialog d = waitForDialog(app.getString(R.string.vip_passwd_failed));

        assertTrue(shadowOf(d).getMessage().toString().startsWith(app.getString(R.string.vip_failed_submit_failed)));
        List<WebServiceStandIn.Arrival> sent = WebServiceStandIn.arrivals("/regVip2");
        assertEquals(1, sent.size());
        assertEquals("www.vipstore.example", sent.get(0).host);
        assertFalse(LicenseManager.isLicenseValid(app));
        assertTrue(isBlank(SettingsStore.getInstance(app).getValue(app, "LC")));
        assertEquals(CODE.toUpperCase(), SettingsStore.getInstance(app).getValue(app, "DB_VIP_PASSWD"));
    }

    @Test
    public void theCodeTravelsInVpsCryptedUnderRegVip2() throws Exception {
        Activity a = Robolectric.buildActivity(EditVIPActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etVipPasswd)).setText(CODE);
        clickText(a, "Activate (second way)");
        waitForDialog(app.getString(R.string.vip_passwd_failed));

        String query = WebServiceStandIn.arrivals("/regVip2").get(0).query;
        String vps = Uri.parse("https://x/?" + query).getQueryParameter("vps");
        String json = RequestBuilder.decrypt(Base64CodecImpl.getInstance(), new RequestEnvelope<String>(vps), "regVip2");
        JsonObject req = JsonParser.parseString(json).getAsJsonObject();
        assertEquals(CODE.toUpperCase(), Base64Utils.base64Decode(req.get("vp").getAsString()));
        assertTrue(req.has("deviceId"));
    }

    @Test
    public void theFixedAddressAndTheP2PathAreRefusedToo() throws Exception {
        Activity a = Robolectric.buildActivity(EditVIPActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etVipPasswd)).setText(CODE);
        clickText(a, "Activate (third way)");
        waitForDialog(app.getString(R.string.vip_passwd_failed));
        assertEquals("203.0.113.1", WebServiceStandIn.arrivals("/regVip2").get(0).host);

        a.findViewById(R.id.btnSaveVip1).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        assertEquals(1, WebServiceStandIn.arrivals("/regVipP2").size());
        assertFalse(LicenseManager.isLicenseValid(app));
        assertTrue(isBlank(SettingsStore.getInstance(app).getValue(app, "LC")));
    }

    @Test
    public void aMalformedCodeIsNotSent() throws Exception {
        Activity a = Robolectric.buildActivity(EditVIPActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etVipPasswd)).setText("ABCDEFGHIJKLMNOPQRS");
        clickText(a, "Activate (second way)");
        idle();

        assertEquals(app.getString(R.string.bad_vip_passwd), ShadowToast.getTextOfLatestToast());
        assertTrue(WebServiceStandIn.arrivals().isEmpty());
    }

    @Test
    public void theShopLinkOpensTheShop() {
        Activity a = Robolectric.buildActivity(EditVIPActivity.class).setup().get();
        clickText(a, "Buy a code");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(app.getString(R.string.shop_url), next.getDataString());
    }

    @Test
    public void statusShowsTheFreePanelWithItsButtons() {
        Activity a = Robolectric.buildActivity(VipStatusActivity.class).setup().get();
        idle();

        assertEquals(View.VISIBLE, a.findViewById(R.id.rlNotVIP).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rlIsVIP).getVisibility());
        a.findViewById(R.id.btnVIPNow).performClick();
        assertEquals(EditVIPActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btnVIPInfo1).performClick();
        assertEquals(VipInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(VipInfoActivity.class).setup().get());
    }

    @Test
    public void unbindingIsRefused() throws Exception {
        SettingsStore.getInstance(app).setValue(app, "DB_VIP_PASSWD", CODE.toUpperCase());
        Activity a = Robolectric.buildActivity(VipStatusActivity.class).setup().get();
        idle();
        // the unbind button sits in the VIP panel, hidden here; it is tapped all the same
        a.findViewById(R.id.btnVIPUnbind).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String expected = app.getString(R.string.unvip_failed_submit_failed) + ":" + app.getString(R.string.unvip_passwd_failed);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertEquals(1, WebServiceStandIn.arrivals("/unregVip2").size());
        assertFalse(a.isFinishing());
        assertFalse(LicenseManager.isLicenseValid(app));
    }

    // ---- helpers ----

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
