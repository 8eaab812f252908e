/*
 * Runs the app's main screen: a toolbar, a side drawer, a bottom bar that swaps fragments in the
 * content frame, and a top banner that warns about missing permissions. onCreate wires the
 * navigation listeners, builds the presenter and fragment factory, shows a first tab and restores
 * the saved one, then runs a chain of startup checks: privacy consent, login header, license
 * state, package integrity, fraud prompt, upgrade tags, battery exemption and the notification
 * listener. A local broadcast receiver shows pushed alerts and reacts to notification-rule
 * changes. onStop removes the receiver, and onResume registers it again and refreshes the drawer
 * menu and the permission banner.
 */
package com.syvotec.wozhuan3.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseActivity;
import com.lanrensms.base.BaseFragment;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.FragmentUtils;
import com.lanrensms.base.utils.PermissionChecker;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.IAppExitListener;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.domain.SMSStat;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.account.EditLoginActivity;
import com.syvotec.wozhuan3.ui.account.EditRegisterActivity;
import com.syvotec.wozhuan3.ui.main.forwarder.ForwarderPresenter;
import com.syvotec.wozhuan3.ui.main.forwarder.ForwarderPresenterImpl;
import com.syvotec.wozhuan3.ui.main.forwarder.ForwarderView;
import com.syvotec.wozhuan3.ui.main.fwdlogs.FwdLogsActivity;
import com.syvotec.wozhuan3.ui.main.logs.SMSInFragment;
import com.syvotec.wozhuan3.ui.misc.AboutActivity;
import com.syvotec.wozhuan3.ui.misc.AdvanceSettingsActivity;
import com.syvotec.wozhuan3.ui.misc.EditFeedbackActivity;
import com.syvotec.wozhuan3.ui.misc.EditGuideActivity;
import com.syvotec.wozhuan3.ui.misc.ToolsActivity;
import com.syvotec.wozhuan3.ui.rule.RulesActivity;
import com.syvotec.wozhuan3.ui.vip.VipStatusActivity;
import com.syvotec.wozhuan3.utils.AlarmScheduler;
import com.syvotec.wozhuan3.utils.BatteryUtil;
import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.DbLoginState;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.EventLogger;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.NotificationHelper;
import com.syvotec.wozhuan3.utils.ServiceLauncher;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.UpdateChecker;
import com.syvotec.wozhuan3.utils.WebForwarder;

import java.util.List;

/**
 * Serves as the ForwarderView for the ForwarderPresenterImpl built from this activity; of the view
 * callbacks, only getContextActivity and showPermissionWarning do anything here.
 */
public class MainActivity extends BaseActivity implements ForwarderView {

    // 侧滑菜单
    @BindView(R.id.nav_view)
    NavigationView navView;


    /**
     * Container of the permission banner: showPermissionWarning shows it, while the Know button, a
     * permission grant or updateTopMessage hide it.
     */
    @BindView(R.id.llTopMessage)
    RelativeLayout llTopMessage;
    @BindView(R.id.tvTopMessage)
    TextView tvTopMessage;
    /**
     * A click is routed by the view binding to onClickBtnKnow.
     */
    @BindView(R.id.tvBtnKnow)
    TextView tvBtnKnow;
    /**
     * A click is routed by the view binding to onClickSetPerm.
     */
    @BindView(R.id.tvBtnSetPerm)
    TextView tvBtnSetPerm;

    /**
     * Set in onCreate, and created again in onResume if it is found null.
     */
    private ForwarderPresenter presenter;
    private BottomNavigationView bottomNavigationView;


    /**
     * Opened by the toolbar home button and closed after any drawer item is picked.
     */
    private DrawerLayout drawerLayout;
    /**
     * True for 2 seconds after a first back press; a second press inside that window lets the
     * activity finish.
     */
    private boolean backPressed;
    private MainReceiver mainReceiver;
    /**
     * Turns bottom-menu item ids into fragments; it is created in onCreate before the first tab is
     * shown.
     */
    private MainFragmentFactory fragmentRegistry;
    /**
     * Holds a menu item id, not a list index; it is saved under "currentItemId" and passed back to
     * switchFragment on recreation.
     */
    private int                 currentPosition;
    /**
     * Records that updateTopMessage showed the banner, so that a later call can hide it once
     * permissions are present.
     */
    private boolean             topMessageShown;

    /**
     * If LicenseManager reports the package as not intact, showInvalidDialog flags the install and
     * tells the user.
     */
    private void checkPackageValid() {
        if (!LicenseManager.isPackageIntact(this)) {
            showInvalidDialog(getString(R.string.not_valid_package));
        }
    }

    /**
     * The consent dialog is asynchronous, so the check at the end of this method runs before the
     * user answers. On a first launch without consent, alarms and services are not started by this
     * call; agreeing only records consent.
     */
    private void checkPrivacyAgreement() {
        if (!SmsAppHelper.isPrivacyAgreed(this)) {
            ChoiceDialog.showConfirmDialog(this, R.string.confirm_title, R.string.prompt_priv, R.string.title_agree, R.string.title_not_agree, new ChoiceDialog.ChoiceListener() {
                @Override
                public void onChoice(int which) {
                    // Choice 0 is the agree button; any other choice closes the activity.
                    if (which == 0) {
                        SmsAppHelper.markPrivacyAgreed(MainActivity.this);
                    } else {
                        finish();
                    }
                }
            });
        }
        if (SmsAppHelper.isPrivacyAgreed(this)) {
            // Alarm scheduling runs on its own thread so that it stays off the main thread.
            Thread alarmThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AlarmScheduler.scheduleAlarms(MainActivity.this);
                }
            });
            alarmThread.start();
            // Runs on the main thread right after the thread starts, without waiting for the
            // alarms to be scheduled.
            App.startServices(this);
        }
    }

    /**
     * 发送短信权限已准备好的广播
     */
    private void sendPermissionBroadcasts() {
        // Each permission is checked on its own, and each one that is held sends the broadcast.
        if (PermissionChecker.hasPermissions(this, new String[]{Manifest.permission.READ_SMS})) {
            BroadcastSender.sendBroadcast(this, "com.syvotec.wozhuan3.BC_PERM_SMS_GRANTED");
        }
        if (PermissionChecker.hasPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG})) {
            BroadcastSender.sendBroadcast(this, "com.syvotec.wozhuan3.BC_PERM_SMS_GRANTED");
        }
    }

    /**
     * Any exception is caught and logged to file, so a failing upgrade check cannot abort
     * onCreate.
     */
    private void checkUpgrade() {
        try {
            DebugLog.logDebugToFile(this, "checking upgrade tags...");
            SmsAppHelper.checkDynamicRulesUpgrade(this);
        } catch (Exception e) {
            DebugLog.logErrorToFile(MainActivity.this, "", e);
        }
    }

    @Override
    public void setPresenter(ForwarderPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Used by getContextActivity and as the context for the intents of the overflow menu.
     */
    public Activity getActivity() {
        return MainActivity.this;
    }

    @Override
    public Activity getContextActivity() {
        return getActivity();
    }

    // The switch, stats, remains and rule count are shown by the forwarder fragments; this screen
    // has no views for them, so these ForwarderView callbacks do nothing here.
    @Override
    public void showSwitch(Boolean on) {
    }

    @Override
    public void showRemains(int smsFwdThisMonth, int left) {
    }

    @Override
    public void hideRemains(int count) {
    }

    @Override
    public void showStat(SMSStat stat) {
    }

    @Override
    public void showRulesCount(Integer count) {
    }


    /**
     * Returns early if the view or its menu is null. When logged in, the register item is hidden
     * and the login item's title becomes logout; the same item still opens EditLoginActivity. The
     * advanced-settings item is only made visible here, for the simple channel.
     */
    private void updateNavMenu(NavigationView navigationView) {
        if (navigationView == null) {
            return;
        }

        Menu menu = navigationView.getMenu();
        if (menu == null) {
            return;
        }
        if (DbLoginState.isLoggedIn(this)) {
            MenuItem registerItem = menu.findItem(R.id.register_navigation_menu_item);
            registerItem.setVisible(false);
            MenuItem loginItem = menu.findItem(R.id.login_navigation_menu_item);
            loginItem.setTitle(R.string.title_logout);
        } else {
            MenuItem loginItem = menu.findItem(R.id.login_navigation_menu_item);
            loginItem.setTitle(R.string.title_login);
        }
        if (SmsAppHelper.isSimpleChannel(this)) {
            MenuItem menuItem = menu.findItem(R.id.rulesadsettings_navigation_menu_item);
            menuItem.setVisible(true);
        }
    }

    /**
     * Handles two local actions: a message alert and a change of notification rules.
     */
    private class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Ignores broadcasts that have no intent or no action.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // The message extra uses the same string as the action name for its key.
            if (intent.getAction().equals("com.lanrensms.wozhuan3.main")) {
                final String message = intent.getStringExtra("com.lanrensms.wozhuan3.main");
                showAlert(context, message);
            } else if (intent.getAction().equals("com.syvotec.wozhuan3.SYSNOTIF_RULE_CHANGED")) {
                // A change in notification rules turns the notification listener on again.
                SmsAppHelper.enableNotificationListener(MainActivity.this);
            }
        }

        /**
         * A null or empty message is ignored. Otherwise it posts a system notification and also
         * shows a dialog on the UI thread; the dialog's choice callback is empty, so it only
         * informs the user.
         */
        private void showAlert(Context context, final String message) {
            if (TextUtils.isNotEmpty(message)) {
                NotificationHelper.showNotification(context, context.getString(R.string.title_alert), message);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChoiceDialog.showMessageDialog(MainActivity.this, getString(R.string.confirm_title), message, new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onChoice(int which) {

                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Unregistering first means the calls from both onCreate and onResume leave one receiver with
     * exactly the two filters below, instead of stacked copies. getInstance uses the application
     * context, so onStop's call with this reaches the same registry.
     */
    private void registerMainReceivers() {
        if (mainReceiver == null) {
            mainReceiver = new MainReceiver();
        }
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mainReceiver);
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(mainReceiver, new IntentFilter("com.lanrensms.wozhuan3.main"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(mainReceiver, new IntentFilter("com.syvotec.wozhuan3.SYSNOTIF_RULE_CHANGED"));
    }

    private void updateNavHeader() {
        // Looked up inside navView, which must already be bound. A missing header view skips the
        // update.
        TextView tvNav = (TextView) navView.findViewById(R.id.tvNavHeader);
        if (tvNav != null) {
            // Logged-in users see their web user name; everyone else sees the default header
            // title.
            if (DbLoginState.isLoggedIn(this)) {
                String userName = WebForwarder.getWebUserName(this);
                tvNav.setText(userName);
            } else {
                tvNav.setText(getString(R.string.navigation_view_header_title));
            }
        }
    }

    /**
     * Needs a non-empty address, a channel with prefix B and no earlier fraud alert. getRuleTarget
     * returns "" when no rule matches, so in that case no dialog appears. Agreeing records the
     * alert so the dialog does not come back; declining closes the activity.
     */
    private void showFraudWarning(String forwardingAddress) {
        if (TextUtils.isNotEmpty(forwardingAddress) && SmsAppHelper.hasChannelPrefixB(this) && !SmsAppHelper.isFraudAlerted(this)) {
            String msg = String.format(getString(R.string.prompt_fraud), forwardingAddress);
            ChoiceDialog.showConfirmDialogWithText(MainActivity.this,
                    getString(R.string.confirm_title), msg,
                    getString(R.string.title_agree), getString(R.string.title_not_agree),
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int which) {
                            if (which == 0) {
                                SmsAppHelper.markFraudAlerted(MainActivity.this);
                            } else {
                                finish();
                            }
                        }
                    }
            );

        }
    }

    /**
     * position is an index into the factory's menu id list, and the id at that index is what gets
     * stored; for example, onCreate's 1 picks the second id. currentPosition changes even when
     * createFragment returns null and the old fragment stays shown.
     */
    private void showFragmentByPosition(int position) {
        BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        int menuId = fragmentRegistry.getMenuIds().get(position);
        BaseFragment newFragment = fragmentRegistry.createFragment(menuId);
        if (newFragment != null) {
            FragmentUtils.switchFragment(getSupportFragmentManager(), currentFragment, newFragment, R.id.contentFrame);
        }
        this.currentPosition = menuId;
    }

    /**
     * Takes a menu item id directly, as given by the bottom bar or by the saved state.
     */
    private void switchFragment(int position) {
        BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        BaseFragment newFragment = fragmentRegistry.createFragment(position);
        if (newFragment != null) {
            FragmentUtils.switchFragment(getSupportFragmentManager(), currentFragment, newFragment, R.id.contentFrame);
        }
        this.currentPosition = position;
    }

    /**
     * notifyAppExit runs on every press, including a first press that only shows the toast.
     * Example: presses at 0 s and 1.5 s exit, while a press at 2.5 s shows the toast again.
     */
    @Override
    public void onBackPressed() {
        notifyAppExit();

        if (backPressed) {
            super.onBackPressed();
        } else {
            backPressed = true;
            Toast.makeText(this, getString(R.string.confirm_exit), Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread and clears the flag 2000 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }
    }

    /**
     * Calls every exit listener held by App; a null list does nothing.
     */
    private void notifyAppExit() {
        List<IAppExitListener> listeners = App.getExitListeners();
        if (listeners == null) {
            return;
        }
        for (IAppExitListener l : listeners) {
            l.appExit(this);
        }
    }


    // 标记非法包并显示提示对话框
    private void showInvalidDialog(String content) {
        // Stores INVALID as "true" in settings before the dialog is shown, so the flag is set
        // whatever the user does.
        SettingsStore.getInstance(this).setValue(this, "INVALID", String.valueOf(true));
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.title_alert)
                .setMessage(content);
        // The dialog has only this button; it resets UpdateChecker's static lastPromptTime and
        // then lets the dialog close.
        builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UpdateChecker.lastPromptTime = 0L;
            }
        });
        builder.show();
    }

    // 显示主体界面的某部分
    private void setupBottomNavigation(BottomNavigationView bottomNavigationView) {
        // The item id goes straight to switchFragment; returning true lets the bar show the item
        // as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switchFragment(menuItem.getItemId());
                return true;
            }
        });
    }

    /**
     * Most items start an activity with the slide_in/stay_x transition; rate opens the market and
     * privacy opens the policy. After the switch, every item, unknown ids included, is checked and
     * the drawer closes.
     */
    private void setupNavigationDrawer(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.rules_navigation_menu_item:
                        Intent intent = new Intent(MainActivity.this, RulesActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                        break;
                    case R.id.tools_navigation_menu_item: {
                        Intent intentT = new Intent(MainActivity.this, ToolsActivity.class);
                        startActivity(intentT);
                        MainActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                        break;
                    }
                    case R.id.rulesadsettings_navigation_menu_item: {
                        Intent intentT = new Intent(MainActivity.this, AdvanceSettingsActivity.class);
                        startActivity(intentT);
                        MainActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                        break;
                    }
                    case R.id.vipstatus_navigation_menu_item: {
                        Intent intentT = new Intent(MainActivity.this, VipStatusActivity.class);
                        startActivity(intentT);
                        MainActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                        break;
                    }
                    case R.id.register_navigation_menu_item: {
                        Intent startIntent = new Intent(MainActivity.this, EditRegisterActivity.class);
                        startActivity(startIntent);
                        MainActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                        overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                        break;
                    }
                    case R.id.login_navigation_menu_item: {
                        Intent startIntent = new Intent(MainActivity.this, EditLoginActivity.class);
                        startActivity(startIntent);
                        MainActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                        break;
                    }
                    case R.id.feedback_navigation_menu_item: {
                        Intent startIntent = new Intent(MainActivity.this, EditFeedbackActivity.class);
                        startActivity(startIntent);
                        MainActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                        break;
                    }
                    case R.id.guide_navigation_menu_item: {
                        Intent startIntent = new Intent(MainActivity.this, EditGuideActivity.class);
                        startActivity(startIntent);
                        MainActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                        break;
                    }
                    case R.id.about_navigation_menu_item: {
                        Intent startIntent = new Intent(MainActivity.this, AboutActivity.class);
                        startActivity(startIntent);
                        MainActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                        break;
                    }
                    case R.id.rate_navigation_menu_item: {
                        SmsAppHelper.openMarketRate(MainActivity.this);
                        break;
                    }
                    case R.id.privacy_navigation_menu_item: {
                        SmsAppHelper.openPrivacyPolicy(MainActivity.this);
                        overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                        break;
                    }
                    default:
                        break;
                }
                // Set item in checked state
                menuItem.setChecked(true);

                // Close the drawer
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }



    /**
     * Only when the license is valid and App reports the app disabled does it call
     * markLicenseValid; an invalid license does nothing here.
     */
    private void checkAppState() {
        if (LicenseManager.isLicenseValid(this)) {
            if (App.isAppDisabled(this)) {
                LicenseManager.markLicenseValid(this);
            }
        }
    }

    /**
     * 如果用户设定了自定义的规则，则要求关闭电池优化
     */
    private void checkRuleNotifications() {
        // Zero user rules means no battery prompt.
        int userRuleCount = RuleManager.countUserRules(this);
        if (userRuleCount > 0) {
            BatteryUtil.requestBatteryOptimizationExemption(this);
        }
    }

    /**
     * The rules are read on an io thread and the result is delivered on the main thread to
     * showFraudWarning. The source emits a single value and never completes; an exception from
     * getRuleTarget reaches the error callback and is logged.
     */
    private void loadFraudInfo() {
        if (SmsAppHelper.hasChannelPrefixB(this) && !SmsAppHelper.isFraudAlerted(this)) {
            // 在后台线程读取转发目标，在主线程显示提示
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) {
                    emitter.onNext(getRuleTarget(MainActivity.this));
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe((s) -> {
                        showFraudWarning(s);
                    }, (e) -> {
                        DebugLog.logError("", e);
                    });
        }
    }

    /**
     * Scans every user rule, and only enabled rules of type 3 count. Each match overwrites the
     * result, so the last one wins. For example, an SMS rule to X followed by a web rule gives
     * "web".
     */
    private String getRuleTarget(Context context) {
        String forwardingAddress = "";
        List<Rule> userRules = RuleManager.getUserRules(context);
        if (userRules != null) {
            for (Rule r : userRules) {
                if (r != null && r.isEnable() && r.getType() == 3) {
                    // The order of preference is: SMS number, then the email list if non-null,
                    // then "web", then prefixed labels for the two messenger kinds, else "".
                    if (r.isToSms()) {
                        forwardingAddress = r.getTo();
                    } else if (r.getToEmailAddresses() != null) {
                        forwardingAddress = r.getToEmailAddresses();
                    } else if (r.isToWeb()) {
                        forwardingAddress = "web";
                    } else if (r.isFwdTelegram()) {
                        forwardingAddress = "telegram users:" + r.getFwdTelegramTargetUsernames();
                    } else if (r.isFwdWx()) {
                        forwardingAddress = "wechat users:" + r.getFwdWxNumbersJson();
                    } else {
                        forwardingAddress = "";
                    }
                }
            }
        }
        // Turns a null from getTo or getToEmailAddresses into "".
        return forwardingAddress != null ? forwardingAddress : "";
    }

    /**
     * Missing key permissions show the banner and set the flag. A later call that finds the
     * permissions present, for example on resume after granting them in settings, hides the banner
     * and clears the flag.
     */
    private void updateTopMessage() {
        if (!SmsAppHelper.hasKeyPermissions(this)) {
            showPermissionWarning();
            topMessageShown = true;
        }
        if (topMessageShown) {
            if (SmsAppHelper.hasKeyPermissions(this)) {
                llTopMessage.setVisibility(View.GONE);
                topMessageShown= false;
            }
        }
    }

    /**
     * The notification listener is enabled only while the forward-notifications switch is on.
     */
    private void checkSettings() {
        if (SmsAppHelper.isFwdNotifSwitchOn(this)) {
            SmsAppHelper.enableNotificationListener(this);
        }
    }

    /**
     * Hides the banner but leaves topMessageShown alone, so the next onResume shows it again if
     * permissions are still missing.
     */
    @OnClick
    public void onClickBtnKnow() {
        llTopMessage.setVisibility(View.GONE);
    }

    /**
     * Asks the base activity to request the permissions from getNeededPermissions.
     */
    @OnClick
    public void onClickSetPerm() {
        requestNeededPermissions();
    }

    /**
     * Hides the banner and starts the app services once the requested permissions are granted.
     */
    @Override
    protected void onPermissionsGranted() {
        super.onPermissionsGranted();
        llTopMessage.setVisibility(View.GONE);
        App.startServices(this);
    }

    /**
     * Returns false, so permissions are requested from the banner's Set Permission button through
     * onClickSetPerm.
     */
    @Override
    protected boolean shouldAutoRequestPermissions() {
        return false;
    }


    /**
     * The list of permissions comes from SmsAppHelper and is used by requestNeededPermissions.
     */
    @Override
    protected String[] getNeededPermissions() {
        return SmsAppHelper.getRequiredPermissions(this);
    }

    /**
     * Shows the banner with the permission-not-granted text; updateTopMessage also calls this.
     */
    @Override
    public void showPermissionWarning() {
        llTopMessage.setVisibility(View.VISIBLE);
        tvTopMessage.setText(R.string.permission_not_granted);
    }


    /**
     * The order matters: ButterKnife.bind must come before navView is used, and the factory must
     * exist before the first tab is shown. getSupportActionBar is assumed non-null once the
     * toolbar is set.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_act);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Set the hamburger icon to indicate it as a navigation menu
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        // Show home button
        actionBar.setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackground(R.color.colorPrimaryDark);

        NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
        if (nav != null) {
            setupNavigationDrawer(nav);
        }

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavi);
        this.bottomNavigationView = bottomNavigationView;
        if (bottomNavigationView != null) {
            setupBottomNavigation(bottomNavigationView);
        }

        setPresenter(new ForwarderPresenterImpl(this));

        if (fragmentRegistry == null) {
            fragmentRegistry = new MainFragmentFactory();
        }

        // The tab at index 1 is always shown first. On recreation it is then replaced by the saved
        // item id, and getInt gives 0 if the key is absent.
        showFragmentByPosition(1);
        if (savedInstanceState != null) {
            int position = savedInstanceState.getInt("currentItemId");
            switchFragment(position);
        }
        // Alarms and services start here only if consent was already given.
        checkPrivacyAgreement();
        // 检查用户的登录状况。如果用户有登录，则显示用户名，否则，显示默认用户界面
        updateNavHeader();
        checkAppState();
        // 检查包是否完整
        checkPackageValid();
        // 如有启用的转发规则，提示防诈骗确认
        loadFraudInfo();
        // 检查升级标记
        checkUpgrade();
        checkRuleNotifications();
        checkSettings();
        // onStop removes the receivers; onResume registers them again.
        registerMainReceivers();
        // Sent on each create, based on the permissions held at that moment.
        sendPermissionBroadcasts();
        EventLogger.logEventSimple(this, "mainCreated");
    }

    /**
     * The receiver is removed whenever the activity stops, so alerts sent while it is hidden do
     * not reach it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mainReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainReceiver);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_overflow_menu, menu);
        return true;
    }

    /**
     * The home button also refreshes the drawer header so that the login name is current. Quick
     * settings is opened with startFromInner set to true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                updateNavHeader();
                return true;
            case R.id.menu_privacyPolicy:
                SmsAppHelper.openPrivacyPolicy(this);
                return true;
            case R.id.menu_about:
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_fwdlogs:
                Intent i = new Intent(getActivity(), FwdLogsActivity.class);
                startActivity(i);
                return true;
            case R.id.menu_quickSettings:
                Intent qset = new Intent(getActivity(), EditQuickSettingsActivity.class);
                qset.putExtra("startFromInner", true);
                startActivity(qset);
                return true;
            case R.id.menu_refresh:
                // The refreshing flag and the toast apply only when the shown tab is the
                // SMSInFragment.
                Fragment baseFragmentRefreshing = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
                if (baseFragmentRefreshing != null && baseFragmentRefreshing instanceof SMSInFragment) {
                    ((SMSInFragment) baseFragmentRefreshing).setAdapterRefreshing(true);
                    Toast.makeText(getActivity().getApplicationContext(), R.string.refresh_ok, Toast.LENGTH_SHORT).show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each return refreshes the drawer menu, the presenter if it is null, the receivers, the
     * permissions and the banner, and then starts the core services.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 根据登录状态更新导航菜单
        updateNavMenu(navView);
        if (presenter == null) {
            setPresenter(new ForwarderPresenterImpl(this));
        }
        // onStop removes the receivers, so they are registered again on every return.
        registerMainReceivers();
        checkPermissions();
        updateTopMessage();
        ServiceLauncher.startCoreServices(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Written before super so that the tab's menu id is part of the saved state.
        bundle.putInt("currentItemId", currentPosition);
        super.onSaveInstanceState(bundle);
    }


    /**
     * Nothing extra is released here, because the receiver is already removed in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pausing does nothing extra beyond the base class.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
