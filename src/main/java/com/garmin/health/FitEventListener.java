package com.garmin.health;

/**
 * Receives each event message (FIT message 21) that a MesgBroadcaster decodes.
 */
public interface FitEventListener {
    void onMesg(FitMessage event);
}
