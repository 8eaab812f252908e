/*
 * Launch screen that shows the app name, version and icon, then after one second routes to the
 * privacy disclosure, the database lock screen, quick settings or the main activity, and finishes
 * itself. The static initialized flag lives as long as the process, so any later onCreate skips
 * the layout and routes at once. quickSettingsNeeded is reset in every onCreate and set only on
 * the first, delayed path, so the quick settings screen can be reached only from that path.
 */
package com.syvotec.wozhuan3.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseActivity;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.misc.DisclosureActivity;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

public class SplashActivity extends BaseActivity {

    private static boolean initialized = false;
    private boolean quickSettingsNeeded;

    private void enableQuickSettings() {
        quickSettingsNeeded = true;
    }

    private void scheduleNavigation() {
        // The no-argument Handler uses the looper of the thread running onCreate, the main thread,
        // so run executes there one second later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Both branches route the same way; the alert branch only calls onSplashShown
                // first.
                if (!shouldShowNewFeatureAlert()) {
                    navigateNext();
                } else {
                    onSplashShown();
                    navigateNext();
                }
                // Runs after the next screen has been started, so the splash leaves the back stack
                // once routing is done.
                finish();
            }
        }, 1000);
    }

    /**
     * The key is alert_new_feature_ plus the version name, so a version V reads
     * alert_new_feature_V; it returns true unless the stored value parses as true
     * (case-insensitively), and false when no version name is available.
     */
    private boolean shouldShowNewFeatureAlert() {
        String currentVersion = SmsAppHelper.getAppVersion(getBaseContext());
        if (currentVersion == null || currentVersion.trim().length() == 0) {
            return false;
        }
        String key = String.format("alert_new_feature_%s", currentVersion);
        String value = SettingsStore.getInstance(this)
                .getValue(this, key);
        return value == null || value.length() == 0 || !Boolean.parseBoolean(value);
    }

    /**
     * Disclosure comes before the lock, and the lock before quick settings; quick settings is
     * skipped when the flag is off or SKIP_QS parses as true.
     */
    private void navigateNext() {
        if (needsDisclosure()) {
            startActivity(new Intent(this, DisclosureActivity.class));
        } else if (isDbLockEnabled()) {
            startActivity(new Intent(this, LockActivity.class));
        } else {
            if (!quickSettingsNeeded) {
                SmsAppHelper.openMainActivity(this);
                return;
            }
            String skip = SettingsStore.getInstance(this)
                    .getValue(this, "SKIP_QS");
            if (skip != null && Boolean.parseBoolean(skip)) {
                SmsAppHelper.openMainActivity(this);
                return;
            }
            startActivity(new Intent(this, EditQuickSettingsActivity.class));
        }
    }

    private boolean needsDisclosure() {
        return !SmsAppHelper.isPrivacyAgreed(this);
    }

    private boolean isDbLockEnabled() {
        String value = SettingsStore.getInstance(this)
                .getValue(this, "DB_LOCK_SWITCH");
        // Exact, case-sensitive match, unlike SKIP_QS, which goes through Boolean.parseBoolean, so
        // a stored TRUE turns on SKIP_QS but not the lock.
        return (value != null) && value.equals("true");
    }

    @Override
    protected String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quickSettingsNeeded = false;
        handleIntent(getIntent());

        // Taken on every onCreate after the first in this process; quickSettingsNeeded is still
        // false here, so navigateNext goes to the main activity unless disclosure or the lock
        // applies.
        if (initialized) {
            navigateNext();
            finish();
            return;
        }
        setContentView(R.layout.splash_screen2);
        TextView version = findViewById(R.id.tvCurrentVersion);
        if (version != null) {
            version.setText(SmsAppHelper.getAppVersion(getBaseContext()));
        }
        TextView url = findViewById(R.id.tvUrl);
        if (url != null) {
            url.setVisibility(View.GONE);
        }
        TextView appName = findViewById(R.id.tvAppInfo);
        if (appName != null) {
            appName.setText(SmsAppHelper.getAppName(this));
        }
        ImageView img = findViewById(R.id.ivSplash);
        img.setImageResource(SmsAppHelper.getAppIconRes(this));
        if (isQuickSettingsSupported()) {
            enableQuickSettings();
        }
        scheduleNavigation();

        initialized = true;
    }

    /**
     * Always true, so every first launch sets quickSettingsNeeded.
     */
    private boolean isQuickSettingsSupported() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent in onResume returns the newest one, not the
        // launching one.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0, 0 turns off the enter and exit animations for the transition that is pending
        // at this point.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleIntent(getIntent());
    }

    private void onSplashShown() {
    }

    private void handleIntent(Intent intent) {
    }
}
