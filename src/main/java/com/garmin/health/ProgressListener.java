/*
 * Single-method callback that receives ProgressEvent notifications.
 */
package com.garmin.health;

public interface ProgressListener {
    void onProgress(ProgressEvent event);
}
