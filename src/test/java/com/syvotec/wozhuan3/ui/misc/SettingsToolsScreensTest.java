package com.syvotec.wozhuan3.ui.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.domain.SMSForwardLog;
import com.syvotec.wozhuan3.storage.ForwardLogDao;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.email.EditEmailActivity;
import com.syvotec.wozhuan3.ui.wx.EditFwdWxActivity;
import com.syvotec.wozhuan3.utils.BackupUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings and tools screens driven as a user would: open, tap, type, and read back what was saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsToolsScreensTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private SettingsStore store;

    @Before
    public void setUp() {
        store = SettingsStore.getInstance(ctx);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work the screen hands to a background thread and posts back. */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Taps the view whose layout names the given android:onClick handler. */
    private static void tap(Activity a, String handler) {
        View v = findByHandler(a.getWindow().getDecorView(), handler);
        assertNotNull(handler, v);
        v.performClick();
        idle();
    }

    private static View findByHandler(View v, String handler) {
        View.OnClickListener l = shadowOf(v).getOnClickListener();
        if (l != null) {
            for (Field f : l.getClass().getDeclaredFields()) {
                if (f.getType() == String.class) {
                    f.setAccessible(true);
                    try {
                        if (handler.equals(f.get(l))) {
                            return v;
                        }
                    } catch (IllegalAccessException ignore) {
                    }
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByHandler(g.getChildAt(i), handler);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void answerLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(button).performClick();
        idle();
    }

    private Class<?> nextStarted(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent next) {
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // advanced settings

    @Test
    public void advancedSettingsRowsOpenTheirEditorsAndTheShippedBuildHidesTheWebRow() {
        AdvanceSettingsActivity a = open(AdvanceSettingsActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.rlSMSFwdWeb).getVisibility());
        int[] rows = {R.id.rlSMSFwdRetry, R.id.rlFwdContent, R.id.rlMessageIn, R.id.rlNotify, R.id.rlHistory,
                R.id.rlMmsFwdSettings, R.id.rlSMSFwdMail, R.id.rlSMSFwdWx, R.id.rlMissedCallFwd,
                R.id.rlLowBatteryFwd, R.id.rlFwdNotif};
        Class<?>[] editors = {EditRetryActivity.class, EditFwdContentActivity.class, EditMessageInActivity.class,
                EditNotifyActivity.class, EditHistoryActivity.class, EditMmsFwdSettingsActivity.class,
                EditEmailActivity.class, EditFwdWxActivity.class, EditMissedCallFwdSettingsActivity2.class,
                EditLowBatteryFwdSettingsActivity.class, EditNotifFwdSettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(a, rows[i]);
            assertEquals(editors[i], nextStarted(a));
        }
    }

    @Test
    public void disabledAppDisablesMissedCallAndLowBatteryRows() {
        store.setValue(ctx, "INVALID", "true");
        AdvanceSettingsActivity a = open(AdvanceSettingsActivity.class);
        assertFalse(a.findViewById(R.id.rlMissedCallFwd).isEnabled());
        assertFalse(a.findViewById(R.id.rlLowBatteryFwd).isEnabled());
        assertTrue(a.findViewById(R.id.rlSMSFwdRetry).isEnabled());
    }

    // editors

    @Test
    public void retryEditorSavesWhereTheSchedulerReadsAndSchedulesTheAlarm() {
        EditRetryActivity a = open(EditRetryActivity.class);
        ((CheckBox) a.findViewById(R.id.cbRetrySwitch)).setChecked(true);
        type(a, R.id.etRetryInterval, "60");
        type(a, R.id.etRetryCheckMins, "10");
        tap(a, "onSaveRetrySettings");
        assertEquals("true", store.getMapValue(ctx, "RETRY_SETTINGS_MAP", "switch"));
        assertEquals(60, com.syvotec.wozhuan3.utils.RetryScheduler.getInterval(ctx));
        assertEquals(10, com.syvotec.wozhuan3.utils.RetryScheduler.getCheckMins(ctx));
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        assertEquals(60000L, shadowOf(am).getNextScheduledAlarm().interval);
        assertTrue(a.isFinishing());
    }

    @Test
    public void retryEditorRefusesTooShortIntervalOrCheckMinutes() {
        EditRetryActivity a = open(EditRetryActivity.class);
        type(a, R.id.etRetryInterval, "9");
        type(a, R.id.etRetryCheckMins, "10");
        tap(a, "onSaveRetrySettings");
        type(a, R.id.etRetryInterval, "30");
        type(a, R.id.etRetryCheckMins, "4");
        tap(a, "onSaveRetrySettings");
        type(a, R.id.etRetryCheckMins, "99999999999");
        tap(a, "onSaveRetrySettings");
        assertEquals(ctx.getString(R.string.bad_retry_params), ShadowToast.getTextOfLatestToast());
        assertNull(store.getMapValue(ctx, "RETRY_SETTINGS_MAP", "interval"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void messageInOptionsSaveWhereTheForwarderReads() {
        EditMessageInActivity a = open(EditMessageInActivity.class);
        tap(a, R.id.cbSetRead);
        tap(a, R.id.cbDeleteSMS);
        tap(a, R.id.cbSaveFwdToSentBox);
        assertEquals("true", store.getValue(ctx, "fwd_set_read"));
        assertEquals("true", store.getValue(ctx, "fwd_delete_sms"));
        assertEquals("true", store.getValue(ctx, "FWD_TO_SENTBOX"));
        tap(a, R.id.cbDeleteSMS);
        assertEquals("false", store.getValue(ctx, "fwd_delete_sms"));
    }

    public static class ForegroundService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void ongoingStatusSwitchReachesTheServicesForegroundReceiver() {
        ForegroundService svc = Robolectric.setupService(ForegroundService.class);
        com.syvotec.wozhuan3.utils.ServiceLauncher.registerForegroundReceiver(svc, null);
        EditNotifyActivity a = open(EditNotifyActivity.class);
        tap(a, R.id.cbSMSFwdOngoingState);
        assertEquals("true", store.getValue(ctx, "FWDSMS_ONGOING_STATE"));
        assertNotNull(shadowOf(svc).getLastForegroundNotification());
        tap(a, R.id.cbSMSFwdOngoingState);
        assertEquals("false", store.getValue(ctx, "FWDSMS_ONGOING_STATE"));
        assertTrue(shadowOf(svc).isForegroundStopped());
        tap(a, R.id.cbVibrate);
        assertEquals("true", store.getValue(ctx, "notify_vibrate"));
    }

    private static SMSForwardLog log(String msg, long time) {
        SMSForwardLog log = new SMSForwardLog();
        log.setFrom("10086");
        log.setTo("13800000000");
        log.setMsg(msg);
        log.setTime(time);
        log.setSentResult("ok");
        return log;
    }

    @Test
    public void historyDaysAreSavedAndItsTestDeletesOlderLogs() {
        long day = 24L * 3600 * 1000;
        ForwardLogDao dao = ForwardLogDao.getInstance(ctx);
        dao.insertLog(ctx, log("old", System.currentTimeMillis() - 5 * day));
        dao.insertLog(ctx, log("new", System.currentTimeMillis() - day / 2));
        EditHistoryActivity a = open(EditHistoryActivity.class);
        type(a, R.id.etHistoryRetainDays, "3");
        tap(a, "onSetRetainDays");
        assertEquals("3", store.getValue(ctx, "retaindays"));
        assertEquals("3", ((TextView) a.findViewById(R.id.tvHistoryRetainDays)).getText().toString());
        tap(a, "onTestRetainDays");
        assertEquals(1, dao.countLogs(ctx));
        assertEquals("new", dao.getAllLogs(ctx).get(0).getMsg());
    }

    @Test
    public void historyRefusesZeroAndNonNumbersAndTestBeforeAnySaveKeepsLogs() {
        ForwardLogDao.getInstance(ctx).insertLog(ctx, log("old", System.currentTimeMillis() - 50 * 24L * 3600 * 1000));
        EditHistoryActivity a = open(EditHistoryActivity.class);
        tap(a, "onTestRetainDays");
        assertEquals(1, ForwardLogDao.getInstance(ctx).countLogs(ctx));
        type(a, R.id.etHistoryRetainDays, "0");
        tap(a, "onSetRetainDays");
        type(a, R.id.etHistoryRetainDays, "x");
        tap(a, "onSetRetainDays");
        assertEquals(ctx.getString(R.string.updateRetainDaysFailed), ShadowToast.getTextOfLatestToast());
        assertNull(store.getValue(ctx, "retaindays"));
    }

    // backup and restore

    private String backupStringShown() throws Exception {
        Intent intent = new Intent(ctx, EditBackupStringActivity.class).putExtra("mode", "backup");
        EditBackupStringActivity a = open(EditBackupStringActivity.class, intent);
        EditText content = a.findViewById(R.id.etBackupContent);
        waitUntil(() -> content.getText().length() > 0);
        return content.getText().toString();
    }

    private EditBackupStringActivity restoreScreenWith(String text) {
        Intent intent = new Intent(ctx, EditBackupStringActivity.class).putExtra("mode", "restore");
        EditBackupStringActivity a = open(EditBackupStringActivity.class, intent);
        type(a, R.id.etBackupContent, text);
        tap(a, R.id.btnRestore);
        return a;
    }

    private void forgetSettings() {
        store.removeValue(ctx, "fwd_set_read");
        store.removeValue(ctx, "RETRY_SETTINGS_MAP");
        store.removeValue(ctx, "DB_LOCK_SWITCH");
    }

    @Test
    public void backupStringRestoresTheSettingsOnAnotherInstall() throws Exception {
        store.setValue(ctx, "fwd_set_read", "true");
        store.putMapValue(ctx, "RETRY_SETTINGS_MAP", "interval", "60");
        String backup = backupStringShown();
        forgetSettings();

        restoreScreenWith(backup);
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> ctx.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ctx.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertEquals("true", store.getValue(ctx, "fwd_set_read"));
        assertEquals("60", store.getMapValue(ctx, "RETRY_SETTINGS_MAP", "interval"));
    }

    @Test
    public void cancellingTheRestoreConfirmRestoresNothing() throws Exception {
        store.setValue(ctx, "fwd_set_read", "true");
        String backup = backupStringShown();
        forgetSettings();

        restoreScreenWith(backup);
        answerLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        Thread.sleep(300);
        idle();
        assertNull(store.getValue(ctx, "fwd_set_read"));
    }

    @Test
    public void restoreRefusesEmptyOrBadTextAndAsksForSignInForAnAccountBackup() throws Exception {
        restoreScreenWith("");
        assertEquals(ctx.getString(R.string.need_restore_string), ShadowToast.getTextOfLatestToast());

        restoreScreenWith("not a backup");
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> ctx.getString(R.string.restore_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ctx.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());

        store.setValue(ctx, "fwd_set_read", "true");
        store.setValue(ctx, "FWD_WEB_USER_NAME", "user1");
        String backup = BackupUtil.buildBackupString(ctx);
        forgetSettings();
        restoreScreenWith(backup);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals(ctx.getString(R.string.confirm_need_login),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(store.getValue(ctx, "fwd_set_read"));
    }

    // lock and remote control

    @Test
    public void licensedOnlyScreensCloseWithTheNotVipMessageForAnUnlicensedApp() {
        EditLockSettingsActivity blocked = open(EditLockSettingsActivity.class);
        androidx.appcompat.app.AlertDialog refused = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.not_vip_yet), ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(blocked.isFinishing());
        assertNull(store.getValue(ctx, "DB_LOCK_SWITCH"));
    }

    @Test
    public void missedCallTargetsAreSavedWhereTheForwarderReadsAndTheServiceHearsTheSwitch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CALL_LOG);
        final boolean[] heard = new boolean[1];
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard[0] = true;
            }
        }, new IntentFilter("com.syvotec.wozhuan3.BC_MISSEDCALL_SWITCH_ON"));
        EditMissedCallFwdSettingsActivity2 a = open(EditMissedCallFwdSettingsActivity2.class);
        tap(a, "onSaveFwdMissedCallSettings");
        assertEquals(ctx.getString(R.string.invalid_targets), ShadowToast.getTextOfLatestToast());

        ((CheckBox) a.findViewById(R.id.cbMissedCallFwd)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cbFwdBySMS)).setChecked(true);
        type(a, R.id.etFwdTo, "13900000001");
        tap(a, "onSaveFwdMissedCallSettings");
        assertTrue(com.syvotec.wozhuan3.utils.MissedCallUtils.isMissedCallFwdEnabled(ctx));
        assertTrue(com.syvotec.wozhuan3.utils.MissedCallUtils.getMissedCallTargets(ctx).getFwdToSMSTargets().contains("13900000001"));
        assertTrue(heard[0]);
    }

    @Test
    public void lowBatteryTargetsAreSavedAndABadRateOrShortIntervalIsRefused() {
        EditLowBatteryFwdSettingsActivity a = open(EditLowBatteryFwdSettingsActivity.class);
        ((CheckBox) a.findViewById(R.id.cbFwdBySMS)).setChecked(true);
        type(a, R.id.etFwdTo, "13900000002");
        type(a, R.id.etLowBatteryRate, "100");
        tap(a, "onSaveFwdLowBatterySettings");
        type(a, R.id.etLowBatteryRate, "99999999999");
        tap(a, "onSaveFwdLowBatterySettings");
        assertEquals(ctx.getString(R.string.save_fwd_low_battery_settings_failed_bad_rate), ShadowToast.getTextOfLatestToast());
        type(a, R.id.etLowBatteryRate, "20");
        type(a, R.id.etLowBatteryInterval, "4");
        tap(a, "onSaveFwdLowBatterySettings");
        assertEquals(ctx.getString(R.string.save_fwd_low_battery_settings_failed_too_low_interval), ShadowToast.getTextOfLatestToast());
        assertNull(com.syvotec.wozhuan3.utils.LowBatteryFwd.getLowBatteryTargets(ctx));

        ((CheckBox) a.findViewById(R.id.cbLowBatteryFwd)).setChecked(true);
        type(a, R.id.etLowBatteryInterval, "30");
        tap(a, "onSaveFwdLowBatterySettings");
        assertEquals("20", store.getValue(ctx, "DB_LOW_BATTERY_RATE"));
        assertEquals("30", store.getValue(ctx, "DB_LOW_BATTERY_INTERVAL"));
        assertEquals("true", store.getValue(ctx, "LOW_BATTERY_FWD_SWITCH"));
        assertTrue(com.syvotec.wozhuan3.utils.LowBatteryFwd.getLowBatteryTargets(ctx).getFwdToSMSTargets().contains("13900000002"));
    }

    // about

    @Test
    public void clearAllEmptiesTheForwardQueues() {
        String[] queues = {"EMAIL_TODO_REQS", "DB_WX_TODO_REQLIST", "DB_TELEBOT_TODO_REQS", "DB_FWD_BYNETPUSH_TODOTASKS",
                "FWD_WEB_TODOS", "DB_WEBHOOK_TODO_TASKS", "TODO_EVENTS", "MISSED_CALL_FWD_STATE_MAP", "MSG_PROCESSED_MAP"};
        for (String q : queues) {
            store.setValue(ctx, q, "[{\"x\":1}]");
        }
        AboutActivity a = open(AboutActivity.class);
        tap(a, "onClearFwdLogs");
        answerLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(store.getValue(ctx, "FWD_WEB_TODOS"));
        tap(a, "onClearFwdLogs");
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        for (String q : queues) {
            assertNull(q, store.getValue(ctx, q));
        }
        assertEquals(ctx.getString(R.string.deleteOk), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsDefaultSmsAppWithNoDefaultSetAsksAndOpensTheSystemChange() {
        AboutActivity a = open(AboutActivity.class);
        tap(a, "onSetAsDefaultSmsHandler");
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        Intent change = shadowOf(a).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, change.getAction());
        assertEquals(ctx.getPackageName(), change.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    // feedback

    @Test
    public void feedbackIsStoredForTheStatServiceAndTooShortTextIsRefused() {
        EditFeedbackActivity a = open(EditFeedbackActivity.class);
        type(a, R.id.etFeedback, " short ");
        tap(a, "onSaveFeedback");
        assertEquals(ctx.getString(R.string.save_feedback_failed), ShadowToast.getTextOfLatestToast());
        assertNull(store.getValue(ctx, "feedback"));

        EditFeedbackActivity b = open(EditFeedbackActivity.class);
        type(b, R.id.etFeedback, "  forwarding stops at night  ");
        tap(b, "onSaveFeedback");
        assertEquals("forwarding stops at night", store.getValue(ctx, "feedback"));
        assertEquals("true", store.getValue(ctx, "sent_feedback"));
        assertTrue(b.isFinishing());
    }

    // debug a message

    @Test
    public void debugScreenExplainsWhyAMessageWasNotForwarded() {
        Robolectric.setupContentProvider(standin.PhoneProvider.class, "sms;call_log");
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", "your code is 1234");
        v.put("date", System.currentTimeMillis());
        v.put("type", 1);
        Uri row = ctx.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        Intent intent = new Intent(ctx, DebugFwdActivity.class).putExtra("debugMsgId", row.getLastPathSegment());
        DebugFwdActivity a = open(DebugFwdActivity.class, intent);
        String shown = ((TextView) a.findViewById(R.id.tvDebugFwdInfo)).getText().toString();
        assertTrue(shown, shown.contains("your code is 1234"));
        assertTrue(shown, shown.contains(ctx.getString(R.string.auto_fwd_switch_off)));
        assertTrue(shown, shown.contains(ctx.getString(R.string.no_match_rule)));
        assertTrue(shown, shown.contains(ctx.getString(R.string.not_fwded)));

        open(DebugFwdActivity.class, new Intent(ctx, DebugFwdActivity.class).putExtra("debugMsgId", "999"));
        assertEquals(ctx.getString(R.string.error_cannot_debug), ShadowToast.getTextOfLatestToast());
    }

    // email quota

    private void waitForDialogSaying(int msgRes) throws Exception {
        String expected = ctx.getString(msgRes);
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && shadowOf(d).getMessage() != null && expected.equals(shadowOf(d).getMessage().toString());
        });
        assertEquals(expected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emailQuotaShowsTheEmptyAndTheFailedDialogs() throws Exception {
        standin.WebServiceStandIn.start();
        try {
            standin.WebServiceStandIn.reset();
            EditEmailQuotaActivity a = open(EditEmailQuotaActivity.class);
            waitForDialogSaying(R.string.confirm_empty_quota);
            assertEquals(1, standin.WebServiceStandIn.arrivals("/queryEmailInfo").size());
            answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
            assertTrue(a.isFinishing());

            standin.WebServiceStandIn.failNext(5);
            EditEmailQuotaActivity b = open(EditEmailQuotaActivity.class);
            waitForDialogSaying(R.string.query_quota_failed);
            answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
            assertTrue(b.isFinishing());
        } finally {
            standin.WebServiceStandIn.stop();
        }
    }

    // SMS list

    private Uri inboxRow(String from, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", from);
        v.put("body", body);
        v.put("date", date);
        v.put("type", 1);
        return ctx.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    @Test
    public void smsListShowsTheMessagesOpensOneAndDeletesOneAfterConfirm() {
        Robolectric.setupContentProvider(standin.PhoneProvider.class, "sms;call_log");
        long now = System.currentTimeMillis();
        inboxRow("10086", "older message", now - 60000);
        Uri newest = inboxRow("10010", "newest message", now - 1000);
        SMSListActivity a = open(SMSListActivity.class);
        ListView list = a.findViewById(R.id.lvMessages);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("newest message", ((TextView) row.findViewById(R.id.tvSMSContent)).getText().toString());

        row.findViewById(R.id.rlSMSList).performClick();
        assertEquals(NewMessageDetailActivity.class, nextStarted(a));

        row.findViewById(R.id.rlSMSList).performLongClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.lvSMSFlowContextMenu);
        items.performItemClick(null, 0, 0);
        idle();
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        Cursor c = ctx.getContentResolver().query(newest, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void backupSwitchesSaveWhatTheDailyAndExitBackupsRead() {
        EditBackupRestoreSettingsActivity a = open(EditBackupRestoreSettingsActivity.class);
        tap(a, R.id.cbBackupDaily);
        assertTrue(BackupUtil.isScheduledBackupOn(ctx));
        tap(a, R.id.cbBackupBeforeExit);
        assertEquals("true", store.getValue(ctx, "BACKUP_BEFORE_EXIT"));
        assertNotNull(BackupUtil.parseBackupString(ctx, store.getValue(ctx, "BACKUP_LOCAL")));
        tap(a, "onRestoreNow");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EditBackupStringActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("restore", next.getStringExtra("mode"));
    }

    @Test
    public void backupTrialOnceUsedClosesTheScreenForAnUnlicensedUser() {
        open(EditBackupStringActivity.class);
        EditBackupRestoreSettingsActivity a = open(EditBackupRestoreSettingsActivity.class);
        assertEquals(ctx.getString(R.string.confirm_vip_tried),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answerLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void webCustomUrlSwitchAndSaveAreRefusedForAnUnlicensedApp() {
        EditWebActivity a = open(EditWebActivity.class);
        CheckBox custom = a.findViewById(R.id.cbWebCustomUrlSwitch);
        custom.setChecked(true);
        idle();
        assertEquals(ctx.getString(R.string.not_vip_yet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(custom.isChecked());
        assertEquals(View.GONE, a.findViewById(R.id.btnTestCustomWebUrl).getVisibility());

        type(a, R.id.etWebCustomUrl, "http://hook.example/hook/in");
        tap(a, "onSaveWebSettings");
        assertEquals(ctx.getString(R.string.need_ent), ShadowToast.getTextOfLatestToast());
        assertNull(com.syvotec.wozhuan3.utils.WebForwarder.getCustomUrl(ctx));
        assertFalse(a.isFinishing());
    }

    @Test
    public void expiryReminderIsSavedAfterConfirmAndItsTestSendsTheSms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.SEND_SMS);
        EditNotifyActivationActivity a = open(EditNotifyActivationActivity.class);
        ((CheckBox) a.findViewById(R.id.cbFwddailySwitch)).setChecked(true);
        type(a, R.id.etTargetEmail, "bad-address");
        tap(a, R.id.tvSave);
        assertEquals(ctx.getString(R.string.bad_email_address), ShadowToast.getTextOfLatestToast());
        type(a, R.id.etTargetEmail, "");
        type(a, R.id.etTargetPhone, "13900000003");
        tap(a, R.id.tvSave);
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(com.syvotec.wozhuan3.utils.ActivationNotifier.isSwitchOn(ctx));
        assertEquals("13900000003", com.syvotec.wozhuan3.utils.ActivationNotifier.getTargetPhone(ctx));

        EditNotifyActivationActivity b = open(EditNotifyActivationActivity.class);
        tap(b, R.id.tvTest);
        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertEquals("13900000003", sent.getDestinationAddress());
    }

    @Test
    public void notificationForwardingIsSavedAndTheListenerServiceHearsTheChange() {
        final boolean[] heard = new boolean[1];
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard[0] = true;
            }
        }, new IntentFilter(com.syvotec.wozhuan3.LanrenNotificationListenerService.ACTION_SYSNOTIF_RULE_CHANGED));
        EditNotifFwdSettingsActivity a = open(EditNotifFwdSettingsActivity.class);
        tap(a, "onSaveFwdNotifSettings");
        assertEquals(ctx.getString(R.string.invalid_notif_sources), ShadowToast.getTextOfLatestToast());

        assertEquals(View.GONE, a.findViewById(R.id.cbNotifTelegram).getVisibility());
        ((CheckBox) a.findViewById(R.id.cbNotifWechat)).setChecked(true);
        type(a, R.id.etNotifFwdFilterContent, "code");
        ((CheckBox) a.findViewById(R.id.cbFwdBySMS)).setChecked(true);
        type(a, R.id.etFwdTo, "13900000004");
        tap(a, "onSaveFwdNotifSettings");
        com.syvotec.wozhuan3.domain.FwdNotifSettings saved = com.syvotec.wozhuan3.utils.FwdNotifSettingsStore.getSettings(ctx);
        assertTrue(saved.isFwdWx());
        assertFalse(saved.isFwdTelegram());
        assertEquals("code", saved.getFilterContent());
        assertTrue(saved.getTargets().getFwdToSMSTargets().contains("13900000004"));
        assertTrue(heard[0]);
    }

    @Test
    public void aboutShowsTheVersionAndTurningDebugOffPostsTheLogAsFeedback() throws Exception {
        standin.WebServiceStandIn.start();
        try {
            standin.WebServiceStandIn.reset();
            AboutActivity a = open(AboutActivity.class);
            String version = ((TextView) a.findViewById(R.id.tvTitleAbountVersion)).getText().toString();
            assertEquals(ctx.getString(R.string.titleCurrentVersion) + com.syvotec.wozhuan3.utils.SmsAppHelper.getAppVersion(ctx), version);

            tap(a, "switchDebug");
            answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
            assertTrue(com.syvotec.wozhuan3.utils.DebugSwitch.isDebugOn(ctx));
            store.setValue(ctx, "DEBUG_FILE", "forward failed: no network\n");

            tap(a, "switchDebug");
            answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
            assertFalse(com.syvotec.wozhuan3.utils.DebugSwitch.isDebugOn(ctx));
            waitUntil(() -> !standin.WebServiceStandIn.arrivals("/feedback").isEmpty());
            assertTrue(standin.WebServiceStandIn.arrivals("/feedback").get(0).body.contains("forward failed: no network"));
        } finally {
            standin.WebServiceStandIn.stop();
        }
    }

    @Test
    public void helpShowsTheTitleAndHtmlItIsGivenAndGuideOpensTheRuleEditorWithARuleType() {
        EditWebActivity web = open(EditWebActivity.class);
        tap(web, "onHelpWeb");
        EditHelpActivity help = open(EditHelpActivity.class, shadowOf(web).getNextStartedActivity());
        assertEquals(ctx.getString(R.string.help_title_web), ((TextView) help.findViewById(R.id.tvHelpTitle)).getText().toString());
        assertEquals(Html.fromHtml(ctx.getString(R.string.help_content_howwebworks)).toString(),
                ((TextView) help.findViewById(R.id.tvHelpContent)).getText().toString());

        EditGuideActivity guide = open(EditGuideActivity.class);
        tap(guide, "setupRuleByContent");
        Intent rule = shadowOf(guide).getNextStartedActivity();
        assertEquals(com.syvotec.wozhuan3.ui.rule.EditRuleActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals(com.syvotec.wozhuan3.ApiUrls.ruleTypeByContent, rule.getIntExtra("ruleType", -1));
    }

    @Test
    public void mmsSwitchIsSavedWhereTheForwarderReads() {
        EditMmsFwdSettingsActivity a = open(EditMmsFwdSettingsActivity.class);
        tap(a, R.id.cbMmsFwdSwitch);
        assertTrue(com.syvotec.wozhuan3.utils.SmsAppHelper.isMmsFwdSwitchOn(ctx));
    }
}
