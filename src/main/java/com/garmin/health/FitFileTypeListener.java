package com.garmin.health;

/**
 * Receives each file-id message (FIT message 0), which tells the file's type that a MesgBroadcaster decodes.
 */
public interface FitFileTypeListener {
    void onMesg(FitMessage fileId);
}
