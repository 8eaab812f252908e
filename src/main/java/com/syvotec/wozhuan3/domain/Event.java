package com.syvotec.wozhuan3.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A pending event kept in the to-do list (TODO_EVENTS) as a JSON list. Events with the same name
 * and content are the same event.
 */
public class Event {
    private String name;
    private String content;
    private long time;

    public Event() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    private static final Gson gson = new Gson();
    private static final Type eventListType = new TypeToken<ArrayList<Event>>() {
    }.getType();

    public Event(String name, String content) {
        this.name = name;
        this.content = content;
        this.time = System.currentTimeMillis();
    }

    /**
     * Null for blank text.
     */
    public static List<Event> toList(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        return gson.fromJson(json, eventListType);
    }

    public static String toEventListString(List<Event> events) {
        return gson.toJson(events, eventListType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Event)) return false;
        Event other = (Event) o;
        return same(name, other.name) && same(content, other.content);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (name + "|" + content).hashCode();
    }

    @Override
    public String toString() {
        return "Event{" +
                "name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", time=" + time +
                '}';
    }
}
