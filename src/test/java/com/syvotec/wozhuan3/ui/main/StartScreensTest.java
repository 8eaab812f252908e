package com.syvotec.wozhuan3.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.misc.DisclosureActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = LaunchSupport.freshProcess();
    }

    private Activity launchSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void firstRunShowsDisclosureAndAgreeingStoresItAndOpensQuickSetup() throws Exception {
        Activity splash = launchSplash();
        String appName = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("appName");
        assertEquals(appName, ((TextView) splash.findViewById(R.id.tvAppInfo)).getText().toString());
        assertNotNull(((ImageView) splash.findViewById(R.id.ivSplash)).getDrawable());
        Activity disclosure = LaunchSupport.followNext(splash);
        assertTrue(disclosure instanceof DisclosureActivity);

        assertTrue(LaunchSupport.tapText(disclosure.getWindow().getDecorView(), "Agree"));

        assertEquals("true", SettingsStore.getInstance(ctx).getValue(ctx, "DB_PRIVACY_AGREED"));
        assertTrue(LaunchSupport.followNext(disclosure) instanceof EditQuickSettingsActivity);
        // agreed, lock off, quick setup skipped: the next start goes straight to the main screen
        SettingsStore.getInstance(ctx).setValue(ctx, "SKIP_QS", "true");
        assertEquals(MainActivity.class.getName(),
                shadowOf(launchSplash()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockScreenOpensMainOnlyWithTheSavedPin() {
        SettingsStore store = SettingsStore.getInstance(ctx);
        store.setValue(ctx, "DB_PRIVACY_AGREED", "true");
        store.setValue(ctx, "DB_LOCK_SWITCH", "true");
        store.putMapValue(ctx, "DB_LOCK_SETTINGS_MAP", "passwd", "1234");
        Activity lock = LaunchSupport.followNext(launchSplash());
        assertTrue(lock instanceof LockActivity);

        for (String key : new String[]{"1", "2", "3", "5", "Unlock"}) {
            assertTrue(LaunchSupport.tapText(lock.getWindow().getDecorView(), key));
        }
        assertEquals(ctx.getString(R.string.passwd_not_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(lock).getNextStartedActivity());
        assertEquals("", ((EditText) lock.findViewById(R.id.etUnLockPasswd)).getText().toString());

        for (String key : new String[]{"1", "2", "3", "5", "<", "4", "Unlock"}) {
            assertTrue(LaunchSupport.tapText(lock.getWindow().getDecorView(), key));
        }
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());

        // forgotten: no phone set yet, then the PIN goes by SMS to the lock phone
        assertTrue(LaunchSupport.tapText(lock.getWindow().getDecorView(), "Send the password to my phone"));
        assertEquals(ctx.getString(R.string.forgetphone_notset), ShadowToast.getTextOfLatestToast());
        store.putMapValue(ctx, "DB_LOCK_SETTINGS_MAP", "phone", "13700000000");
        assertTrue(LaunchSupport.tapText(lock.getWindow().getDecorView(), "Send the password to my phone"));
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("13700000000", sent.getDestinationAddress());
        assertTrue(String.join("", sent.getParts()).contains("1234"));
    }

    @Test
    public void quickSetupValidatesInputThenSavesACatchAllRule() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS);
        EditQuickSettingsActivity qs = Robolectric.buildActivity(EditQuickSettingsActivity.class).setup().get();
        ((EditText) qs.findViewById(R.id.etMasterPhone)).setText("13800000000");
        ((EditText) qs.findViewById(R.id.etQSEmail)).setText("me@example.com");

        LaunchSupport.tapText(qs.getWindow().getDecorView(), "Save");
        assertEquals(ctx.getString(R.string.bad_qs_types), ShadowToast.getTextOfLatestToast());

        ((CheckBox) qs.findViewById(R.id.cbQSIncomingSMS)).setChecked(true);
        ((EditText) qs.findViewById(R.id.etQSEmail)).setText("me@");
        LaunchSupport.tapText(qs.getWindow().getDecorView(), "Save");
        assertEquals(ctx.getString(R.string.bad_email_address), ShadowToast.getTextOfLatestToast());
        List<Rule> none = RuleManager.getUserRules(ctx);
        assertTrue(none == null || none.isEmpty());

        ((EditText) qs.findViewById(R.id.etQSEmail)).setText("me@example.com");
        LaunchSupport.tapText(qs.getWindow().getDecorView(), "Save");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("13800000000"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Rule> rules = RuleManager.getUserRules(ctx);
        assertEquals(1, rules.size());
        Rule rule = rules.get(0);
        assertEquals(3, rule.getType());
        assertTrue(rule.isEnable());
        assertTrue(rule.isToSms());
        assertEquals("13800000000", rule.getTo());
        assertEquals("me@example.com", rule.getToEmailAddresses());
        assertEquals("true", SettingsStore.getInstance(ctx).getValue(ctx, "autoswitch"));
        assertEquals("me@example.com", SettingsStore.getInstance(ctx).getValue(ctx, "EMAIL_TO"));
    }
}
