package com.syvotec.wozhuan3.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.lanrensms.app.R;
import com.syvotec.wozhuan3.LanrenSMSCoreService;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.storage.StatsReporter;
import com.syvotec.wozhuan3.ui.main.forwarder.ForwarderFragment;
import com.syvotec.wozhuan3.ui.main.fwdlogs.FwdLogsActivity;
import com.syvotec.wozhuan3.ui.main.logs.SMSInFragment;
import com.syvotec.wozhuan3.ui.main.vip.VipFragment;
import com.syvotec.wozhuan3.ui.rule.RulesActivity;
import com.syvotec.wozhuan3.ui.vip.VipStatusActivity;
import com.syvotec.wozhuan3.utils.AutoSwitch;
import com.syvotec.wozhuan3.utils.FwdStatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = LaunchSupport.freshProcess();
        SettingsStore.getInstance(ctx).setValue(ctx, "DB_PRIVACY_AGREED", "true");
        SettingsStore.getInstance(ctx).setValue(ctx, "SKIP_QS", "true");
    }

    private MainActivity openMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LaunchSupport.settle();
        return main;
    }

    private Fragment shownTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null ? null
                : visible(main);
    }

    private Fragment visible(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void mainScreenOpensWithDrawerBottomNavigationMenuAndBanner() throws Exception {
        MainActivity main = openMain();
        assertTrue(shownTab(main) instanceof SMSInFragment);
        BottomNavigationView bottom = main.findViewById(R.id.bottomNavi);
        assertNotNull(bottom.getMenu().findItem(R.id.action_item1));
        assertNotNull(bottom.getMenu().findItem(R.id.action_item2));
        assertNotNull(bottom.getMenu().findItem(R.id.action_item4));
        // no permissions granted yet: the banner asks for them
        assertEquals(View.VISIBLE, main.findViewById(R.id.llTopMessage).getVisibility());
        assertEquals(ctx.getString(R.string.permission_not_granted),
                ((TextView) main.findViewById(R.id.tvTopMessage)).getText().toString());
        main.findViewById(R.id.tvBtnKnow).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.llTopMessage).getVisibility());

        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(ctx.getString(R.string.navigation_view_header_title),
                ((TextView) nav.getHeaderView(0).findViewById(R.id.tvNavHeader)).getText().toString());
        assertEquals(ctx.getString(R.string.title_login), nav.getMenu().findItem(R.id.login_navigation_menu_item).getTitle().toString());
        nav.getMenu().performIdentifierAction(R.id.rules_navigation_menu_item, 0);
        assertEquals(RulesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.vipstatus_navigation_menu_item, 0);
        assertEquals(VipStatusActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_fwdlogs));
        assertEquals(FwdLogsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_refresh));
        assertEquals(ctx.getString(R.string.refresh_ok), ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        assertEquals(ctx.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void forwarderTabTurnsForwardingOffAndOnAndShowsFreeForwardsLeft() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        SettingsStore.getInstance(ctx).setValue(ctx, "autoswitch", "true");
        FwdStatUtils.setMonthFwdCount(ctx, 1);
        MainActivity main = openMain();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavi)).setSelectedItemId(R.id.action_item2);
        LaunchSupport.settle();
        assertTrue(shownTab(main) instanceof ForwarderFragment);
        View tab = shownTab(main).getView();

        CheckBox master = tab.findViewById(R.id.cbSMSFwdSwitch);
        assertTrue(master.isChecked());
        assertEquals(String.format(ctx.getString(R.string.title_fwd_remains), "14"),
                ((TextView) tab.findViewById(R.id.tvSMSFwdRemains2)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.llFwdRemains).getVisibility());

        master.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.confirm_turnoff_fwdswitch), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LaunchSupport.settle();
        assertEquals("false", SettingsStore.getInstance(ctx).getValue(ctx, "autoswitch"));
        assertFalse(master.isChecked());

        master.performClick();
        LaunchSupport.settle();
        assertEquals("true", SettingsStore.getInstance(ctx).getValue(ctx, "autoswitch"));
        assertTrue(master.isChecked());
    }

    @Test
    public void smsLogTabListsIncomingAndSentMessages() throws Exception {
        Robolectric.setupContentProvider(standin.PhoneProvider.class, "sms;call_log");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS);
        AutoSwitch.setAutoSwitch(true, ctx);
        SettingsStore.getInstance(ctx).setValue(ctx, "NOTIFY_FWDSMS_STATE", "true");
        Rule rule = new Rule();
        rule.setType(0);
        rule.setFrom("10086");
        rule.setTo("13800000001");
        rule.setToSms(true);
        rule.setEnable(true);
        rule.setCreateTime(System.currentTimeMillis() - 120000);
        RuleManager.addRule(ctx, rule, "user.rules");
        Robolectric.buildService(LanrenSMSCoreService.class).create().startCommand(0, 1);
        ContentValues in = new ContentValues();
        in.put("address", "10086");
        in.put("body", "your code is 4711");
        in.put("date", System.currentTimeMillis() - 60000);
        ctx.getContentResolver().insert(Uri.parse("content://sms/inbox"), in);
        LaunchSupport.settle();
        ContentValues out = new ContentValues();
        out.put("address", "13900000000");
        out.put("body", "on my way");
        out.put("date", System.currentTimeMillis());
        ctx.getContentResolver().insert(Uri.parse("content://sms/sent"), out);

        MainActivity main = openMain();
        View tab = shownTab(main).getView();
        ListView list = tab.findViewById(R.id.lvSMSIn);
        assertNotNull(list.getAdapter());
        String shown = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.tvSMSIn) == null) {
                continue; // the load-more footer
            }
            shown += ((TextView) row.findViewById(R.id.tvSMSIn)).getText() + "|" + ((TextView) row.findViewById(R.id.tvSMSOut)).getText() + "|";
            if (((TextView) row.findViewById(R.id.tvSMSIn)).getText().toString().contains("4711")) {
                TextView badge = row.findViewById(R.id.tvSMSFowarded);
                assertEquals(View.VISIBLE, badge.getVisibility());
                assertTrue(badge.getText().toString(), badge.getText().toString().contains("13800000001"));
                assertTrue(((TextView) row.findViewById(R.id.tvSMSInFrom)).getText().toString().contains("10086"));
            }
        }
        assertTrue(shown, shown.contains("your code is 4711"));
        assertTrue(shown, shown.contains("on my way"));
    }

    @Test
    public void forwardLogsAreListedAndCleared() throws Exception {
        FwdLog log = new FwdLog();
        log.setContent("your code is 4711");
        log.setRuleName("catch-all");
        log.setFrom("10086");
        log.setFwdTo("13800000000");
        log.setDestMessageType("sms");
        StatsReporter.getInstance().report(ctx, log);

        ActivityController<FwdLogsActivity> c = Robolectric.buildActivity(FwdLogsActivity.class).setup();
        LaunchSupport.settle();
        FwdLogsActivity logs = c.get();
        RecyclerView rv = logs.findViewById(R.id.fwdlogs_recycler_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(((TextView) rv.getChildAt(0).findViewById(R.id.tv_fwdlog_content)).getText().toString().contains("your code is 4711"));
        assertEquals(View.GONE, logs.findViewById(R.id.empty_view).getVisibility());

        assertTrue(shadowOf(logs).clickMenuItem(R.id.menu_clear_logs));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LaunchSupport.settle();
        assertEquals(ctx.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertTrue(StatsReporter.getInstance().getLogs(ctx).isEmpty());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, logs.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void toolsAndVipTabsShowTheFreePanelForAnUnlicensedApp() throws Exception {
        MainActivity main = openMain();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavi)).setSelectedItemId(R.id.action_item4);
        LaunchSupport.settle();
        assertTrue(shownTab(main) instanceof VipFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlNotVIP).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlIsVIP).getVisibility());

        VipStatusActivity vip = Robolectric.buildActivity(VipStatusActivity.class).setup().get();
        LaunchSupport.settle();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.rlNotVIP).getVisibility());

        com.syvotec.wozhuan3.ui.misc.ToolsActivity tools =
                Robolectric.buildActivity(com.syvotec.wozhuan3.ui.misc.ToolsActivity.class).setup().get();
        LaunchSupport.settle();
        tools.findViewById(R.id.rlNavLock).performClick();
        assertEquals(com.syvotec.wozhuan3.ui.misc.EditLockSettingsActivity.class.getName(),
                shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
    }
}
