package com.syvotec.wozhuan3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.CheckBox;

import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.domain.SMSForwardLog;
import com.syvotec.wozhuan3.storage.ForwardLogDao;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.misc.EditNotifyActivity;
import com.syvotec.wozhuan3.utils.AutoSwitch;
import com.syvotec.wozhuan3.utils.BackgroundExecutor;
import com.syvotec.wozhuan3.utils.FwdStatUtils;
import com.syvotec.wozhuan3.utils.RetryScheduler;
import com.syvotec.wozhuan3.utils.SmsForwarder;
import com.syvotec.wozhuan3.utm.SMSDeliverReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;

import standin.PhoneProvider;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsForwardTest {

    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneProvider.class, "sms;call_log");
        shadowOf(app).grantPermissions("android.permission.READ_SMS", "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS", "android.permission.POST_NOTIFICATIONS");
        AutoSwitch.setAutoSwitch(true, app);
        sms().clearLastSentMultipartTextMessageParams();
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private void addRule(int type, String from, String keyword, String to) {
        Rule rule = new Rule();
        rule.setType(type);
        rule.setFrom(from);
        rule.setFromContent(keyword);
        rule.setTo(to);
        rule.setToSms(true);
        rule.setEnable(true);
        rule.setCreateTime(System.currentTimeMillis() - 60 * 1000L);
        RuleManager.addRule(app, rule, "user.rules");
    }

    /** Runs the main looper and the background pool until both are quiet. */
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

    private void startCoreService() {
        Robolectric.buildService(LanrenSMSCoreService.class).create().startCommand(0, 1);
    }

    private void receiveSms(String from, String body) throws Exception {
        ContentValues v = new ContentValues();
        v.put("address", from);
        v.put("body", body);
        v.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        settle();
    }

    @Test
    public void smsInInboxIsForwardedToRuleNumberAndLogged() throws Exception {
        addRule(0, "10086", null, "13800000001");
        startCoreService();

        receiveSms("10086", "your balance is 5");

        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertEquals("13800000001", sent.getDestinationAddress());
        assertTrue(sent.getParts().get(0).startsWith("your balance is 5"));
        List<SMSForwardLog> logs = ForwardLogDao.getInstance(app).getAllLogs(app);
        assertEquals(1, logs.size());
        assertEquals("13800000001", logs.get(0).getTo());
        assertEquals("10086", logs.get(0).getFrom());
        assertEquals(sent.getParts().get(0), logs.get(0).getMsg());
    }

    @Test
    public void historyCheckOfARuleForwardsOnlyTheInboxMessagesItMatches() throws Exception {
        receiveSms("10086", "your code 7");
        receiveSms("10086", "lunch at noon");
        addRule(1, null, "code", "13800000003");

        SmsForwarder.checkUnForwardedSmsForRule(app, RuleManager.getUserRules(app).get(0));
        settle();

        List<SMSForwardLog> logs = ForwardLogDao.getInstance(app).getAllLogs(app);
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).getMsg().startsWith("your code 7"));
    }

    @Test
    public void smsDeliveredToDefaultSmsAppIsForwardedOnce() throws Exception {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        addRule(0, "27838890001", null, "13800000002");
        startCoreService();
        Robolectric.buildService(LanrenSMSFwdService.class).create().startCommand(0, 1);
        // a GSM SMS-DELIVER from 27838890001 saying "hellohello"
        byte[] pdu = hex("07917283010010F5040BC87238880900F10000993092516195800AE8329BFD4697D9EC37");
        Intent deliver = new Intent("android.provider.Telephony.SMS_DELIVER");
        deliver.putExtra("pdus", new Object[]{pdu});
        deliver.putExtra("format", "3gpp");

        // reaches the rules twice: as SO_CHANGED_MI and through the inbox it is written to
        new SMSDeliverReceiver().onReceive(app, deliver);
        settle();

        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertEquals("13800000002", sent.getDestinationAddress());
        assertTrue(sent.getParts().get(0).startsWith("hellohello"));
        Cursor inbox = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
        assertEquals(1, inbox.getCount());
        inbox.close();
        assertEquals(1, ForwardLogDao.getInstance(app).countLogs(app));
        assertEquals(1, FwdStatUtils.getMonthFwdCount(app));
    }

    @Test
    public void forwardOptionsMarkReadCopyToSentBoxAndNotify() throws Exception {
        SettingsStore store = SettingsStore.getInstance(app);
        store.setValue(app, "fwd_set_read", "true");
        store.setValue(app, "FWD_TO_SENTBOX", "true");
        store.setValue(app, "notify_method", "notif");
        addRule(3, null, null, "13800000008");
        startCoreService();

        receiveSms("10086", "code 42");

        Cursor inbox = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
        assertTrue(inbox.moveToFirst());
        assertEquals(1, inbox.getInt(inbox.getColumnIndex("read")));
        inbox.close();
        Cursor sent = app.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, null);
        assertTrue(sent.moveToFirst());
        assertEquals("13800000008", sent.getString(sent.getColumnIndex("address")));
        assertTrue(sent.getString(sent.getColumnIndex("body")).startsWith("code 42"));
        sent.close();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        boolean notified = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            notified |= text != null && text.toString().contains("13800000008");
        }
        assertTrue(notified);
    }

    @Test
    public void statServicePurgesForwardLogsPastRetention() throws Exception {
        SettingsStore.getInstance(app).setValue(app, "DB_PRIVACY_AGREED", "true");
        SettingsStore.getInstance(app).setValue(app, "retaindays", "7");
        ForwardLogDao dao = ForwardLogDao.getInstance(app);
        for (long age : new long[]{10, 1}) {
            SMSForwardLog log = new SMSForwardLog();
            log.setFrom("10086");
            log.setTo("13800000009");
            log.setMsg("day " + age);
            log.setTime(System.currentTimeMillis() - age * 24 * 3600 * 1000L);
            log.setSentResult("SENT_OK");
            dao.insertLog(app, log);
        }

        Robolectric.buildService(StatService.class).create().startCommand(0, 1);

        long until = System.currentTimeMillis() + 10000;
        while (dao.countLogs(app) > 1 && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        List<SMSForwardLog> left = dao.getAllLogs(app);
        assertEquals(1, left.size());
        assertEquals("day 1", left.get(0).getMsg());
    }

    @Test
    public void messageNoRuleMatchesIsNotForwarded() throws Exception {
        addRule(2, "95555", "code", "13800000003");
        startCoreService();

        receiveSms("10010", "your code is 1234");
        receiveSms("95555", "hello");
        assertNull(sms().getLastSentMultipartTextMessageParams());

        receiveSms("95555", "your code is 1234");
        assertEquals("13800000003", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void masterSwitchOffForwardsNothing() throws Exception {
        addRule(3, null, null, "13800000004");
        startCoreService();
        AutoSwitch.setAutoSwitch(false, app);

        receiveSms("10086", "anything");

        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertEquals(0, ForwardLogDao.getInstance(app).countLogs(app));
    }

    @Test
    public void freeQuotaUsedUpForwardsNothing() throws Exception {
        addRule(3, null, null, "13800000005");
        startCoreService();
        FwdStatUtils.setMonthFwdCount(app, 16);

        receiveSms("10086", "anything");

        assertNull(sms().getLastSentMultipartTextMessageParams());
    }

    @Test
    public void templateWithContactNameOfUnknownSenderIsForwarded() throws Exception {
        addRule(3, null, null, "13800000006");
        List<Rule> rules = RuleManager.getUserRules(app);
        rules.get(0).setCustomTemplate(true);
        rules.get(0).setCustomTemplateContent("{\"template\":\"{contactName}: {SMSContent}\"}");
        RuleManager.saveUserRules(app, rules);
        startCoreService();

        receiveSms("10086", "hi there");

        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertTrue(sent.getParts().get(0), sent.getParts().get(0).startsWith("10086: hi there"));
    }

    @Test
    public void failedSendIsRetriedWhenRetryAlarmFires() throws Exception {
        RetryScheduler.saveSettings(app, true, "60", "30");
        addRule(3, null, null, "13800000007");
        startCoreService();
        Robolectric.buildService(WoZhuanService.class).create().startCommand(0, 1);

        receiveSms("10086", "pay 100");
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        List<PendingIntent> sentIntents = sent.getSentIntents();
        // the phone reports that the last part failed
        sentIntents.get(sentIntents.size() - 1).send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        shadowOf(Looper.getMainLooper()).idle();
        sms().clearLastSentMultipartTextMessageParams();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(60 * 1000L, alarm.getIntervalMs());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        long until = System.currentTimeMillis() + 5000;
        while (sms().getLastSentMultipartTextMessageParams() == null && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        sent = sms().getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertEquals("13800000007", sent.getDestinationAddress());
        assertTrue(sent.getParts().get(0).startsWith("pay 100"));
    }

    @Test
    public void startServicesStartsForwardingAndStatServices() throws Exception {
        App.startServices(app);

        List<String> started = new ArrayList<>();
        long until = System.currentTimeMillis() + 5000;
        while (started.size() < 5 && System.currentTimeMillis() < until) {
            Intent i = shadowOf(app).getNextStartedService();
            if (i != null) {
                started.add(i.getComponent().getClassName());
            } else {
                Thread.sleep(20);
            }
        }
        assertTrue(started.contains(LanrenSMSCoreService.class.getName()));
        assertTrue(started.contains(LanrenSMSFwdService.class.getName()));
        assertTrue(started.contains(LanrenGoingService.class.getName()));
        assertTrue(started.contains(WoZhuanService.class.getName()));
        assertTrue(started.contains(StatService.class.getName()));
    }

    @Test
    public void ongoingNotificationFollowsTheNotifySetting() throws Exception {
        ServiceController<LanrenSMSFwdService> service =
                Robolectric.buildService(LanrenSMSFwdService.class).create().startCommand(0, 1);
        assertFalse(shadowOf(service.get()).isForegroundStopped());

        EditNotifyActivity settings = Robolectric.buildActivity(EditNotifyActivity.class).get();
        CheckBox ongoing = new CheckBox(app);
        ongoing.setChecked(false);
        settings.onSwitchSMSFwdOngoingState(ongoing);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
