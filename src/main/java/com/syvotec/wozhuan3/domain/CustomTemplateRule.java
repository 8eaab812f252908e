package com.syvotec.wozhuan3.domain;

import android.content.Context;

import com.google.gson.Gson;

/**
 * A rule's custom SMS template, e.g. "{contactName}: {SMSContent}".
 */
public class CustomTemplateRule {
    private String template;

    public CustomTemplateRule() {
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * The template text of a stored CustomTemplateRule JSON, or the text itself when it is not
     * such JSON.
     */
    public static String toDesc(Context context, String json) {
        if (json == null || json.trim().length() == 0) {
            return "";
        }
        try {
            CustomTemplateRule rule = new Gson().fromJson(json, CustomTemplateRule.class);
            if (rule != null && rule.getTemplate() != null) {
                return rule.getTemplate();
            }
        } catch (Exception e) {
            // not JSON: shown as stored
        }
        return json;
    }

    @Override
    public String toString() {
        return "CustomTemplateRule{" +
                "template='" + template + '\'' +
                '}';
    }
}
