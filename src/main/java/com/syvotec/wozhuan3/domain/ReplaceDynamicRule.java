package com.syvotec.wozhuan3.domain;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A dynamic replacement of a rule: fromPattern holds "(dynamic_content)" once, and the text
 * matched there is put into to.
 */
public class ReplaceDynamicRule {
    private String fromPattern;
    private String to;

    public ReplaceDynamicRule() {
    }

    public String getFromPattern() {
        return fromPattern;
    }

    public void setFromPattern(String fromPattern) {
        this.fromPattern = fromPattern;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    private static final Type listType = new TypeToken<ArrayList<ReplaceDynamicRule>>() {
    }.getType();

    public static String toString(Context context, ReplaceDynamicRule rule) {
        if (rule == null) {
            return "";
        }
        return rule.getFromPattern() + "\u2192" + (rule.getTo() == null ? "" : rule.getTo());
    }

    /**
     * Each rule of a JSON list (or a single rule object, as stored before the list form) as
     * "pattern→to", joined by commas.
     */
    public static String toDesc(Context context, String json) {
        if (json == null || json.trim().length() == 0) {
            return "";
        }
        try {
            List<ReplaceDynamicRule> rules;
            String t = json.trim();
            if (t.startsWith("{")) {
                rules = new ArrayList<>();
                rules.add(new Gson().fromJson(t, ReplaceDynamicRule.class));
            } else {
                rules = new Gson().fromJson(t, listType);
            }
            StringBuilder sb = new StringBuilder();
            if (rules != null) {
                for (ReplaceDynamicRule r : rules) {
                    if (r == null) {
                        continue;
                    }
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(toString(context, r));
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return json;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReplaceDynamicRule)) return false;
        ReplaceDynamicRule other = (ReplaceDynamicRule) o;
        return same(fromPattern, other.fromPattern) && same(to, other.to);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (fromPattern + "|" + to).hashCode();
    }

    @Override
    public String toString() {
        return "ReplaceDynamicRule{" +
                "fromPattern='" + fromPattern + '\'' +
                ", to='" + to + '\'' +
                '}';
    }
}
