package com.garmin.health.usb;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.HashMap;

/**
 * The USB units a delegate knows of: by unit id, their USB id and whether they are connected.
 */
public class ConnectionStateMap implements Parcelable {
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

    @Override public int describeContents() { return 0; }

    /**
     * Each unit as its id, USB id and connected flag.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(states.size());
        for (Long id : states.keySet()) {
            dest.writeLong(id);
            dest.writeInt(states.get(id).first);
            dest.writeInt(states.get(id).second ? 1 : 0);
        }
    }

    public static final Creator<ConnectionStateMap> CREATOR = new Creator<ConnectionStateMap>() {
        @Override public ConnectionStateMap createFromParcel(Parcel in) {
            HashMap<Long, Pair<Integer, Boolean>> states = new HashMap<>();
            for (int i = in.readInt(); i > 0; i--) states.put(in.readLong(), new Pair<>(in.readInt(), in.readInt() != 0));
            return new ConnectionStateMap(states);
        }

        @Override public ConnectionStateMap[] newArray(int size) { return new ConnectionStateMap[size]; }
    };
}
