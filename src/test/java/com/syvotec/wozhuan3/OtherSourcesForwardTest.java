package com.syvotec.wozhuan3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.CallLog;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.domain.FwdNotifSettings;
import com.syvotec.wozhuan3.domain.IncludeTargetsBean;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.ForwardLogDao;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.misc.EditMissedCallFwdSettingsActivity2;
import com.syvotec.wozhuan3.ui.misc.EditNotifFwdSettingsActivity;
import com.syvotec.wozhuan3.utils.BackgroundExecutor;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.FwdNotifSettingsStore;
import com.syvotec.wozhuan3.utils.LowBatteryFwd;
import com.syvotec.wozhuan3.utils.MissedCallUtils;
import com.syvotec.wozhuan3.utils.RemoteControlUtil;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Collections;

/**
 * The sources other than plain SMS, each driven from the system's side: a call-log row, a battery
 * broadcast, a posted notification, an MMS in the store, a command SMS in the inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherSourcesForwardTest {
    private static final String TARGET = "13900000001";
    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(standin.PhoneProvider.class, "sms;call_log;mms");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        set("autoswitch", "true");
        // SmsManager.getDefault() is one instance for the whole run
        sms().clearLastSentMultipartTextMessageParams();
    }

    private void set(String key, String value) {
        SettingsStore.getInstance(app).setValue(app, key, value);
    }

    private static IncludeTargetsBean smsTo(String number) {
        IncludeTargetsBean targets = new IncludeTargetsBean();
        targets.setFwdToSMS(true);
        targets.setFwdToSMSTargets(number);
        return targets;
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** Runs the main looper and lets the worker threads finish, until an SMS was sent or 5 s passed. */
    private ShadowSmsManager.TextMultipartParams awaitSms() throws Exception {
        for (int i = 0; i < 100 && sms().getLastSentMultipartTextMessageParams() == null; i++) {
            settle();
        }
        return sms().getLastSentMultipartTextMessageParams();
    }

    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        BackgroundExecutor.getInstance().submitToSinglePool(() -> { }).get();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startCoreService() {
        Robolectric.buildService(LanrenSMSCoreService.class).create().startCommand(0, 1);
    }

    private void receiveSms(String from, String body) {
        ContentValues v = new ContentValues();
        v.put("address", from);
        v.put("body", body);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    private void logCall(String number, int type, long duration) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DURATION, duration);
        v.put(CallLog.Calls.DATE, System.currentTimeMillis());
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    @Test
    public void missedCallInCallLog_isForwardedOnceToMissedCallTargets() throws Exception {
        set("MISSED_CALL_FWD_SWITCH", "true");
        MissedCallUtils.saveTargetsBean(app, smsTo(TARGET));
        Thread.sleep(5);
        startCoreService();

        logCall("10086", CallLog.Calls.MISSED_TYPE, 0);

        ShadowSmsManager.TextMultipartParams sent = awaitSms();
        assertNotNull(sent);
        assertEquals(TARGET, sent.getDestinationAddress());
        assertTrue(String.join("", sent.getParts()).contains("10086"));

        // the next change of the call log (an answered call) does not forward the missed call again
        sms().clearLastSentMultipartTextMessageParams();
        logCall("10010", CallLog.Calls.INCOMING_TYPE, 30);
        settle();
        settle();
        assertNull(sms().getLastSentMultipartTextMessageParams());
    }

    @Test
    public void switchingMissedCallsOnInItsScreen_startsWatchingTheCallLog() throws Exception {
        MissedCallUtils.saveTargetsBean(app, smsTo(TARGET));
        startCoreService();
        EditMissedCallFwdSettingsActivity2 screen =
                Robolectric.buildActivity(EditMissedCallFwdSettingsActivity2.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.cbMissedCallFwd)).setChecked(true);
        screen.onSaveFwdMissedCallSettings(null);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);

        logCall("10086", CallLog.Calls.MISSED_TYPE, 0);

        ShadowSmsManager.TextMultipartParams sent = awaitSms();
        assertNotNull(sent);
        assertEquals(TARGET, sent.getDestinationAddress());
    }

    private Intent battery(int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        return intent;
    }

    @Test
    public void batteryBelowSetLevel_sendsLowBatteryAlertOnce() throws Exception {
        set("LOW_BATTERY_FWD_SWITCH", "true");
        set("DB_LOW_BATTERY_RATE", "20");
        set("DB_LOW_BATTERY_INTERVAL", "10");
        set("DB_LOW_BATTERY_NAME", "myphone");
        LowBatteryFwd.storeLowBatteryTargets(app, smsTo(TARGET));
        Robolectric.buildService(LanrenGoingService.class).create().startCommand(0, 1);

        app.sendBroadcast(battery(35));
        settle();
        assertNull(sms().getLastSentMultipartTextMessageParams());

        app.sendBroadcast(battery(15));
        ShadowSmsManager.TextMultipartParams sent = awaitSms();
        assertNotNull(sent);
        assertEquals(TARGET, sent.getDestinationAddress());
        assertTrue(String.join("", sent.getParts()).contains("myphone"));

        sms().clearLastSentMultipartTextMessageParams();
        app.sendBroadcast(battery(14));
        settle();
        settle();
        assertNull(sms().getLastSentMultipartTextMessageParams());
    }

    private StatusBarNotification posted(String pkg, String title, String text) {
        Notification n = new Notification.Builder(app, "c")
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .build();
        return new StatusBarNotification(pkg, pkg, 7, null, 10123, 0, n, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    @Test
    public void postedNotificationPassingSettings_isForwarded() throws Exception {
        FwdNotifSettings s = new FwdNotifSettings();
        s.setSwitchOn(true);
        s.setFwdWx(true);
        s.setExcludeContent("advert");
        s.setTargets(smsTo(TARGET));
        FwdNotifSettingsStore.saveSettings(app, s);
        LanrenNotificationListenerService service =
                Robolectric.buildService(LanrenNotificationListenerService.class).create().get();

        service.onNotificationPosted(posted("com.whatsapp", "Bob", "not a chosen source"));
        service.onNotificationPosted(posted("com.tencent.mm", "Alice", "an advert"));
        settle();
        assertNull(sms().getLastSentMultipartTextMessageParams());

        service.onNotificationPosted(posted("com.tencent.mm", "Alice", "see you at six"));
        ShadowSmsManager.TextMultipartParams sent = awaitSms();
        assertNotNull(sent);
        assertEquals(TARGET, sent.getDestinationAddress());
        assertTrue(String.join("", sent.getParts()).contains("Alice:see you at six"));
    }

    @Test
    public void notificationSettingsSavedInTheScreen_reachTheRunningListener() throws Exception {
        FwdNotifSettings s = new FwdNotifSettings();
        s.setSwitchOn(true);
        s.setFwdWx(true);
        s.setExcludeContent("advert");
        s.setTargets(smsTo(TARGET));
        FwdNotifSettingsStore.saveSettings(app, s);
        LanrenNotificationListenerService service =
                Robolectric.buildService(LanrenNotificationListenerService.class).create().get();
        service.onNotificationPosted(posted("com.tencent.mm", "Alice", "an advert"));
        settle();
        assertNull(sms().getLastSentMultipartTextMessageParams());

        EditNotifFwdSettingsActivity screen = Robolectric.buildActivity(EditNotifFwdSettingsActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etNotifFwdExcludeContent)).setText("");
        screen.onSaveFwdNotifSettings(null);
        shadowOf(Looper.getMainLooper()).idle();

        service.onNotificationPosted(posted("com.tencent.mm", "Alice", "another advert"));
        ShadowSmsManager.TextMultipartParams sent = awaitSms();
        assertNotNull(sent);
        assertTrue(String.join("", sent.getParts()).contains("another advert"));
    }

    private void mmsRuleAndService() throws Exception {
        set("DB_MMS_FWD_SWITCH", "true");
        Rule rule = new Rule();
        rule.setDescription("any");
        rule.setEnable(true);
        rule.setFromNumberLike(true);
        rule.setType(3);
        rule.setToSms(true);
        rule.setTo(TARGET);
        RuleManager.saveUserRules(app, Collections.singletonList(rule));
        startCoreService();
        settle();
    }

    /** The text part and sender address of MMS id 1. */
    private void mmsPartAndAddress(String text) {
        ContentValues part = new ContentValues();
        part.put("mid", 1);
        part.put("ct", "text/plain");
        part.put("text", text);
        app.getContentResolver().insert(Uri.parse("content://mms/part"), part);
        ContentValues addr = new ContentValues();
        addr.put("msg_id", 1);
        addr.put("address", "13700000002");
        addr.put("type", 137);
        app.getContentResolver().insert(Uri.parse("content://mms/1/addr"), addr);
    }

    private void mmsRow() {
        ContentValues pdu = new ContentValues();
        pdu.put("date", System.currentTimeMillis() / 1000);
        app.getContentResolver().insert(Uri.parse("content://mms"), pdu);
    }

    @Test
    public void incomingMmsWithSwitchOn_isForwardedByTheRules() throws Exception {
        mmsRuleAndService();

        // the parts and address first, then the message row that points to them (id 1)
        mmsPartAndAddress("photo of the parcel");
        mmsRow();

        ShadowSmsManager.TextMultipartParams sent = awaitSms();
        assertNotNull(sent);
        assertEquals(TARGET, sent.getDestinationAddress());
        assertTrue(String.join("", sent.getParts()).contains("photo of the parcel"));
    }

    @Test
    public void mmsRowWrittenBeforeItsParts_isForwardedOnceThePartsArrive() throws Exception {
        mmsRuleAndService();

        mmsRow();
        for (int i = 0; i < 5; i++) {
            settle();
        }
        assertNull(sms().getLastSentMultipartTextMessageParams());
        mmsPartAndAddress("parts written late");

        assertNotNull(awaitSms());
        mmsRow();
        for (int i = 0; i < 5; i++) {
            settle();
        }
        assertEquals(1, ForwardLogDao.getInstance(app).getAllLogs(app).size());
    }

    @Test
    public void callCommandWithRightPassword_placesTheCall() throws Exception {
        RemoteControlUtil.saveSendCall(app, "123456", true);
        startCoreService();

        receiveSms("13700000003", "sms_call@@@123456@@@10086");

        Intent call = null;
        for (int i = 0; i < 100 && call == null; i++) {
            settle();
            call = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void sendCommandWithRightPassword_sendsTheSms() throws Exception {
        RemoteControlUtil.saveSendSms(app, "654321", true);
        startCoreService();

        receiveSms("13700000003", "sms_send@@@654321@@@10010@@@call me back");

        ShadowSmsManager.TextMultipartParams sent = awaitSms();
        assertNotNull(sent);
        assertEquals("10010", sent.getDestinationAddress());
        assertEquals("call me back", String.join("", sent.getParts()));
    }

    @Test
    public void restoredBackupDoesNotTurnOnRemoteSendWithoutLicence() throws Exception {
        RemoteControlUtil.saveSendSms(app, "654321", true);
        String backup = BackupUtil.buildBackupString(app);
        RemoteControlUtil.saveSendSms(app, "654321", false);
        BackupUtil.restore(app, BackupUtil.parseBackupString(app, backup));
        startCoreService();

        receiveSms("13700000003", "sms_send@@@654321@@@10010@@@call me back");
        for (int i = 0; i < 10; i++) {
            settle();
        }

        assertNull(sms().getLastSentMultipartTextMessageParams());
    }

    @Test
    public void commandsWithWrongPassword_doNothing() throws Exception {
        RemoteControlUtil.saveSendCall(app, "123456", true);
        RemoteControlUtil.saveSendSms(app, "654321", true);
        RemoteControlUtil.save(app, "onpass1", "offpass1", true, true, false);
        startCoreService();

        receiveSms("13700000003", "sms_call@@@123457@@@10086");
        receiveSms("13700000003", "sms_send@@@000000@@@10010@@@hi");
        receiveSms("13700000003", "offpass2");
        for (int i = 0; i < 10; i++) {
            settle();
        }

        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertTrue(SmsAppHelper.isAutoSwitchOn(app));
    }

    @Test
    public void offCommand_turnsForwardingOff() throws Exception {
        RemoteControlUtil.save(app, "onpass1", "offpass1", true, true, false);
        startCoreService();

        receiveSms("13700000003", "offpass1");
        for (int i = 0; i < 100 && SmsAppHelper.isAutoSwitchOn(app); i++) {
            settle();
        }

        assertFalse(SmsAppHelper.isAutoSwitchOn(app));
    }
}
