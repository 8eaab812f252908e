/*
 * Maps a tapped menu title to the rule type it stands for and opens EditRuleActivity with that
 * type in the "ruleType" extra. Titles are compared against localized string resources, so
 * matching follows the current locale. An empty title, or one that matches no entry, opens
 * nothing.
 */
package com.syvotec.wozhuan3.utils;

import android.app.Activity;
import android.content.Intent;

import com.lanrensms.app.R;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.ui.rule.EditRuleActivity;

public final class RuleMenuRouter {

    public static void openRuleEditorForMenu(Activity activity, String title) {
        if (!TextUtils.isNotEmpty(title)) {
            return;
        }
        // Each branch returns right after starting the activity, so a call opens at most one
        // editor.
        if (title.equals(activity.getString(R.string.menu_byaddress))) {
            Intent intent = new Intent(activity, EditRuleActivity.class);
            intent.putExtra("ruleType", ApiUrls.ruleTypeByNumber);
            activity.startActivity(intent);
            return;
        }
        if (title.equals(activity.getString(R.string.menu_bykeyword))) {
            Intent intent = new Intent(activity, EditRuleActivity.class);
            intent.putExtra("ruleType", ApiUrls.ruleTypeByContent);
            activity.startActivity(intent);
            return;
        }
        if (title.equals(activity.getString(R.string.menu_byboth))) {
            Intent intent = new Intent(activity, EditRuleActivity.class);
            intent.putExtra("ruleType", ApiUrls.ruleTypeByNumberAndContent);
            activity.startActivity(intent);
            return;
        }
        if (title.equals(activity.getString(R.string.menu_byany))) {
            Intent intent = new Intent(activity, EditRuleActivity.class);
            // Type 3 is the literal that MessageRuleMatcher treats as matching every message,
            // before its exclusion, contact and SIM filters.
            intent.putExtra("ruleType", 3);
            activity.startActivity(intent);
        }
    }
}
