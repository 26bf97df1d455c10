/*
 * Holds constant manufacturer ids with a two-way lookup between each id and its name, kept in a
 * static map. Ids outside the map, such as 1 to 10, have no name.
 */
package com.garmin.health;

import java.util.HashMap;
import java.util.Map;

public class ManufacturerIds {

    public static final int GARMIN = 0;
    public static final int SKTA = 11;
    public static final int HEALTH_POINTS = 12;
    public static final int FIT_NOW = 13;
    public static final int PLUS_3_NETWORK = 14;
    public static final int TELEFONICA = 15;
    public static final int UNKNOWN = Constants.INVALID_ID;

    private static final Map<Integer, String> NAMES_BY_ID = new HashMap<>();
    static {
        NAMES_BY_ID.put(GARMIN, "GARMIN");
        NAMES_BY_ID.put(SKTA, "SKTA");
        NAMES_BY_ID.put(HEALTH_POINTS, "HEALTH_POINTS");
        NAMES_BY_ID.put(FIT_NOW, "FIT_NOW");
        NAMES_BY_ID.put(PLUS_3_NETWORK, "PLUS_3_NETWORK");
        NAMES_BY_ID.put(TELEFONICA, "TELEFONICA");
    }

    /**
     * An id that is not in the map, or a null id, gives an empty string rather than null.
     */
    static public String nameOf(final Integer id) {
        if (NAMES_BY_ID.containsKey(id)) {
            return NAMES_BY_ID.get(id);
        } else  {
            return "";
        }
    }

    /**
     * Scans the map for an exact, case-sensitive name match, so "garmin" or a null name returns
     * UNKNOWN.
     */
    static public Integer idOf(final String name) {
        for (Map.Entry<Integer, String> entry : NAMES_BY_ID.entrySet()) {
            if (entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return UNKNOWN;
    }
}
