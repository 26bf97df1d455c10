package com.garmin.health;

/**
 * Receives each record message (FIT message 20) that a MesgBroadcaster decodes.
 */
public interface FitRecordListener {
    void onMesg(FitMessage record);
}
