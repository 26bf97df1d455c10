/*
 * Single-method callback that receives UpdateEvent notifications.
 */
package com.garmin.health;

public interface UpdateListener {
    void onUpdate(UpdateEvent event);
}
