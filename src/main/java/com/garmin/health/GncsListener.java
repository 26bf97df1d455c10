/*
 * Callbacks through which a GncsDevice reports being connected, being disconnected and starting to
 * bond.
 */
package com.garmin.health;

import com.garmin.android.gncs.GncsDevice;

public interface GncsListener {

    void onConnected(final GncsDevice device);

    void onDisconnected(final GncsDevice device);

    void onBondingStarted(final GncsDevice device);
}
