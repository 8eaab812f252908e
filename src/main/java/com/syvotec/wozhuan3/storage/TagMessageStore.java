package com.syvotec.wozhuan3.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvotec.wozhuan3.domain.TagedMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Messages kept under tags: the SettingsStore map "tag_and_message_map" holds, per tag name, the
 * JSON list of its TagedMessages.
 */
public class TagMessageStore {
    static final String TAG_MESSAGE_MAP = "tag_and_message_map";
    private static final Type LIST_TYPE = new TypeToken<ArrayList<TagedMessage>>() {
    }.getType();

    private static TagMessageStore instance;
    private final Gson gson = new Gson();
    private Context context;

    private TagMessageStore() {
    }

    public static synchronized TagMessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new TagMessageStore();
        }
        if (context != null) {
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    /**
     * Removes, under every tag, the messages whose sender address equals the given text; a message
     * whose id equals it is removed too (the SMS list passes a message id here). Returns how many
     * were removed.
     */
    public synchronized int deleteTaggedMessages(String address) {
        if (address == null || context == null) {
            return 0;
        }
        SettingsStore store = SettingsStore.getInstance(context);
        int removed = 0;
        Map<String, String> tagMap = store.getMap(context, TAG_MESSAGE_MAP);
        for (Map.Entry<String, String> entry : tagMap.entrySet()) {
            List<TagedMessage> messages;
            try {
                messages = gson.fromJson(entry.getValue(), LIST_TYPE);
            } catch (Exception e) {
                continue;
            }
            if (messages == null) {
                continue;
            }
            int before = messages.size();
            for (Iterator<TagedMessage> it = messages.iterator(); it.hasNext(); ) {
                TagedMessage m = it.next();
                if (m != null && (address.equals(m.getFromAddress()) || address.equals(m.getMessageId()))) {
                    it.remove();
                }
            }
            if (messages.size() != before) {
                removed += before - messages.size();
                store.putMapValue(context, TAG_MESSAGE_MAP, entry.getKey(), gson.toJson(messages, LIST_TYPE));
            }
        }
        return removed;
    }
}
