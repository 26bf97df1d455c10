package com.garmin.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device found by a Bluetooth LE scan.
 */
public class ScannedBleDevice implements ScannedDevice, Parcelable {
    private final String address;
    private final String friendlyName;
    private final int bondState;
    private final boolean inPairMode;
    private final int productNumber;

    public ScannedBleDevice(String address, String friendlyName, int bondState, boolean inPairMode, int productNumber) {
        this.address = address;
        this.friendlyName = friendlyName;
        this.bondState = bondState;
        this.inPairMode = inPairMode;
        this.productNumber = productNumber;
    }

    @Override public String address() { return address; }

    @Override public String friendlyName() { return friendlyName; }

    @Override public int bondState() { return bondState; }

    @Override public boolean isInPairMode() { return inPairMode; }

    /**
     * @return the product number the device advertises
     */
    public int getPairingInfo() { return productNumber; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(friendlyName);
        dest.writeInt(bondState);
        dest.writeInt(inPairMode ? 1 : 0);
        dest.writeInt(productNumber);
    }

    public static final Creator<ScannedBleDevice> CREATOR = new Creator<ScannedBleDevice>() {
        @Override public ScannedBleDevice createFromParcel(Parcel in) {
            return new ScannedBleDevice(in.readString(), in.readString(), in.readInt(), in.readInt() != 0, in.readInt());
        }

        @Override public ScannedBleDevice[] newArray(int size) { return new ScannedBleDevice[size]; }
    };

    @Override
    public String toString() {
        return friendlyName + " (" + address + ")";
    }
}
