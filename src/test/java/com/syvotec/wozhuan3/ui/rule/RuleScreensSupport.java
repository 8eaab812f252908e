package com.syvotec.wozhuan3.ui.rule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Test support for the rule, WeChat and email screens: the app's setup and taps on android:onClick views. */
public final class RuleScreensSupport {

    private RuleScreensSupport() {
    }

    /** The installed app with its runtime permissions granted. */
    public static Application installedApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.SEND_SMS,
                android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_CONTACTS);
        return app;
    }

    /** Taps the view whose layout declares android:onClick="method". */
    public static void tap(Activity activity, String method) {
        View v = findByOnClick(activity.getWindow().getDecorView(), method);
        if (v == null) {
            throw new AssertionError("no view with android:onClick=" + method);
        }
        v.performClick();
    }

    private static View findByOnClick(View v, String method) {
        View.OnClickListener l = shadowOf(v).getOnClickListener();
        if (l != null) {
            try {
                Field f = l.getClass().getDeclaredField("mMethodName");
                f.setAccessible(true);
                if (method.equals(f.get(l))) {
                    return v;
                }
            } catch (ReflectiveOperationException ignore) {
                // a listener set in code
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByOnClick(g.getChildAt(i), method);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
