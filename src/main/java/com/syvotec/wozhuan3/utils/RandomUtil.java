package com.syvotec.wozhuan3.utils;

import java.util.concurrent.ThreadLocalRandom;

public class RandomUtil {

    /**
     * Returns a value from start inclusive to end exclusive. If end is below start, nextInt
     * throws.
     */
    public static int nextRandomInt(int start, int end) {
        if (start == end) return start;
        return start + random().nextInt(end - start);
    }

    private static ThreadLocalRandom random() {
        return ThreadLocalRandom.current();
    }
}
