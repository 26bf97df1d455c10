/*
 * Maps short adjustment codes to label strings and back, using one static map filled at class
 * load.
 */
package com.garmin.health;

import java.util.HashMap;
import java.util.Map;

public class AdjustmentLevel {
    public static final short NONE = 0;
    public static final short HIGHLY_INCREASED = 1;
    public static final short INCREASED = 2;
    public static final short NO_CHANGE_NO_ADJUSTMENTS = 3;
    public static final short NO_CHANGE_BALANCED = 4;
    public static final short DECREASED = 5;
    public static final short INVALID = Constants.INVALID_VALUE;
    private static final Map<Short, String> labels;

    static {
        labels = new HashMap<>();

        labels.put(NONE, "NONE");
        labels.put(HIGHLY_INCREASED, "HIGHLY_INCREASED");
        labels.put(INCREASED, "INCREASED");
        labels.put(NO_CHANGE_NO_ADJUSTMENTS, "NO_CHANGE_NO_ADJUSTMENTS");
        labels.put(NO_CHANGE_BALANCED, "NO_CHANGE_BALANCED");
        labels.put(DECREASED, "DECREASED");
    }

    public static String getLabel(Short code) {
        // Unknown codes and null give an empty string, since a HashMap without a null key reports
        // no such key.
        return labels.containsKey(code) ? labels.get(code) : "";
    }

    /**
     * Scans the map for an equal label; no match, including a null label, gives INVALID.
     */
    public static Short fromLabel(String label) {
        for (Map.Entry<Short, String> entry : labels.entrySet()) {
            if (entry.getValue().equals(label)) {
                return entry.getKey();
            }
        }

        return INVALID;
    }
}
