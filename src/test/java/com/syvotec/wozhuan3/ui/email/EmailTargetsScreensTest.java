package com.syvotec.wozhuan3.ui.email;

import static com.syvotec.wozhuan3.ui.rule.RuleScreensSupport.installedApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.storage.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebServiceStandIn;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EmailTargetsScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = installedApp();
    }

    /**
     * ButterKnife's debouncing click listener re-enables taps through a static handler made on the
     * first test's main looper; under Robolectric each test has a new looper, so it is re-enabled here.
     */
    private static void tap(View v) {
        try {
            Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void add(Activity screen, String address) {
        ((EditText) screen.findViewById(R.id.etInputNewEmailaddressList)).setText(address);
        tap(screen.findViewById(R.id.btnInsertNewEmailaddressList));
    }

    @Test
    public void emailTargetIsSavedAndListedAgain() {
        EditFwdEmailTargetsActivity targets = Robolectric.buildActivity(EditFwdEmailTargetsActivity.class).setup().get();
        add(targets, "not-an-address");
        add(targets, "alice@example.com");
        ListView list = targets.findViewById(R.id.lvEmailAddressList);
        assertEquals(1, list.getAdapter().getCount());
        tap(targets.findViewById(R.id.tvSaveEmailaddressLists));
        assertTrue(targets.isFinishing());
        assertTrue(SettingsStore.getInstance(app).getValue(app, "DB_EMAIL_TARGETS").contains("alice@example.com"));

        EditFwdEmailTargetsActivity again = Robolectric.buildActivity(EditFwdEmailTargetsActivity.class).setup().get();
        ListView shown = again.findViewById(R.id.lvEmailAddressList);
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals("alice@example.com", ((TextView) shown.getAdapter().getView(0, null, shown)
                .findViewById(R.id.tvEmailAddress)).getText().toString());
    }

    @Test
    public void unlicensedAppSavesNoSecondEmailTarget() {
        EditFwdEmailTargetsActivity targets = Robolectric.buildActivity(EditFwdEmailTargetsActivity.class).setup().get();
        add(targets, "alice@example.com");
        add(targets, "bob@example.com");
        tap(targets.findViewById(R.id.tvSaveEmailaddressLists));
        assertFalse(targets.isFinishing());
        assertNull(SettingsStore.getInstance(app).getValue(app, "DB_EMAIL_TARGETS"));
    }

    @Test
    public void verifyingATargetThroughTheServiceMarksItVerified() throws Exception {
        WebServiceStandIn.start();
        try {
            EditFwdEmailTargetsActivity targets = Robolectric.buildActivity(EditFwdEmailTargetsActivity.class).setup().get();
            add(targets, "alice@example.com");
            ListView list = targets.findViewById(R.id.lvEmailAddressList);
            list.getAdapter().getView(0, null, list).findViewById(R.id.btnVerifyEmailAddress).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            long until = System.currentTimeMillis() + 10000;
            String status = "";
            while (!status.equals(app.getString(R.string.email_verified)) && System.currentTimeMillis() < until) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                status = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvEmailStatus)).getText().toString();
            }
            assertEquals(app.getString(R.string.email_verified), status);
            assertEquals(1, WebServiceStandIn.arrivals("/email/verify").size());
        } finally {
            WebServiceStandIn.stop();
        }
    }
}
