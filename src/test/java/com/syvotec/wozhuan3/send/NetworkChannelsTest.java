package com.syvotec.wozhuan3.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.LanrenSMSCoreService;
import com.syvotec.wozhuan3.StatService;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.AutoSwitch;
import com.syvotec.wozhuan3.utils.BackgroundExecutor;
import com.syvotec.wozhuan3.utils.FwdStatUtils;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.MailSender;
import com.syvotec.wozhuan3.utils.RetryScheduler;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PhoneProvider;
import standin.WebServiceStandIn;

/**
 * Each network channel, from a message matched by a rule to what the SMTP server or the web
 * service stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChannelsTest {

    private static final String TEXT = "your code is 4711";
    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneProvider.class, "sms;call_log");
        shadowOf(app).grantPermissions("android.permission.READ_SMS", "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS");
        AutoSwitch.setAutoSwitch(true, app);
        MailSender.clearConfigCache();
        WebServiceStandIn.start();
    }

    @After
    public void tearDown() {
        WebServiceStandIn.stop();
    }

    private Rule newRule() {
        Rule rule = new Rule();
        rule.setType(0);
        rule.setFrom("10086");
        rule.setEnable(true);
        rule.setDescription("channels");
        rule.setCreateTime(System.currentTimeMillis() - 60 * 1000L);
        return rule;
    }

    private void addRuleAndReceive(Rule rule) throws Exception {
        RuleManager.addRule(app, rule, "user.rules");
        Robolectric.buildService(LanrenSMSCoreService.class).create().startCommand(0, 1);
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", TEXT);
        v.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        settle();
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

    /** Waits (up to 10 s) for requests at paths ending with suffix. */
    private static List<WebServiceStandIn.Arrival> await(String suffix, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        List<WebServiceStandIn.Arrival> got = WebServiceStandIn.arrivals(suffix);
        while (got.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            got = WebServiceStandIn.arrivals(suffix);
        }
        return got;
    }

    private String setting(String key) {
        return SettingsStore.getInstance(app).getValue(app, key);
    }

    private void set(String key, String value) {
        SettingsStore.getInstance(app).setValue(app, key, value);
    }

    @Test
    public void mailByRelayIsPostedToTheService() throws Exception {
        set("DB_EMAIL_FWDBYCLOUD_SWITCH", "true");
        Rule rule = newRule();
        rule.setToEmailAddresses("me@example.com");
        addRuleAndReceive(rule);

        List<WebServiceStandIn.Arrival> got = await("/ifaceapp/iface/email/save", 1);
        assertEquals(1, got.size());
        assertTrue(got.get(0).body.contains(TEXT));
        assertTrue(got.get(0).body.contains("me@example.com"));
    }

    @Test
    public void webForwardIsPostedToTheServiceNotToTheCustomUrlWithoutLicence() throws Exception {
        set("FWD_WEB_CUSTOM_URL_SWITCH", "true");
        set("FWD_WEB_CUSTOM_URL", "http://127.0.0.1:1/mine");
        Rule rule = newRule();
        rule.setToWeb(true);
        addRuleAndReceive(rule);

        List<WebServiceStandIn.Arrival> got = await("/ifaceapp/iface/web/save", 1);
        assertEquals(1, got.size());
        assertEquals("www.sms-service.example", got.get(0).host);
        assertTrue(got.get(0).body.contains(TEXT));
    }

    @Test
    public void dingTalkWebhookIsPostedToTheService() throws Exception {
        Rule rule = newRule();
        rule.setFwdDingding(true);
        rule.setToDingdingUrl("https://robot.example/send?access_token=t1");
        addRuleAndReceive(rule);

        List<WebServiceStandIn.Arrival> got = await("/ifaceapp/iface/webhook/save", 1);
        assertEquals(1, got.size());
        assertTrue(got.get(0).body.contains(TEXT));
        assertTrue(got.get(0).body.contains("https://robot.example/send"));
    }

    @Test
    public void telegramIsPostedToTheBotRelay() throws Exception {
        Rule rule = newRule();
        rule.setFwdTelegram(true);
        rule.setFwdTelegramTargetUsernames("alice");
        addRuleAndReceive(rule);

        List<WebServiceStandIn.Arrival> got = await("/ifaceapp/iface/wzbot/save", 1);
        assertEquals(1, got.size());
        assertTrue(got.get(0).body.contains(TEXT));
        assertTrue(got.get(0).body.contains("alice"));
    }

    @Test
    public void weChatIsPostedToTheService() throws Exception {
        Rule rule = newRule();
        rule.setFwdWx(true);
        rule.setFwdWxNumbersJson("[\"wx-friend\"]");
        addRuleAndReceive(rule);

        List<WebServiceStandIn.Arrival> got = await("/ifaceapp/iface/wxfw/save", 1);
        assertEquals(1, got.size());
        assertTrue(got.get(0).body.contains(TEXT));
        assertTrue(got.get(0).body.contains("wx-friend"));
    }

    @Test
    public void netPushIsPostedToTheService() throws Exception {
        Rule rule = newRule();
        rule.setFwdByNet(true);
        rule.setFwdByNetNumberJson("[\"13900000000\"]");
        addRuleAndReceive(rule);

        List<WebServiceStandIn.Arrival> got = await("/ifaceapp/iface/net/save", 1);
        assertEquals(1, got.size());
        assertTrue(got.get(0).body.contains(TEXT));
        assertTrue(got.get(0).body.contains("13900000000"));
    }

    @Test
    public void netGroupTargetSendsOnePushPerGroup() throws Exception {
        Rule rule = newRule();
        rule.setFwdByNetGroup(true);
        rule.setFwdByNetGroupJson("[\"g-one\",\"g-two\"]");
        addRuleAndReceive(rule);

        List<WebServiceStandIn.Arrival> got = await("/ifaceapp/iface/net/save", 2);
        assertEquals(2, got.size());
        assertTrue(got.get(0).body.contains("\"is_group\":\"true\""));
        assertTrue(got.get(0).body.contains("\"group_ids\":\"g-one\""));
        assertTrue(got.get(1).body.contains("\"group_ids\":\"g-two\""));
        assertTrue(got.get(1).body.contains(TEXT));
    }

    @Test
    public void failedPostIsKeptForRetryAndNotSentTwiceOnceItSucceeds() throws Exception {
        WebServiceStandIn.failNext(1);
        Rule rule = newRule();
        rule.setToWeb(true);
        addRuleAndReceive(rule);
        assertEquals(1, await("/ifaceapp/iface/web/save", 1).size());
        assertTrue(setting("FWD_WEB_TODOS").contains(TEXT));

        RetryScheduler.saveSettings(app, true, "300", "5");
        RetryScheduler.startAll(app);
        assertEquals(2, WebServiceStandIn.arrivals("/ifaceapp/iface/web/save").size());
        assertFalse(setting("FWD_WEB_TODOS").contains(TEXT));

        RetryScheduler.startAll(app);
        assertEquals(2, WebServiceStandIn.arrivals("/ifaceapp/iface/web/save").size());
    }

    @Test
    public void failedWebhookIsRetriedByTheRetryRun() throws Exception {
        WebServiceStandIn.failNext(1);
        Rule rule = newRule();
        rule.setFwdFeishu(true);
        rule.setToFeishuUrl("https://robot.example/hook/f1");
        addRuleAndReceive(rule);
        assertEquals(1, await("/ifaceapp/iface/webhook/save", 1).size());

        RetryScheduler.saveSettings(app, true, "300", "5");
        RetryScheduler.startAll(app);
        RetryScheduler.startAll(app);
        assertEquals(2, WebServiceStandIn.arrivals("/ifaceapp/iface/webhook/save").size());
    }

    @Test
    public void licenceCheckIsRefusedAndTheAppStaysUnlicensed() throws Exception {
        set("DB_PRIVACY_AGREED", "true");
        FwdStatUtils.setMonthFwdCount(app, 20);
        Robolectric.buildService(StatService.class).create().startCommand(0, 1);

        List<WebServiceStandIn.Arrival> got = await("/appweb/SMSWebService/sms/lcInfo", 1);
        assertEquals(1, got.size());
        long end = System.currentTimeMillis() + 10000;
        while (setting("DB_LCINFO_LAST") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("1", setting("DB_LCINFO_FAILED_COUNT"));
        assertFalse(LicenseManager.isLicenseValid(app));
        assertNull(setting("INVALID"));
    }
}
