package com.syvotec.wozhuan3.ui.rule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrensms.app.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WebServiceStandIn;

/**
 * A net group made on the group screen is added at the service, and the screen lists it with the
 * id the service gave.
 */
@RunWith(RobolectricTestRunner.class)
public class NetGroupServiceTest {

    @Before
    public void setUp() throws Exception {
        WebServiceStandIn.start();
    }

    @After
    public void tearDown() {
        WebServiceStandIn.stop();
    }

    @Test
    public void createdGroupIsAddedAtTheServiceAndListed() throws Exception {
        EditFwdByNetGroupTargetsActivity activity =
                Robolectric.buildActivity(EditFwdByNetGroupTargetsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etInputNewNetGroupName)).setText("family-1");
        activity.findViewById(R.id.btnCreateNewNetGroup).performClick();

        ListView list = (ListView) activity.findViewById(R.id.lvNetNumbers);
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, WebServiceStandIn.arrivals("/ifaceapp/iface/msg/ag").size());
        Map<String, String> groups = WebServiceStandIn.groups();
        assertEquals(1, groups.size());
        assertEquals(1, list.getAdapter().getCount());
        String id = groups.keySet().iterator().next();
        assertEquals("family-1(" + id + ")", list.getAdapter().getItem(0).toString());
    }
}
