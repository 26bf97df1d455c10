package com.garmin.health.usb;

import android.util.Pair;

import java.util.HashMap;

/**
 * The USB units a delegate knows of: by unit id, their USB id and whether they are connected.
 */
public class ConnectionStateMap {
    private final HashMap<Long, Pair<Integer, Boolean>> states;

    public ConnectionStateMap(HashMap<Long, Pair<Integer, Boolean>> states) {
        this.states = states;
    }

    public Iterable<Long> getDeviceIds() {
        return states.keySet();
    }

    /**
     * (USB id, connected) of the unit, or null for a unit not in the map.
     */
    public Pair<Integer, Boolean> getConnectionState(Long deviceId) {
        return states.get(deviceId);
    }
}
