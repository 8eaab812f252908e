/*
 * Holds the server endpoints, Android content-provider URIs and small integer and tag constants
 * used across the app. Every URL method returns a fixed string except two: wzbotSaveUrl branches
 * on a SmsAppHelper channel check, and groupActionUrl maps a group action to its path suffix.
 * Callers such as StatService append their own path and query to smsWebServiceUrl.
 */
package com.syvotec.wozhuan3;

import android.content.Context;
import android.net.Uri;

import com.syvotec.wozhuan3.common.domain.NetGroupActionType;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

public class ApiUrls {
    private ApiUrls() {}

    public static String wxfwSaveUrl(Context context) {
        return "https://www.sms-service.example/ifaceapp/iface/wxfw/save";
    }

    public static String siteHomeUrl(Context context) {
        String smsWebServiceUrl = "http://www.sms-service.example";
        return smsWebServiceUrl;
    }

    public static String webhookSaveUrl(Context context) {
        return "https://www.sms-service.example/ifaceapp/iface/webhook/save";

    }

    /**
     * Devices for which SmsAppHelper.hasChannelPrefixB is true get a plain-HTTP host on port 8006;
     * all others get the HTTPS endpoint.
     */
    public static String wzbotSaveUrl(Context context) {
        if(SmsAppHelper.hasChannelPrefixB(context)) {
            return "http://www3.sms-service.example:8006/ifaceapp/iface/wzbot/save";
        }

        return "https://www.sms-service.example/ifaceapp/iface/wzbot/save";
    }

    public static String emailSaveUrl(Context context) {
        return "https://www.sms-service.example/ifaceapp/iface/email/save";
    }

    public static String emailVerifyUrl(Context context) {
        return "https://www.sms-service.example/ifaceapp/iface/email/verify";
    }

    public static String netSaveUrl(Context context) {
        return "https://www.sms-service.example/ifaceapp/iface/net/save";
    }

    public static String webSaveUrl(Context context) {
        return "https://www.sms-service.example/ifaceapp/iface/web/save";
    }

    /**
     * This field has no initializer, so it takes Java's default of 0. The three rule types
     * therefore have the values 0, 1 and 2.
     */
    public static int ruleTypeByNumber;
    public static int ruleTypeByContent = 1;
    public static int ruleTypeByNumberAndContent = 2;

    /**
     * StatService extends this base with "/lcInfo?d=..." and "/feedback". It has no trailing
     * slash, so callers add the "/" themselves.
     */
    public static String smsWebServiceUrl(Context context) {
        String smsWebServiceUrl = "https://www.sms-service.example/appweb/SMSWebService/sms";
        return smsWebServiceUrl;
    }

    /**
     * Every action shares the msg base and differs only in the two-letter suffix; for example,
     * Join yields ".../msg/jg". A type with no case falls through to the empty string, so an empty
     * result means no endpoint matched.
     */
    public static String groupActionUrl(NetGroupActionType type) {
        switch (type) {
            case Add:
                return "https://www.sms-service.example/ifaceapp/iface/msg" + "/ag";
            case Del:
                return "https://www.sms-service.example/ifaceapp/iface/msg" + "/dg";
            case Join:
                return "https://www.sms-service.example/ifaceapp/iface/msg" + "/jg";
            case Leave:
                return "https://www.sms-service.example/ifaceapp/iface/msg" + "/lg";
            case Import:
                return "https://www.sms-service.example/ifaceapp/iface/msg" + "/ig";
            default:
                break;
        }
        return "";
    }
    /**
     * These are paired tag strings. The fields are public static but not final, so any code can
     * reassign them at run time.
     */
    public static String NOT_CONTAIN_SOURCE_NUMBER_TAG = "not_contain_source_number";
    public static String CONTAIN_SOURCE_NUMBER_TAG = "contain_source_number";

    public static String NOT_CONTAIN_SOURCE_NAME_TAG = "not_contain_source_name";
    public static String CONTAIN_SOURCE_NAME_TAG = "contain_source_name";

    /**
     * The content-provider URIs for the platform SMS store, conversation threads and the combined
     * MMS/SMS provider are parsed once, when the class loads.
     */
    public static Uri SMS_URI =Uri.parse("content://sms");
    public static Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");

    public static Uri MMS_SMS_URI =Uri.parse("content://mms-sms");
    public static int zeroValue = 0;

    public static int oneValue = 1;
    public static int twoValue = 2;

    public static int oneValueAlt = 1;

}
