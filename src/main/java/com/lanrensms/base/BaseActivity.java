package com.lanrensms.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanrensms.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity base: asks for the runtime permissions the subclass lists and reports the outcome
 * through {@link #onPermissionsGranted()} / {@link #onPermissionsDenied()}.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Request code of the base permission request; kept apart from the codes subclasses use. */
    protected static final int REQUEST_CODE_BASE_PERMISSIONS = 3071;

    /** Permissions the screen needs; null or empty when it needs none. */
    protected String[] getRequiredPermissions() {
        return null;
    }

    /** The same hook as {@link #getRequiredPermissions()}, under the name some screens override. */
    protected String[] getNeededPermissions() {
        return getRequiredPermissions();
    }

    /** Whether onCreate checks the permissions (and asks for missing ones). */
    protected boolean shouldCheckPermissions() {
        return true;
    }

    /** The same hook as {@link #shouldCheckPermissions()}, under the name some screens override. */
    protected boolean shouldAutoRequestPermissions() {
        return shouldCheckPermissions();
    }

    /** Called once every needed permission was granted on a request. */
    protected void onPermissionsGranted() {
    }

    /** Called when a request ended with at least one needed permission refused. */
    protected void onPermissionsDenied() {
        showPermissionWarning();
    }

    /** Tells the user that permissions are missing. */
    public void showPermissionWarning() {
        Toast.makeText(getApplicationContext(), R.string.permission_required, Toast.LENGTH_LONG).show();
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAutoRequestPermissions()) {
            checkPermissions();
        }
    }

    /**
     * Returns true when every needed permission is held. Otherwise asks for the missing ones when
     * the screen requests automatically, or shows the warning when it does not.
     */
    public boolean checkPermissions() {
        String[] missing = getMissingPermissions();
        if (missing.length == 0) {
            return true;
        }
        if (shouldAutoRequestPermissions()) {
            ActivityCompat.requestPermissions(this, missing, REQUEST_CODE_BASE_PERMISSIONS);
        } else {
            showPermissionWarning();
        }
        return false;
    }

    /** Asks for the missing needed permissions; reports a grant at once when none is missing. */
    public void requestNeededPermissions() {
        String[] missing = getMissingPermissions();
        if (missing.length == 0) {
            onPermissionsGranted();
            return;
        }
        ActivityCompat.requestPermissions(this, missing, REQUEST_CODE_BASE_PERMISSIONS);
    }

    private String[] getMissingPermissions() {
        String[] permissions = getNeededPermissions();
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (permission != null
                        && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_BASE_PERMISSIONS) {
            return;
        }
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            onPermissionsGranted();
        } else {
            onPermissionsDenied();
        }
    }
}
