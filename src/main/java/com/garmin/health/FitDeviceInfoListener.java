package com.garmin.health;

/**
 * Receives each file-id message (FIT message 0), which tells when the file was created that a MesgBroadcaster decodes.
 */
public interface FitDeviceInfoListener {
    void onMesg(ActivityMessage fileId);
}
