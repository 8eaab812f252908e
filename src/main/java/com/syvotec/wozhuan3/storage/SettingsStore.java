package com.syvotec.wozhuan3.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's one key/value store. Every value is a string kept in SharedPreferences, so it outlives
 * the instance and the process. A map (keys like "..._MAP") is kept as one JSON object of strings
 * under its own name, so removeValue on the map name clears the whole map and getValue on it
 * returns the JSON. Counters are decimal text. Writes are serialised on one lock, because the
 * store is used from worker threads as well as from screens.
 */
public class SettingsStore {
    private static final String PREFS_NAME = "app_settings";
    private static final Object LOCK = new Object();
    private static final Type STRING_MAP_TYPE = new TypeToken<LinkedHashMap<String, String>>() {
    }.getType();

    private static volatile SettingsStore instance;

    private final Gson gson = new Gson();

    private SettingsStore() {
    }

    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SettingsStore();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String getValue(Context context, String key) {
        if (key == null) {
            return null;
        }
        return prefs(context).getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void setValue(Context context, String key, String value) {
        if (key == null) {
            return;
        }
        synchronized (LOCK) {
            SharedPreferences.Editor editor = prefs(context).edit();
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, value);
            }
            editor.apply();
        }
    }

    public void removeValue(Context context, String key) {
        setValue(context, key, null);
    }

    /**
     * Adds delta to the decimal counter under key (absent or unreadable counts as 0) and returns
     * the new count.
     */
    public long increaseValue(Context context, String key, int delta) {
        synchronized (LOCK) {
            long count = parseCount(getValue(context, key)) + delta;
            setValue(context, key, String.valueOf(count));
            return count;
        }
    }

    /**
     * Appends text to the value under key and keeps only its last maxLines lines.
     */
    public void appendValue(Context context, String key, String text, int maxLines) {
        if (text == null) {
            return;
        }
        synchronized (LOCK) {
            String old = getValue(context, key);
            String all = old == null ? text : old + text;
            if (maxLines > 0) {
                int lines = 0;
                int cut = -1;
                for (int i = all.length() - 1; i >= 0; i--) {
                    // a trailing line break does not start a new line
                    if (all.charAt(i) == '\n' && i != all.length() - 1) {
                        lines++;
                        if (lines >= maxLines) {
                            cut = i + 1;
                            break;
                        }
                    }
                }
                if (cut > 0) {
                    all = all.substring(cut);
                }
            }
            setValue(context, key, all);
        }
    }

    /**
     * All entries of the map, in insertion order; empty when the map is absent.
     */
    public Map<String, String> getMap(Context context, String mapName) {
        String json = getValue(context, mapName);
        if (json == null || json.trim().length() == 0) {
            return new LinkedHashMap<String, String>();
        }
        try {
            Map<String, String> map = gson.fromJson(json, STRING_MAP_TYPE);
            return map != null ? map : new LinkedHashMap<String, String>();
        } catch (Exception e) {
            return new LinkedHashMap<String, String>();
        }
    }

    private void saveMap(Context context, String mapName, Map<String, String> map) {
        if (map.isEmpty()) {
            removeValue(context, mapName);
        } else {
            setValue(context, mapName, gson.toJson(map, STRING_MAP_TYPE));
        }
    }

    public String getMapValue(Context context, String mapName, String key) {
        if (key == null) {
            return null;
        }
        return getMap(context, mapName).get(key);
    }

    public void putMapValue(Context context, String mapName, String key, String value) {
        if (mapName == null || key == null) {
            return;
        }
        synchronized (LOCK) {
            Map<String, String> map = getMap(context, mapName);
            if (value == null) {
                map.remove(key);
            } else {
                map.put(key, value);
            }
            saveMap(context, mapName, map);
        }
    }

    public void removeMapValue(Context context, String mapName, String key) {
        putMapValue(context, mapName, key, null);
    }

    /**
     * Adds delta to the decimal counter under key in the map and returns the new count.
     */
    public long addCount(Context context, String mapName, String key, int delta) {
        synchronized (LOCK) {
            long count = parseCount(getMapValue(context, mapName, key)) + delta;
            putMapValue(context, mapName, key, String.valueOf(count));
            return count;
        }
    }

    private static long parseCount(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
