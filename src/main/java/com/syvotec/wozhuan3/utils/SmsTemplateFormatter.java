/*
 * Fills a rule's template from one SMS by plain text replacement, in a fixed order: {SMSContent}
 * with the body, {contactName} with the sender's contact name or the sender address when no name
 * is found, {phoneNumber} with the sender address, and {recvDateTime} with the formatted occur
 * time.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.lanrensms.base.utils.ContactUtils;
import com.syvotec.wozhuan3.domain.CustomTemplateRule;
import com.syvotec.wozhuan3.domain.ISMS;

public final class SmsTemplateFormatter {
    public static String applyTemplate(Context context, ISMS content, CustomTemplateRule rule) {
        String org = content.getBody();
        StringBuffer sb = new StringBuffer(rule.getTemplate());
        // Because the body goes in first, placeholder text inside the body is also replaced by the
        // later steps.
        String msgContent = sb.toString().replace("{SMSContent}", org);

        String tempStr = new String(msgContent);
        if (msgContent.indexOf("{contactName}") != -1) {
            String contactName = ContactUtils.getContactName(context, content.getFromAddress());
            tempStr = msgContent.replace("{contactName}", contactName != null ? contactName : content.getFromAddress());
        }

        msgContent = new String(tempStr);
        if (tempStr.indexOf("{phoneNumber}") != -1) {
            msgContent = tempStr.replace("{phoneNumber}",
                    content.getFromAddress());
        }

        tempStr = new String(msgContent);
        if (msgContent.indexOf("{recvDateTime}") != -1) {
            String recvTime = TimeUtil.formatMillis(content.getOccurTime());
            tempStr = msgContent.replace("{recvDateTime}", recvTime);
        }

        return tempStr;
    }
}
