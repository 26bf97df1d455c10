package com.garmin.health.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.protobuf.ByteString;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A ConnectIQ application on a device.
 */
public class ConnectIqItem implements Parcelable {
    private final UUID uuid;
    private final String name;

    public ConnectIqItem(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public String getName() { return name; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid.toString());
        dest.writeString(name);
    }

    public static final Creator<ConnectIqItem> CREATOR = new Creator<ConnectIqItem>() {
        @Override public ConnectIqItem createFromParcel(Parcel in) { return new ConnectIqItem(UUID.fromString(in.readString()), in.readString()); }

        @Override public ConnectIqItem[] newArray(int size) { return new ConnectIqItem[size]; }
    };

    /**
     * @return the UUID's 16 bytes, most significant first
     */
    public ByteString getUuidByteString() {
        return ByteString.copyFrom(ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array());
    }
}
