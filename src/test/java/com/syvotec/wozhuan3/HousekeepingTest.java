package com.syvotec.wozhuan3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;
import android.telephony.SmsManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.syvotec.wozhuan3.domain.BackupSettings;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.domain.SMSForwardLog;
import com.syvotec.wozhuan3.storage.ForwardLogDao;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.storage.StatsReporter;
import com.syvotec.wozhuan3.utils.ActivationNotifier;
import com.syvotec.wozhuan3.utils.AlarmScheduler;
import com.syvotec.wozhuan3.utils.AutoSwitch;
import com.syvotec.wozhuan3.utils.BackgroundExecutor;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.FwdStatUtils;
import com.syvotec.wozhuan3.utils.MailSender;
import com.syvotec.wozhuan3.utils.RetryScheduler;
import com.syvotec.wozhuan3.utils.TimeUtil;

import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

import standin.PhoneProvider;
import standin.WebServiceStandIn;

/**
 * StatService's daily jobs and the retry carriers other than the alarm, each driven as the system
 * drives it (the service started, its timer, a job run, a connectivity broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class HousekeepingTest {

    private App app;
    private GreenMail smtp;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneProvider.class, "sms;call_log");
        shadowOf(app).grantPermissions("android.permission.READ_SMS", "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS", "android.permission.INTERNET",
                "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.READ_CONTACTS");
        AutoSwitch.setAutoSwitch(true, app);
        set("DB_PRIVACY_AGREED", "true");
        MailSender.clearConfigCache();
        sms().clearLastSentMultipartTextMessageParams();
        WebServiceStandIn.start();
    }

    @After
    public void tearDown() {
        WebServiceStandIn.stop();
        if (smtp != null) {
            smtp.stop();
        }
    }

    private void set(String key, String value) {
        SettingsStore.getInstance(app).setValue(app, key, value);
    }

    private String setting(String key) {
        return SettingsStore.getInstance(app).getValue(app, key);
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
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

    private void addRule(Rule rule) {
        rule.setType(0);
        rule.setFrom("10086");
        rule.setEnable(true);
        rule.setDescription("housekeeping");
        rule.setCreateTime(System.currentTimeMillis() - 60 * 1000L);
        RuleManager.addRule(app, rule, "user.rules");
    }

    private void putInInbox(String from, String body) throws Exception {
        ContentValues v = new ContentValues();
        v.put("address", from);
        v.put("body", body);
        v.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        settle();
    }

    /** A forwarded SMS whose sending fails, so that it waits in the retry queue. */
    private void forwardSmsThatFails(String to, String body) throws Exception {
        Rule rule = new Rule();
        rule.setTo(to);
        rule.setToSms(true);
        addRule(rule);
        Robolectric.buildService(LanrenSMSCoreService.class).create().startCommand(0, 1);
        putInInbox("10086", body);
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        List<PendingIntent> sentIntents = sent.getSentIntents();
        sentIntents.get(sentIntents.size() - 1).send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        shadowOf(Looper.getMainLooper()).idle();
        sms().clearLastSentMultipartTextMessageParams();
    }

    private static ShadowSmsManager.TextMultipartParams awaitSms(long millis) throws Exception {
        long until = System.currentTimeMillis() + millis;
        while (sms().getLastSentMultipartTextMessageParams() == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return sms().getLastSentMultipartTextMessageParams();
    }

    private static List<WebServiceStandIn.Arrival> awaitArrivals(String suffix, int count, long millis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        List<WebServiceStandIn.Arrival> got = WebServiceStandIn.arrivals(suffix);
        while (got.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            got = WebServiceStandIn.arrivals(suffix);
        }
        return got;
    }

    /**
     * Starts StatService and waits for its housekeeping thread to reach its last step, the purge
     * of forward logs past the retention days (an old log is put in to show it).
     */
    private void runStatServiceToTheEnd() throws Exception {
        set("retaindays", "7");
        SMSForwardLog old = new SMSForwardLog();
        old.setFrom("10000");
        old.setTo("10001");
        old.setMsg("old");
        old.setTime(System.currentTimeMillis() - 30 * 24 * 3600 * 1000L);
        old.setSentResult("SENT_OK");
        ForwardLogDao dao = ForwardLogDao.getInstance(app);
        int before = dao.countLogs(app);
        dao.insertLog(app, old);
        Robolectric.buildService(StatService.class).create().startCommand(0, 1);
        long until = System.currentTimeMillis() + 10000;
        while (dao.countLogs(app) > before && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertEquals(before, dao.countLogs(app));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dailyBackupIsKeptOnThePhoneOnceADayAndNotUploadedWithoutSignIn() throws Exception {
        set("BACKUP_DAILY", "true");
        set("FWD_SIGNATURE_SWITCH", "true");

        runStatServiceToTheEnd();

        BackupSettings backup = BackupUtil.parseBackupString(app, setting("BACKUP_LOCAL"));
        assertNotNull(backup);
        assertEquals("true", backup.getSettings().get("FWD_SIGNATURE_SWITCH"));
        assertTrue(setting("BACKUP_DAILY_STATE_MAP").contains(TimeUtil.formatDateOnly(System.currentTimeMillis())));
        String lastTime = setting("BACKUP_LASTTIME");
        assertNotNull(lastTime);

        Thread.sleep(5);
        runStatServiceToTheEnd();
        assertEquals(lastTime, setting("BACKUP_LASTTIME"));
        assertTrue(WebServiceStandIn.arrivals("/backup").isEmpty());
    }

    @Test
    public void dailySummaryMailGoesThroughOwnSmtpServerOnceADay() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        set("DB_SMTP_HOSTADDR", "127.0.0.1");
        set("DB_SMTP_HOSTADDR_PORT", String.valueOf(port));
        set("DB_SMTP_NOAUTH", "true");
        set("DB_SMTP_MAIL_FROM", "phone@example.com");
        SettingsStore store = SettingsStore.getInstance(app);
        store.putMapValue(app, "DB_FWD_DAILY_SETTINGS_MAP", "switchOn", "true");
        store.putMapValue(app, "DB_FWD_DAILY_SETTINGS_MAP", "hour", "0");
        store.putMapValue(app, "DB_FWD_DAILY_SETTINGS_MAP", "targetEmail", "me@example.com");
        putInInbox("95555", "salary 3000 arrived");

        runStatServiceToTheEnd();

        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals("me@example.com", mails[0].getAllRecipients()[0].toString());
        assertTrue(mails[0].getSubject().contains(TimeUtil.todayDate()));
        String body = GreenMailUtil.getBody(mails[0]);
        assertTrue(body, body.contains("95555: salary 3000 arrived"));
        long until = System.currentTimeMillis() + 5000;
        while (store.getMapValue(app, "DB_FWD_DAILY_SENT_MAP", TimeUtil.todayDate()) == null
                && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("true", store.getMapValue(app, "DB_FWD_DAILY_SENT_MAP", TimeUtil.todayDate()));

        runStatServiceToTheEnd();
        Thread.sleep(500);
        assertEquals(1, smtp.getReceivedMessages().length);
    }

    @Test
    public void dailySummaryMailIsNotSentPastTheFreeQuota() throws Exception {
        SettingsStore store = SettingsStore.getInstance(app);
        store.putMapValue(app, "DB_FWD_DAILY_SETTINGS_MAP", "switchOn", "true");
        store.putMapValue(app, "DB_FWD_DAILY_SETTINGS_MAP", "hour", "0");
        store.putMapValue(app, "DB_FWD_DAILY_SETTINGS_MAP", "targetEmail", "me@example.com");
        set("DB_EMAIL_FWDBYCLOUD_SWITCH", "true");
        FwdStatUtils.setMonthFwdCount(app, 16);
        putInInbox("95555", "salary 3000 arrived");

        runStatServiceToTheEnd();

        Thread.sleep(500);
        assertTrue(WebServiceStandIn.arrivals("/ifaceapp/iface/email/save").isEmpty());
        assertNull(store.getMapValue(app, "DB_FWD_DAILY_SENT_MAP", TimeUtil.todayDate()));
    }

    @Test
    public void licenceExpiryReminderIsNotSentByAnUnlicensedApp() throws Exception {
        ActivationNotifier.saveSettings(app, true, "13900000003", "me@example.com");
        set("DB_EMAIL_FWDBYCLOUD_SWITCH", "true");

        runStatServiceToTheEnd();

        Thread.sleep(500);
        assertNull(sms().getLastSentTextMessageParams());
        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertTrue(WebServiceStandIn.arrivals("/ifaceapp/iface/email/save").isEmpty());
        assertEquals(0, ActivationNotifier.getLastNotifyTime(app));
    }

    @Test
    public void forwardIsCountedForItsChannelAndListedInTheForwardStatistics() throws Exception {
        Rule rule = new Rule();
        rule.setTo("13800000011");
        rule.setToSms(true);
        addRule(rule);
        Robolectric.buildService(LanrenSMSCoreService.class).create().startCommand(0, 1);

        putInInbox("10086", "balance 12");

        List<FwdLog> logs = StatsReporter.getInstance().getLogs(app);
        assertEquals(1, logs.size());
        assertEquals("housekeeping", logs.get(0).getRuleName());
        assertEquals("SMS", logs.get(0).getDestMessageType());
        assertEquals("10086", logs.get(0).getFrom());
        assertEquals("13800000011", logs.get(0).getFwdTo());
        assertTrue(logs.get(0).getContent().startsWith("balance 12"));
        SettingsStore store = SettingsStore.getInstance(app);
        assertEquals("1", store.getMapValue(app, "DB_FWD_SMS_STAT_BY_MONTH", FwdStatUtils.monthKey()));
        assertEquals(1, FwdStatUtils.getDayFwdCount(app));
        assertEquals(1, FwdStatUtils.getMonthFwdCount(app));
    }

    @Test
    public void failedSmsIsSentAgainWhenTheNetworkComesBack() throws Exception {
        RetryScheduler.saveSettings(app, true, "3600", "30");
        Robolectric.buildService(WoZhuanService.class).create().startCommand(0, 1);
        forwardSmsThatFails("13800000012", "parcel at door");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(awaitSms(300));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        ShadowSmsManager.TextMultipartParams sent = awaitSms(5000);
        assertNotNull(sent);
        assertEquals("13800000012", sent.getDestinationAddress());
        assertTrue(sent.getParts().get(0).startsWith("parcel at door"));
    }

    @Test
    public void theMainScreensSchedulingKeepsTheShortLongAndRetryJobsEachPending() {
        RetryScheduler.saveSettings(app, true, "3600", "30");
        AlarmScheduler.scheduleAlarms(app);

        Set<String> types = new HashSet<>();
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            types.add(job.getExtras().getString("type"));
        }
        assertEquals(new HashSet<>(Arrays.asList("short", "long", "custom")), types);
    }

    @Test
    public void retryJobStartsTheRetryServiceWhichSendsTheFailedSmsAgain() throws Exception {
        RetryScheduler.saveSettings(app, true, "3600", "30");
        Robolectric.buildService(WoZhuanService.class).create().startCommand(0, 1);
        forwardSmsThatFails("13800000013", "meeting at 9");

        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertNotNull(job);
        assertEquals("custom", job.getExtras().getString("type"));
        ServiceController<LanrenJobService> jobService = Robolectric.buildService(LanrenJobService.class).create();
        assertTrue(jobService.get().onStartJob(parametersOf(job)));

        Intent started = null;
        long until = System.currentTimeMillis() + 5000;
        while ((started == null || !shadowOf(jobService.get()).getIsJobFinished())
                && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            try {
                for (Intent i : shadowOf(app).getAllStartedServices()) {
                    if (LanrenRetryService.class.getName().equals(i.getComponent().getClassName())) {
                        started = i;
                    }
                }
            } catch (ConcurrentModificationException stillStarting) {
            }
        }
        assertTrue(shadowOf(jobService.get()).getIsJobFinished());
        assertNotNull(started);
        Robolectric.buildService(LanrenRetryService.class, started).create().startCommand(0, 1);

        ShadowSmsManager.TextMultipartParams sent = awaitSms(5000);
        assertNotNull(sent);
        assertEquals("13800000013", sent.getDestinationAddress());
        assertTrue(sent.getParts().get(0).startsWith("meeting at 9"));
    }

    @Test
    public void serviceTimerRetriesAFailedWebForward() throws Exception {
        WebServiceStandIn.failNext(1);
        Rule rule = new Rule();
        rule.setToWeb(true);
        addRule(rule);
        Robolectric.buildService(LanrenSMSCoreService.class).create().startCommand(0, 1);
        putInInbox("10086", "code 5150");
        assertEquals(1, awaitArrivals("/ifaceapp/iface/web/save", 1, 10000).size());
        assertTrue(setting("FWD_WEB_TODOS").contains("code 5150"));
        RetryScheduler.saveSettings(app, true, "3600", "30");

        // the timer runs first at second 30 of the current minute, then every interval
        Robolectric.buildService(WoZhuanService.class).create().startCommand(0, 1);

        List<WebServiceStandIn.Arrival> got = awaitArrivals("/ifaceapp/iface/web/save", 2, 40000);
        assertEquals(2, got.size());
        assertTrue(got.get(1).body.contains("code 5150"));
        // the entry leaves the list once the app has read the stand-in's answer
        for (int i = 0; i < 100 && setting("FWD_WEB_TODOS").contains("code 5150"); i++) {
            Thread.sleep(100);
        }
        assertFalse(setting("FWD_WEB_TODOS").contains("code 5150"));
    }

    /** The parameters the system hands a job when it runs it. */
    private static JobParameters parametersOf(JobInfo job) throws Exception {
        Constructor<?> c = null;
        for (Constructor<?> each : JobParameters.class.getConstructors()) {
            if (c == null || each.getParameterTypes().length > c.getParameterTypes().length) {
                c = each;
            }
        }
        Class<?>[] types = c.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : job.getId();
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = job.getExtras();
            }
        }
        return (JobParameters) c.newInstance(args);
    }
}
