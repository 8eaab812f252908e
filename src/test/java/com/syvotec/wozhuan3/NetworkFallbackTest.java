package com.syvotec.wozhuan3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.AutoSwitch;
import com.syvotec.wozhuan3.utils.BackgroundExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import standin.PhoneProvider;
import standin.WebServiceStandIn;

/**
 * A WeChat or net push the service did not take in time goes the old way, by SMS to the same
 * target, once.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkFallbackTest {

    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneProvider.class, "sms;call_log");
        shadowOf(app).grantPermissions("android.permission.READ_SMS", "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS");
        AutoSwitch.setAutoSwitch(true, app);
        WebServiceStandIn.start();
    }

    @After
    public void tearDown() {
        WebServiceStandIn.stop();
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
    public void unsentNetPushFallsBackToSmsOnce() throws Exception {
        SettingsStore.getInstance(app).setValue(app, "DB_FWD_NETPUSH_CHECKTIMEOUT", "true");
        WebServiceStandIn.failNext(1);
        Rule rule = new Rule();
        rule.setType(0);
        rule.setFrom("10086");
        rule.setEnable(true);
        rule.setCreateTime(System.currentTimeMillis() - 60 * 1000L);
        rule.setFwdByNet(true);
        rule.setFwdByNetNumberJson("[\"13900000000\"]");
        RuleManager.addRule(app, rule, "user.rules");
        Robolectric.buildService(LanrenSMSCoreService.class).create().startCommand(0, 1);
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", "parcel 42 is here");
        v.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        settle();
        assertEquals(1, WebServiceStandIn.arrivals("/ifaceapp/iface/net/save").size());

        Intent check = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (CheckFwdmsgByNetworkService.class.getName().equals(i.getComponent().getClassName())) {
                check = i;
            }
        }
        assertNotNull(check);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams();
        // what the service runs once its timeout has passed
        CheckFwdmsgByNetworkService.checkAndFallback(app, check);
        settle();
        ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertEquals("13900000000", sent.getDestinationAddress());
        assertTrue(sent.getParts().get(0).startsWith("parcel 42 is here"));

        sms.clearLastSentMultipartTextMessageParams();
        CheckFwdmsgByNetworkService.checkAndFallback(app, check);
        settle();
        assertNull(sms.getLastSentMultipartTextMessageParams());
    }

    @Test
    public void weChatSendIsWatchedWhenTheFallbackIsSwitchedOn() throws Exception {
        com.syvotec.wozhuan3.utils.WxForwardManager.setCheckTimeout(app, true);
        Rule rule = new Rule();
        rule.setType(0);
        rule.setFrom("10086");
        rule.setEnable(true);
        rule.setCreateTime(System.currentTimeMillis() - 60 * 1000L);
        rule.setFwdWx(true);
        rule.setFwdWxNumbersJson("[\"wx-friend\"]");
        RuleManager.addRule(app, rule, "user.rules");
        Robolectric.buildService(LanrenSMSCoreService.class).create().startCommand(0, 1);
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", "parcel 43 is here");
        v.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        settle();

        Intent check = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (CheckFwdmsgByNetworkService.class.getName().equals(i.getComponent().getClassName())) {
                check = i;
            }
        }
        assertNotNull(check);
        assertEquals("wx", check.getStringExtra("type"));
        assertEquals("wx-friend", check.getStringExtra("toAddress"));
    }
}
