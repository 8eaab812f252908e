package com.lanrensms.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks (ContextCompat) and requests (the platform dialog, or Dexter where the
 * caller wants the answer).
 */
public final class PermissionChecker {

    private static final int REQUEST_CODE = 0x5E1;

    private PermissionChecker() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null && permission != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGranted(Context context, String permission) {
        return hasPermission(context, permission);
    }

    /** True when every permission given is granted (and for an empty list). */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (context == null) {
            return false;
        }
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermissions(Context context, String[] permissions) {
        return hasPermissions(context, permissions);
    }

    /** Asks for the permission unless it is held already; the answer arrives later. */
    public static void requestPermission(Activity activity, String permission) {
        requestMissing(activity, new String[]{permission});
    }

    public static void request(Activity activity, String permission) {
        requestPermission(activity, permission);
    }

    /** Asks for the permission when missing and tells whether it is held at the time of the call. */
    public static boolean checkAndRequest(Activity activity, String permission) {
        if (hasPermission(activity, permission)) {
            return true;
        }
        requestPermission(activity, permission);
        return false;
    }

    public static void requestPermission(Activity activity, String permission, PermissionListener listener) {
        if (activity == null || permission == null) {
            return;
        }
        Dexter.withContext(activity).withPermission(permission).withListener(listener).check();
    }

    public static void request(Activity activity, MultiplePermissionsListener listener, String... permissions) {
        if (activity == null || permissions == null || permissions.length == 0) {
            return;
        }
        Dexter.withContext(activity).withPermissions(permissions).withListener(listener).check();
    }

    private static void requestMissing(Activity activity, String[] permissions) {
        if (activity == null || permissions == null) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (permission != null && !hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
