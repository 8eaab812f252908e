/*
 * Converts lists and maps of the app's domain types to and from JSON with one shared Gson
 * instance. Each typed pair uses a static TypeToken field, so Gson builds elements of the declared
 * class instead of generic maps. Most methods pass null through as null. stringListFromJson and
 * stringListToJson add their own rules for empty input, and fromJsonArray takes an array class
 * instead of a token and has no null check.
 */
package com.syvotec.wozhuan3.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrensms.base.domain.TimeRange;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;
import com.syvotec.wozhuan3.common.domain.WebhookTask;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;
import com.syvotec.wozhuan3.domain.EmailTarget;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.MonthFwdRankInfo;
import com.syvotec.wozhuan3.domain.NetGroupNumber;
import com.syvotec.wozhuan3.domain.ReplaceDynamicRule;
import com.syvotec.wozhuan3.domain.ReplaceRule;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.domain.SMSForwardLog;
import com.syvotec.wozhuan3.domain.SendMailRequest;
import com.syvotec.wozhuan3.domain.SendWebRequest;
import com.syvotec.wozhuan3.domain.Tag;
import com.syvotec.wozhuan3.domain.TagedMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 通用JSON工具
 */
public class JsonConverters {

    // 防止实例化
    private JsonConverters() {
    }

    //////////  类型定义（TypeToken）  //////////

    private static final Type smsLogListType = new TypeToken<ArrayList<SMSForwardLog>>() {
    }.getType();

    /**
     * The anonymous TypeToken subclass keeps the generic argument at runtime, so reading a list
     * yields EmailTarget objects. It is built once at class load and reused in both directions.
     */
    private static final Type emailTargetListType = new TypeToken<ArrayList<EmailTarget>>() {
    }.getType();

    private static final Type messageInListType = new TypeToken<ArrayList<MessageIn>>() {
    }.getType();
    private static final Type isListType = new TypeToken<ArrayList<ISMS>>() {
    }.getType();

    private static final Type timeRangeListType = new TypeToken<ArrayList<TimeRange>>() {
    }.getType();

    private static final Type replaceRuleListType = new TypeToken<ArrayList<ReplaceRule>>() {
    }.getType();

    private static final Type replaceDynamicRuleListType = new TypeToken<ArrayList<ReplaceDynamicRule>>() {
    }.getType();

    private static final Type tagedMessageListType = new TypeToken<ArrayList<TagedMessage>>() {
    }.getType();

    private static final Type plainStringListType = new TypeToken<ArrayList<String>>() {
    }.getType();

    private static final Type tagListType = new TypeToken<ArrayList<Tag>>() {
    }.getType();

    private static final Type ruleListType = new TypeToken<ArrayList<Rule>>() {
    }.getType();

    private static final Type stringListMapType = new TypeToken<Map<String, List<String>>>() {
    }.getType();

    private static final Type booleanMapType = new TypeToken<Map<String, Boolean>>() {
    }.getType();

    private static final Type stringMapType = new TypeToken<Map<String, String>>() {
    }.getType();

    /**
     * Shared by every typed method here; fromJsonArray builds its own instance instead.
     */
    private static final Gson gson = new Gson();


    private static SyncHttpClient guard = new SyncHttpClient();
    /**
     * This field and the ones below are not final, but each is assigned only here, at class
     * initialisation.
     */
    private static Type sendMailRequestListType = new TypeToken<ArrayList<SendMailRequest>>() {
    }.getType();

    private static Type sendWebRequestListType = new TypeToken<ArrayList<SendWebRequest>>() {
    }.getType();

    private static Type sendWxRequestListType = new TypeToken<ArrayList<SendWxRequest>>() {
    }.getType();

    private static Type wzBotTasksListType = new TypeToken<ArrayList<WzBotTasks>>() {
    }.getType();

    private static Type webhookTaskListType = new TypeToken<ArrayList<WebhookTask>>() {
    }.getType();

    private static Type stringListType = new TypeToken<ArrayList<String>>() {
    }.getType();

    private static Type monthFwdRankInfoListType = new TypeToken<ArrayList<MonthFwdRankInfo>>() {
    }.getType();

    private static Type sendNetRequestListType = new TypeToken<ArrayList<SendNetRequest>>() {
    }.getType();

    private static Type netGroupNumberListType = new TypeToken<ArrayList<NetGroupNumber>>() {
    }.getType();


    /**
     * A null list gives null, and an empty list gives "[]".
     */
    public static String sendWebRequestsToJson(List<SendWebRequest> sendWebRequests) {
        if (sendWebRequests == null) {
            return null;
        }
        return gson.toJson(sendWebRequests, sendWebRequestListType);
    }

    /**
     * Null input gives null. Malformed JSON makes Gson throw JsonSyntaxException, which is not
     * caught here.
     */
    public static List<SendWebRequest> sendWebRequestsFromJson(String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, sendWebRequestListType);
    }

    public static String webhookTasksToJson(List<WebhookTask> webhookTasks) {
        if (webhookTasks == null) {
            return null;
        }
        return gson.toJson(webhookTasks, webhookTaskListType);
    }

    public static List<WebhookTask> webhookTasksFromJson(String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, webhookTaskListType);
    }

    public static String sendWxRequestsToJson(List<SendWxRequest> wxRequests) {
        if (wxRequests == null) {
            return null;
        }
        return gson.toJson(wxRequests, sendWxRequestListType);
    }

    public static List<SendWxRequest> sendWxRequestsFromJson(String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, sendWxRequestListType);
    }

    public static String wzBotTasksToJson(List<WzBotTasks> wxRequests) {
        if (wxRequests == null) {
            return null;
        }
        return gson.toJson(wxRequests, wzBotTasksListType);
    }

    public static List<WzBotTasks> wzBotTasksFromJson(String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, wzBotTasksListType);
    }

    /**
     * Pairs with sendMailRequestsFromJson further down; both use sendMailRequestListType.
     */
    public static String sendMailRequestsToJson(List<SendMailRequest> sendMailRequests) {
        if (sendMailRequests == null) {
            return null;
        }
        return gson.toJson(sendMailRequests, sendMailRequestListType);
    }

    /**
     * Reads a JSON array into EmailTarget objects. emailTargetsToJson, just below, writes the same
     * shape.
     */
    public static List<EmailTarget> emailTargetsFromJson(String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, emailTargetListType);
    }

    public static String emailTargetsToJson(List<EmailTarget> emailTargets) {
        if (emailTargets == null) {
            return null;
        }
        return gson.toJson(emailTargets, emailTargetListType);
    }

    public static List<SendMailRequest> sendMailRequestsFromJson(String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, sendMailRequestListType);
    }

    public static String messageInsToJson(List<MessageIn> MessageIns) {
        if (MessageIns == null) {
            return null;
        }
        return gson.toJson(MessageIns, messageInListType);
    }

    public static List<MessageIn> messageInsFromJson(String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, messageInListType);
    }

    public static String sendNetRequestsToJson(List<SendNetRequest> SendNetRequests) {
        if (SendNetRequests == null) {
            return null;
        }
        return gson.toJson(SendNetRequests, sendNetRequestListType);
    }

    public static List<SendNetRequest> sendNetRequestsFromJson(String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, sendNetRequestListType);
    }

    public static String replaceDynamicRulesToJson(List<ReplaceDynamicRule> replaceDynamicRules) {
        if (replaceDynamicRules == null) {
            return null;
        }
        return gson.toJson(replaceDynamicRules, replaceDynamicRuleListType);
    }

    public static List<ReplaceDynamicRule> replaceDynamicRulesFromJson(String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, replaceDynamicRuleListType);
    }

    public static String replaceRulesToJson(List<ReplaceRule> replaceRules) {
        if (replaceRules == null) {
            return null;
        }
        return gson.toJson(replaceRules, replaceRuleListType);
    }

    public static List<ReplaceRule> replaceRulesFromJson(String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, replaceRuleListType);
    }

    /**
     * Uses ruleListType for Rule, not the replace-rule token, whatever the parameter name says.
     */
    public static String rulesToJson(List<Rule> replaceRules) {
        if (replaceRules == null) {
            return null;
        }
        return gson.toJson(replaceRules, ruleListType);
    }

    public static List<Rule> rulesFromJson(String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, ruleListType);
    }

    /**
     * T is erased, so this token holds an unresolved type variable and Gson writes each element by
     * its runtime class. There is no matching reader, because the element class cannot be
     * recovered from T.
     */
    public static <T> String toJson(List<T> items) {
        if (items == null) {
            return null;
        }
        Type type = new TypeToken<ArrayList<T>>() {
        }.getType();
        return gson.toJson(items, type);
    }

    /**
     * The array class carries the element type past erasure. The json must be non-null and
     * non-empty, because Gson returns null for empty input and Arrays.asList then throws
     * NullPointerException. The result is a fixed-size list backed by the array, so add and remove
     * throw UnsupportedOperationException.
     */
    public static final <T> List<T> fromJsonArray(Class<T[]> clazz, String json) {
        T[] arr = new Gson().fromJson(json, clazz);
        return Arrays.asList(arr);
    }

    /**
     * JSON -> Map<String,Boolean>
     */
    public static Map<String, Boolean> booleanMapFromJson(String json) {
        if (json == null) {
            return null;
        }
        // Null passes through as null; otherwise the token fixes the key type to String and the
        // value type to Boolean.
        return gson.fromJson(json, booleanMapType);
    }

    /**
     * Map<String,Boolean> -> JSON
     */
    public static String booleanMapToJson(Map<String, Boolean> map) {
        if (map == null) {
            return null;
        }
        return gson.toJson(map, booleanMapType);
    }

    /////////////////////////////////////////////////////////////
    // 1) List<String>  <-> JSON
    /////////////////////////////////////////////////////////////

    /**
     * 将JSON字符串转成 List<String>，解析失败时返回空列表
     */
    public static List<String> stringListFromJson(String json) {
        // Null still returns null instead of an empty list, so callers must handle both outcomes.
        // Only malformed JSON yields the empty list.
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, stringListType);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * 将 List<String> 转成JSON字符串，空列表返回 null
     */
    public static String stringListToJson(List<String> list) {
        // Null and empty both give null, so an empty list does not survive a round trip:
        // stringListFromJson then receives null and returns null, not an empty list.
        if (list == null || list.size() == 0) {
            return null;
        }
        return gson.toJson(list, stringListType);
    }

    /////////////////////////////////////////////////////////////
    // 2) Map<String, String>  <-> JSON
    /////////////////////////////////////////////////////////////

    /**
     * 将JSON字符串转成 Map<String, String>
     */
    public static Map<String, String> stringMapFromJson(String json) {
        if (json == null) {
            return null;
        }
        // Null passes through. Unlike stringListFromJson, a malformed string is not caught here.
        return gson.fromJson(json, stringMapType);
    }

    public static String stringMapToJson(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        return gson.toJson(map, stringMapType);
    }

    public static Map<String, List<String>> stringListMapFromJson(String json) {
        if (json == null) {
            return null;
        }
        // Each value becomes a list of strings. For example, {"a":["x","y"]} gives key a mapped to
        // a two-element list.
        return gson.fromJson(json, stringListMapType);
    }

    public static String stringListMapToJson(Map<String, List<String>> map) {
        if (map == null) {
            return null;
        }
        return gson.toJson(map, stringListMapType);
    }

    public static String timeRangesToJson(List<TimeRange> timeRanges) {
        if (timeRanges == null) {
            return null;
        }
        // TimeRange comes from the base library's domain package; null in gives null out.
        return gson.toJson(timeRanges, timeRangeListType);
    }

    public static List<TimeRange> timeRangesFromJson(String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, timeRangeListType);
    }

}
