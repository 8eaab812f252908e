package com.syvotec.wozhuan3.ui.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.lanrensms.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SMS list's selection mode: the toolbar icon shows a check box per row, "select all" ticks
 * every row and a second tap clears them.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsListScreenTest {

    private static void inboxRow(String from, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", from);
        v.put("body", body);
        v.put("date", date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    private static void assertRows(ListView list, int visibility, boolean checked) {
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.cbSMSListItem);
            assertEquals(visibility, box.getVisibility());
            assertEquals(checked, box.isChecked());
        }
    }

    @Test
    public void theMenuIconStartsSelectionAndSelectAllTicksThenClearsEveryRow() {
        Robolectric.setupContentProvider(standin.PhoneProvider.class, "sms;call_log");
        long now = System.currentTimeMillis();
        inboxRow("10086", "first", now - 60000);
        inboxRow("10010", "second", now - 1000);
        SMSListActivity a = Robolectric.buildActivity(SMSListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.lvMessages);
        View topButtons = a.findViewById(R.id.llSMSListTopButtons);
        assertEquals(View.GONE, topButtons.getVisibility());
        assertRows(list, View.GONE, false);

        Toolbar toolbar = a.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        assertEquals(View.VISIBLE, topButtons.getVisibility());
        assertRows(list, View.VISIBLE, false);

        View selectAll = ((ViewGroup) ((ViewGroup) topButtons).getChildAt(0)).getChildAt(0);
        selectAll.performClick();
        assertRows(list, View.VISIBLE, true);
        selectAll.performClick();
        assertRows(list, View.VISIBLE, false);
    }
}
