/*
 * Short constants for configuration states with values 1, 2, 4 and 8. A static name table, filled
 * once, converts between these values and their names.
 */
package com.garmin.health;

import java.util.HashMap;
import java.util.Map;

public class ConfigState {
    public static final short NONE = (short) 1;
    public static final short INITIAL = (short) 2;
    public static final short CONFIG = (short) 4;
    public static final short REQUIRED = (short) 8;
    public static final short DEFAULT_VALUE = Constants.INVALID_SHORT;
    private static final Map<Short, String> namesByValue = new HashMap<>();

    static {
        namesByValue.put(NONE, "NONE");
        namesByValue.put(INITIAL, "INITIAL");
        namesByValue.put(CONFIG, "CONFIG");
        namesByValue.put(REQUIRED, "REQUIRED");
    }

    public static String nameOf(Short value) {
        if (namesByValue.containsKey(value))
            return namesByValue.get(value);

        // Unknown values, and null, map to an empty string.
        return "";
    }

    public static Short fromName(String name) {
        for (Map.Entry<Short, String> item : namesByValue.entrySet()) {
            if (item.getValue().equals(name))
                return item.getKey();
        }

        // A name not in the table, including null, returns DEFAULT_VALUE. The match is exact and
        // case-sensitive.
        return DEFAULT_VALUE;
    }
}
