package com.syvotec.wozhuan3.domain;

/**
 * A rule's forward-content settings, stored as JSON in Rule.fwdContentSettingsJson. The rule
 * screen only parses it to check that the JSON is valid.
 */
public class FwdContentSettingsRule {
    public FwdContentSettingsRule() {
    }
}
