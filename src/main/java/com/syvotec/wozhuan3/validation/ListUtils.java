package com.syvotec.wozhuan3.validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    /**
     * A new modifiable list of the items; empty for null.
     */
    public static List<String> toList(String[] items) {
        List<String> list = new ArrayList<String>();
        if (items != null) {
            Collections.addAll(list, items);
        }
        return list;
    }
}
