/*
 * Single-method callback that receives a SessionEvent result.
 */
package com.garmin.health;

public interface ResultListener2 {
    void onResult(SessionEvent event);
}
