package com.garmin.health.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file on a USB unit: the id the session gives it, its length and its name.
 */
public class UsbFileInfo implements Parcelable {
    private final int fileId;
    private final int length;
    private final String description;

    public UsbFileInfo(int fileId, int length, String description) {
        this.fileId = fileId;
        this.length = length;
        this.description = description;
    }

    public int getFileId() {
        return fileId;
    }

    public int getLength() {
        return length;
    }

    public String getDescription() {
        return description;
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fileId);
        dest.writeInt(length);
        dest.writeString(description);
    }

    public static final Creator<UsbFileInfo> CREATOR = new Creator<UsbFileInfo>() {
        @Override public UsbFileInfo createFromParcel(Parcel in) { return new UsbFileInfo(in.readInt(), in.readInt(), in.readString()); }

        @Override public UsbFileInfo[] newArray(int size) { return new UsbFileInfo[size]; }
    };
}
