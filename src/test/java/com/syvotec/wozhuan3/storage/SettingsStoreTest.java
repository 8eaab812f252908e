package com.syvotec.wozhuan3.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static SettingsStore freshInstance(Context ctx) throws Exception {
        Field f = SettingsStore.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return SettingsStore.getInstance(ctx);
    }

    @Test
    public void valuesAndMapsWrittenByOneCallerAreReadByAnotherAndSurviveANewInstance() throws Exception {
        SettingsStore.getInstance(ctx).setValue(ctx, "autoswitch", "true");
        SettingsStore.getInstance(ctx).putMapValue(ctx, "DB_LOCK_SETTINGS_MAP", "passwd", "1234");
        SettingsStore.getInstance(ctx).increaseValue(ctx, "DB_LCINFO_FAILED_COUNT", 1);
        SettingsStore.getInstance(ctx).increaseValue(ctx, "DB_LCINFO_FAILED_COUNT", 2);
        SettingsStore.getInstance(ctx).addCount(ctx, "FWD_STAT_BY_MONTH_MAP", "202401", 1);
        SettingsStore.getInstance(ctx).addCount(ctx, "FWD_STAT_BY_MONTH_MAP", "202401", 1);

        SettingsStore other = freshInstance(ctx);
        assertEquals("true", other.getValue(ctx, "autoswitch"));
        assertEquals("1234", other.getMapValue(ctx, "DB_LOCK_SETTINGS_MAP", "passwd"));
        assertNull(other.getMapValue(ctx, "DB_LOCK_SETTINGS_MAP", "email"));
        assertEquals(3L, Long.parseLong(other.getValue(ctx, "DB_LCINFO_FAILED_COUNT")));
        assertEquals(2, Integer.parseInt(other.getMapValue(ctx, "FWD_STAT_BY_MONTH_MAP", "202401")));
        // a map is one JSON value under its name, as StatService reads BACKUP_DAILY_STATE_MAP
        assertTrue(other.getValue(ctx, "DB_LOCK_SETTINGS_MAP").contains("\"passwd\":\"1234\""));
    }

    @Test
    public void removingAKeyOrAMapEntryOrAWholeMap() {
        SettingsStore store = SettingsStore.getInstance(ctx);
        store.setValue(ctx, "feedback", "hello");
        store.removeValue(ctx, "feedback");
        assertNull(store.getValue(ctx, "feedback"));

        store.putMapValue(ctx, "MSG_PROCESSED_MAP", "k1", "true");
        store.putMapValue(ctx, "MSG_PROCESSED_MAP", "k2", "true");
        store.removeMapValue(ctx, "MSG_PROCESSED_MAP", "k1");
        assertNull(store.getMapValue(ctx, "MSG_PROCESSED_MAP", "k1"));
        assertEquals("true", store.getMapValue(ctx, "MSG_PROCESSED_MAP", "k2"));
        store.removeValue(ctx, "MSG_PROCESSED_MAP");
        assertNull(store.getMapValue(ctx, "MSG_PROCESSED_MAP", "k2"));
    }

    @Test
    public void appendKeepsOnlyTheLastLines() {
        SettingsStore store = SettingsStore.getInstance(ctx);
        for (int i = 0; i < 5; i++) {
            store.appendValue(ctx, "DEBUG_FILE", "line" + i + "\n", 3);
        }
        assertEquals("line2\nline3\nline4\n", store.getValue(ctx, "DEBUG_FILE"));
    }
}
