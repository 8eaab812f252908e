package com.syvotec.wozhuan3.ui.wx;

import static com.syvotec.wozhuan3.ui.rule.RuleScreensSupport.installedApp;
import static com.syvotec.wozhuan3.ui.rule.RuleScreensSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WxTargetsScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = installedApp();
    }

    private static void add(Activity screen, String number) {
        ((EditText) screen.findViewById(R.id.etInputNewWxNumber)).setText(number);
        screen.findViewById(R.id.btnInsertNewWxNumber).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wxTargetIsSavedListedAgainAndOfferedByThePicker() {
        EditFwdWxTargetsActivity targets = Robolectric.buildActivity(EditFwdWxTargetsActivity.class).setup().get();
        add(targets, "wx_alice");
        targets.findViewById(R.id.tvSaveWxNumbers).performClick();
        assertTrue(targets.isFinishing());
        assertEquals("[\"wx_alice\"]", SettingsStore.getInstance(app).getValue(app, "DB_WX_NUMBERS"));

        EditFwdWxTargetsActivity again = Robolectric.buildActivity(EditFwdWxTargetsActivity.class).setup().get();
        assertEquals(1, ((ListView) again.findViewById(R.id.lvWxNumbers)).getAdapter().getCount());

        ChooseWxNumbersActivity picker = Robolectric.buildActivity(ChooseWxNumbersActivity.class).setup().get();
        tap(picker, "onSaveWxSelections");
        ArrayList<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("selectedWxNumbers");
        assertEquals(1, picked.size());
        assertEquals("wx_alice", picked.get(0));
    }

    @Test
    public void unlicensedAppSavesNoSecondWxTarget() {
        EditFwdWxTargetsActivity targets = Robolectric.buildActivity(EditFwdWxTargetsActivity.class).setup().get();
        add(targets, "wx_alice");
        add(targets, "wx_bob");
        targets.findViewById(R.id.tvSaveWxNumbers).performClick();
        assertFalse(targets.isFinishing());
        assertEquals(null, SettingsStore.getInstance(app).getValue(app, "DB_WX_NUMBERS"));
    }
}
