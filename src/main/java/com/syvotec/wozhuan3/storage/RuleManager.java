/*
 * Persists lists of Rule objects as JSON strings in SettingsStore, one list per settings key, with
 * "user.rules" holding the user's rules. loadRules parses the list and sorts it. saveRules removes
 * duplicates, writes the JSON, then refreshes the SMS listen mode and sends the RULES_CHANGED
 * broadcast. Lookups and edits reload the list from storage each time instead of caching it, and
 * edits write the whole list back. upgradeDynamicReplaceRules rewrites stored rules in place and
 * then sets its settings flag to "false".
 */
package com.syvotec.wozhuan3.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.validation.ListUtils;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.utils.BroadcastSender;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RuleManager {
    /**
     * The TypeToken captures ArrayList<Rule> so Gson can rebuild the generic list from JSON.
     */
    public final static Type ruleListType = new TypeToken<ArrayList<Rule>>() {
    }.getType();
    private final static Gson gson = new Gson();
    /**
     * Reassigned on each load or save to the SettingsStore for the current Context.
     */
    private static SettingsStore settings = null;

    /**
     * Duplicates are detected through Rule.equals via contains. Returns false for a null rule or
     * one already present; otherwise returns the result of saveRules.
     */
    public static boolean addRule(Context pContext, Rule rule, String key) {
        if (rule == null) {
            return false;
        }
        boolean result = false;
        List<Rule> rules = loadRules(pContext, key);
        if (rules == null) {
            rules = new ArrayList<Rule>();
        }

        // 加入规则，防止重复。
        if (!rules.contains(rule)) {
            rules.add(rule);
            result = saveRules(pContext, rules, key);
        }
        return result;
    }

    /**
     * 统计用户规则的数量
     */
    public static int countUserRules(Context pContext) {
        List<Rule> rules = getUserRules(pContext);
        return (rules == null) ? 0 : rules.size();
    }

    /**
     * Returns the first rule, in sorted order, whose MD5 equals md5. Returns null when nothing
     * matches or nothing is stored.
     */
    public static Rule findRuleByMd5(Context pContext, String md5, String key) {
        List<Rule> rules = loadRules(pContext, key);
        if (rules != null && rules.size() > 0) {
            for (Rule r : rules) {
                if (r.getRuleMD5().equals(md5)) {
                    return r;
                }
            }
        }
        return null;
    }

    public static List<Rule> getUserRules(Context pContext) {
        return loadRules(pContext, "user.rules");
    }

    /**
     * 从设置存储恢复规则数据
     */
    public static List<Rule> loadRules(Context pContext, String key) {
        settings = SettingsStore.getInstance(pContext);
        String r = settings.getValue(pContext, key);
        List<Rule> result;
        // An absent or blank value yields null, not an empty list.
        if (r != null && r.trim().length() > 0) {
            result = gson.fromJson(r, ruleListType);
        } else {
            result = null;
        }

        if (result != null && result.size() > 0) {
            try {
                // Orders enabled rules first, then by update time newest first, then by create
                // time newest first. For example, enabled o1 against disabled o2 gives 0 - 1 = -1,
                // so o1 sorts ahead.
                Collections.sort(result, new Comparator<Rule>() {
                    @Override
                    public int compare(Rule o1, Rule o2) {
                        int enable1 = o1.isEnable() == true ? 1 : 0;
                        int enable2 = o2.isEnable() == true ? 1 : 0;

                        // 按“生效”倒排
                        if (enable1 != enable2) {
                            return enable2 - enable1;
                        }

                        // 按“Update Time”排序
                        if (o1.getUpdateTime() != o2.getUpdateTime()) {
                            return Long.compare(o2.getUpdateTime(), o1.getUpdateTime());
                        }

                        // 按“Create Time”排序
                        return Long.compare(o2.getCreateTime(), o1.getCreateTime());
                    }
                });

            } catch (Exception e) {

            }
        }

        return result;
    }

    public static Rule findRuleByRecipient(Context pContext, String to) {
        List<Rule> userRules = getUserRules(pContext);
        if (userRules == null || userRules.size() == 0) {
            return null;
        }

        // 返回第一个 to 规则相同的。
        for (Rule r : userRules) {
            // Only rules of type 3 with a non-empty recipient field take part.
            if (TextUtils.isEmpty(r.getTo()) || r.getType() != 3) {
                continue;
            }

            // 单个接收人
            if (r.getTo().indexOf(" ") == -1) {
                if (r.getTo().equals(to) == true) {
                    return r;
                }
            } else { // 多个接收人
                // Recipients are separated by single spaces. For "A B", a lookup of "B" matches
                // the second entry.
                String[] toArray = r.getTo().split(" ");
                for (String t : toArray) {
                    if (t.equals(to)) {
                        return r;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Keeps the first occurrence of each equal rule and preserves order. Null or empty input is
     * returned as given.
     */
    private static List<Rule> removeDuplicates(List<Rule> rules) {
        if (rules == null || rules.size() == 0) {
            return rules;
        }

        List<Rule> newRules = new ArrayList<>();
        for (Rule rule : rules) {
            if (newRules.contains(rule) == false) {
                newRules.add(rule);
            }
        }

        return newRules;
    }

    /**
     * 保存用户规则到设置存储
     */
    public static boolean saveUserRules(Context pContext, List<Rule> userRules) {
        return saveRules(pContext, userRules, "user.rules");
    }

    /**
     * Always returns true. The listen-mode update and the broadcast run even when the list is
     * null.
     */
    public static boolean saveRules(Context pContext, List<Rule> rules, String key) {
        if (rules != null) {
            rules =removeDuplicates(rules);
            settings = SettingsStore.getInstance(pContext);
            String r = gson.toJson(rules, ruleListType);
            if (r != null && r.length() > 0) {
                settings.setValue(pContext, key, r);
            } else {
                settings.setValue(pContext, key, "");
            }
        } else {
            settings.setValue(pContext, key, "");
        }

        SmsAppHelper.updateSmsListenMode(pContext);
        BroadcastSender.sendBroadcast(pContext, "com.syvotec.wozhuan3.RULES_CHANGED");
        return true;
    }

    /**
     * 更新用户自动转发规则
     */
    public static void replaceRule(Context pContext, String md5, Rule newR) {
        // Every rule with the given MD5 is removed before newR is appended, so newR is also added
        // when nothing matched. Nothing happens when no rules are stored. The next load restores
        // the sort order.
        List<Rule> rules = getUserRules(pContext);
        if (rules != null) {
            Iterator<Rule> it = rules.iterator();
            while (it.hasNext()) {
                Rule r = it.next();
                if (r.getRuleMD5().equals(md5)) {
                    it.remove();
                }
            }
            rules.add(newR);
            RuleManager.saveUserRules(pContext, rules);
        }
    }



    public static void upgradeDynamicReplaceRules(Context pContext) {
        try {
            DebugLog.logDebugToFile(pContext, "doing upgradeRulesForDynamicReplace");
            List<Rule> rules = RuleManager.getUserRules(pContext);

            if (ListUtils.isNotEmpty(rules)) {
                String tempMd5;
                for (Rule r : rules) {
                    // Captured before the edit, because replaceRule matches stored rules by this
                    // value.
                    tempMd5 = r.getRuleMD5();
                    boolean changed = false;
                    // Wraps a value that neither starts with "[" nor ends with "]"; for example,
                    // {"a":1} becomes [{"a":1}]. Values with either bracket are left alone.
                    if (StringUtils.isNotBlank(r.getReplaceRuleDynamicJsonString())
                            &&(!r.getReplaceRuleDynamicJsonString().startsWith("["))
                            &&(!r.getReplaceRuleDynamicJsonString().endsWith("]"))) {
                        DebugLog.logDebugToFile(pContext, "upgrade dynamic rule "+r.getReplaceRuleDynamicJsonString());
                        r.setReplaceRuleDynamicJsonString("[" + r.getReplaceRuleDynamicJsonString() + "]");
                        changed = true;
                    }

                    // 如果动态替换规则发生变化，按原来的md5删除旧记录，然后加入新的记录
                    if (changed) {
                        // replaceRule loads and saves its own copy of the list, so the list this
                        // loop iterates over is not modified.
                        RuleManager.replaceRule(pContext, tempMd5, r);
                        DebugLog.logDebugToFile(pContext, "rule " + r.getDescription() + " updated ok.");
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logErrorToFile(pContext, "", e);
        } finally {
            // The flag is set in finally, so it becomes "false" even after an exception.
            SettingsStore.getInstance(pContext).setValue(pContext, "DB_NEED_CHECK_UPGRADE_DYNAMIC_REPLACE_RULES", "false");
        }
    }
}
