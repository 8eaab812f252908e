/*
 * Maps menu item ids to the fragment shown for each tab, and keeps a lazily built table from tab
 * position to menu item id.
 */
package com.syvotec.wozhuan3.ui.main;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseFragment;
import com.syvotec.wozhuan3.ui.main.forwarder.ForwarderFragment;
import com.syvotec.wozhuan3.ui.main.logs.SMSInFragment;
import com.syvotec.wozhuan3.ui.main.vip.VipFragment;
import com.syvotec.wozhuan3.utm.ui.SMSConversationFragment;

import java.util.HashMap;
import java.util.Map;

public class MainFragmentFactory {

    /**
     * Static, so every factory instance shares the one map built by the first getMenuIds call.
     */
    private static Map<Integer, Integer> menuIds;

    /**
     * Each call builds a new fragment; action_item1 and any id not listed here both yield an
     * SMSInFragment.
     */
    public BaseFragment createFragment(int itemId) {
        if (itemId == R.id.action_item1) {
            return SMSInFragment.newInstance();
        } else if (itemId == R.id.action_item2) {
            return ForwarderFragment.newInstance();
        } else if (itemId == R.id.action_item3) {
            return new SMSConversationFragment();
        } else if (itemId == R.id.action_item4) {
            return VipFragment.newInstance();
        }
        return SMSInFragment.newInstance();
    }

    public Map<Integer, Integer> getMenuIds() {
        if (menuIds == null) {
            menuIds = new HashMap<>();
            menuIds.put(1, R.id.action_item1);
            menuIds.put(2, R.id.action_item2);
            // Position 3 maps to action_item4, so action_item3 has no position in this table.
            menuIds.put(3, R.id.action_item4);
        }
        return menuIds;
    }
}
