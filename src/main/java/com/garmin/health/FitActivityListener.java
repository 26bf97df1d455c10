package com.garmin.health;

/**
 * Receives each activity message (FIT message 34) that a MesgBroadcaster decodes.
 */
public interface FitActivityListener {
    void onMesg(FitMessage activity);
}
