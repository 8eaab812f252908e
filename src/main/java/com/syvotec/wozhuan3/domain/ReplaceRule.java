package com.syvotec.wozhuan3.domain;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A static replacement of a rule: every occurrence of from in the forwarded text becomes to.
 */
public class ReplaceRule {
    private String from;
    private String to;

    public ReplaceRule() {
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    private static final Type listType = new TypeToken<ArrayList<ReplaceRule>>() {
    }.getType();

    /**
     * "from→to" for each rule of a JSON list, joined by commas.
     */
    public static String toDesc(Context context, String json) {
        if (json == null || json.trim().length() == 0) {
            return "";
        }
        try {
            List<ReplaceRule> rules;
            String t = json.trim();
            if (t.startsWith("{")) {
                rules = new ArrayList<>();
                rules.add(new Gson().fromJson(t, ReplaceRule.class));
            } else {
                rules = new Gson().fromJson(t, listType);
            }
            StringBuilder sb = new StringBuilder();
            if (rules != null) {
                for (ReplaceRule r : rules) {
                    if (r == null) {
                        continue;
                    }
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(r.getFrom()).append("\u2192").append(r.getTo() == null ? "" : r.getTo());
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
        if (!(o instanceof ReplaceRule)) return false;
        ReplaceRule other = (ReplaceRule) o;
        return same(from, other.from) && same(to, other.to);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (from + "|" + to).hashCode();
    }

    @Override
    public String toString() {
        return "ReplaceRule{" +
                "from='" + from + '\'' +
                ", to='" + to + '\'' +
                '}';
    }
}
