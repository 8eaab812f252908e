package com.lanrensms.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanrensms.app.R;

/**
 * Base of the app's sub-screens. Subclasses set their content view before calling
 * super.onCreate; onCreate then installs the Toolbar named by {@link #getToolbarId()} as the
 * action bar with a back arrow, asks for the listed permissions, and runs the licence check of
 * the screen's checker. A screen that fails the check is closed.
 */
public abstract class BaseSubActivity extends BaseActivity {

    private boolean toolbarInstalled = false;
    private boolean licenceBlocked = false;

    /** View id of the Toolbar in the screen's layout; 0 when the layout holds none. */
    protected abstract int getToolbarId();

    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    protected boolean isHomeEnabled() {
        return true;
    }

    protected boolean isTitleEnabled() {
        return true;
    }

    protected boolean hasOptionsMenu() {
        return true;
    }

    /** Whether onCreate ends with {@link #onSetup()}. */
    protected boolean isDefaultFeatureEnabled() {
        return true;
    }

    /** Whether the permissions of {@link #getRequiredPermissions()} are asked for on create. */
    protected boolean needsPermissions() {
        return true;
    }

    /** Whether the screen is gated by its checker. */
    protected boolean needsActivityCheck() {
        return false;
    }

    /** The same hook as {@link #needsActivityCheck()}, under the name some screens override. */
    protected boolean useChecker() {
        return needsActivityCheck();
    }

    /** Whether the screen is a paid feature; such a screen is gated by its checker too. */
    protected boolean isVipFeature() {
        return false;
    }

    protected ActivityChecker getActivityChecker() {
        return null;
    }

    /** The same hook as {@link #getActivityChecker()}, under the name some screens override. */
    protected ActivityChecker getChecker() {
        return getActivityChecker();
    }

    /** A checker that gates the screen whenever it is given. */
    protected SettingsHelper getSettingsHelper() {
        return null;
    }

    /** Runs first in onCreate, before the checks. */
    protected void prepare() {
    }

    /** Runs last in onCreate when the screen passed its check. */
    protected void onSetup() {
    }

    /** Runs on every return to a screen that passed its check. */
    protected void refreshState() {
    }

    @Override
    protected boolean shouldCheckPermissions() {
        return needsPermissions() && !licenceBlocked;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        prepare();
        licenceBlocked = !passesActivityCheck();
        super.onCreate(savedInstanceState);
        installToolbar();
        if (licenceBlocked) {
            showLicenceRequired();
            return;
        }
        if (isDefaultFeatureEnabled()) {
            onSetup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!licenceBlocked) {
            refreshState();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // For screens that set their content only after super.onCreate.
        installToolbar();
    }

    /**
     * A screen is checked when it asks for it, is a paid feature, or supplies a SettingsHelper.
     * When checked, its checker must report a valid (or lifetime) licence.
     */
    private boolean passesActivityCheck() {
        SettingsHelper settingsHelper = getSettingsHelper();
        boolean checked = useChecker() || isVipFeature() || settingsHelper != null;
        if (!checked) {
            return true;
        }
        ActivityChecker checker = getChecker();
        if (checker == null) {
            checker = settingsHelper;
        }
        if (checker == null) {
            return true;
        }
        return checker.isLicenseValid(this) || checker.isLifetimeLicense(this);
    }

    private void showLicenceRequired() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_title)
                .setMessage(R.string.not_vip_yet)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }

    private void installToolbar() {
        if (toolbarInstalled) {
            return;
        }
        int toolbarId = getToolbarId();
        if (toolbarId != 0) {
            View view = findViewById(toolbarId);
            if (!(view instanceof Toolbar)) {
                return;
            }
            setSupportActionBar((Toolbar) view);
            toolbarInstalled = true;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean homeAsUp = isHomeEnabled() && isHomeAsUpEnabled();
            actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
            actionBar.setHomeButtonEnabled(homeAsUp);
            actionBar.setDisplayShowTitleEnabled(isTitleEnabled());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!hasOptionsMenu()) {
            return false;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
