package com.garmin.health.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which of a unit's files a USB sync downloads: those in one folder of the unit.
 */
public class DownloadFileDefinition implements Parcelable {
    private final String directory;

    public DownloadFileDefinition(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(directory); }

    public static final Creator<DownloadFileDefinition> CREATOR = new Creator<DownloadFileDefinition>() {
        @Override public DownloadFileDefinition createFromParcel(Parcel in) { return new DownloadFileDefinition(in.readString()); }

        @Override public DownloadFileDefinition[] newArray(int size) { return new DownloadFileDefinition[size]; }
    };
}
