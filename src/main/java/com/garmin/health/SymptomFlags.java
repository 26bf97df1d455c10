/*
 * Defines symptom flags as distinct powers of two and converts between a single flag and its name
 * through one static map built at class load.
 */
package com.garmin.health;

import java.util.HashMap;
import java.util.Map;

public class SymptomFlags {
    public final static long NONE = 0;
    public final static long RAPID_HEARTBEAT = 1;
    public final static long SKIPPED_HEARTBEAT = 2;
    public final static long FATIGUE = 4;
    public final static long SHORTNESS_OF_BREATH = 8;
    public final static long CHEST_TIGHTNESS = 16;
    public final static long FAINTING = 32;
    public final static long DIZZINESS = 64;
    public final static long OTHER = 128;
    public final static long NO_SYMPTOMS = 256;
    /**
     * UNKNOWN takes its value from Constants, is never put into symptomNames, and is the fallback
     * returned by symptomFromName.
     */
    public final static long UNKNOWN = Constants.UNKNOWN_SYMPTOM;

    private static final Map<Long, String> symptomNames;

    static {
         Map<Long, String> mapping = new HashMap<>();
         mapping.put(NONE, "NONE");
         mapping.put(RAPID_HEARTBEAT, "RAPID_HEARTBEAT");
         mapping.put(SKIPPED_HEARTBEAT, "SKIPPED_HEARTBEAT");
         mapping.put(FATIGUE, "FATIGUE");
         mapping.put(SHORTNESS_OF_BREATH, "SHORTNESS_OF_BREATH");
         mapping.put(CHEST_TIGHTNESS, "CHEST_TIGHTNESS");
         mapping.put(FAINTING, "FAINTING");
         mapping.put(DIZZINESS, "DIZZINESS");
         mapping.put(OTHER, "OTHER");
         mapping.put(NO_SYMPTOMS, "NO_SYMPTOMS");

         symptomNames = mapping;
    }

    public static String nameOfSymptom(Long symptom)
    {
        // Only exact single-flag keys match: a combined value such as 3 (RAPID_HEARTBEAT |
        // SKIPPED_HEARTBEAT), or null, returns the empty string.
        if (symptomNames.containsKey(symptom))
            return symptomNames.get(symptom);
        return "";
    }

    public static Long symptomFromName(String symptom)
    {
        // Searches linearly with case-sensitive equals; a name with no match, including null,
        // returns UNKNOWN.
        for (Map.Entry<Long, String> e : symptomNames.entrySet())
        {
            if (e.getValue().equals(symptom))
            {
                return e.getKey();
            }
        }

        return UNKNOWN;
    }
}
