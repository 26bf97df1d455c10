package com.lorrenia.mema;

import java.util.List;

/**
 * One key and its value. pair() renders it as a member of a JavaScript object literal, e.g.
 * lat: 42.1 or src: "gps"; a list value becomes a nested object of its own pairs.
 */
final class Pair {
    String key;
    Object val;

    Pair(String key, Object val) {
        this.key = key;
        this.val = val;
    }

    String pair() {
        String v;
        if (val instanceof List)        v = Str.brace(Str.join((List<?>) val, ","));
        else if (val instanceof String) v = Str.qut((String) val);
        else                            v = String.valueOf(val);
        return key + ": " + v;
    }
}
