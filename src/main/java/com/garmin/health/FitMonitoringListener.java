package com.garmin.health;

/**
 * Receives each monitoring message (FIT message 55) that a MesgBroadcaster decodes.
 */
public interface FitMonitoringListener {
    void onMesg(FitMessage monitoring);
}
