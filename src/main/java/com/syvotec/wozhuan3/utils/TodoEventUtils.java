package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.util.Log;

import com.syvotec.wozhuan3.domain.Event;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class TodoEventUtils {


    private static Object lock = new Object();

    public static void clearTodoEvents(Context context) {
    }

    public static void addTodoEvent(Context context, Event event) {
        if (context == null) {
            return;
        }
        try {
            String listAsStr = SettingsStore.getInstance(context).getValue(context, "TODO_EVENTS");
            List<Event> eventList = new ArrayList<>();
            if (listAsStr != null) {
                List<Event> temp = Event.toList(listAsStr);
                if ((temp != null) && (temp.size() > 0)) {
                    eventList.addAll(temp);
                }
            }

            // The duplicate check relies on Event.equals. If an equal event is already stored, the
            // list is rewritten unchanged.
            if (!eventList.contains(event)) {
                eventList.add(event);
            }
            String newEventsAsStr = Event.toEventListString(eventList);
            SettingsStore.getInstance(context).setValue(context, "TODO_EVENTS", newEventsAsStr);
        } catch (Exception e) {
            // Any failure while reading, converting or saving is logged, and the event is not
            // added.
            Log.e("WoZhuan2", "", e);
        }
    }

}
