package com.garmin.health.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.health.usb.FileDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The files a USB sync sends to a unit.
 */
public class UploadFileDefinition implements Parcelable {
    private final List<FileDefinition> files;

    public UploadFileDefinition(List<FileDefinition> files) {
        this.files = files;
    }

    public List<FileDefinition> getFiles() {
        return files;
    }

    @Override public int describeContents() { return 0; }

    /**
     * Each file as its name and size.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(files.size());
        for (FileDefinition file : files) {
            dest.writeString(file.getName());
            dest.writeInt(file.getSize());
        }
    }

    public static final Creator<UploadFileDefinition> CREATOR = new Creator<UploadFileDefinition>() {
        @Override public UploadFileDefinition createFromParcel(Parcel in) {
            List<FileDefinition> files = new ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) files.add(new FileDefinition(in.readString(), in.readInt()));
            return new UploadFileDefinition(files);
        }

        @Override public UploadFileDefinition[] newArray(int size) { return new UploadFileDefinition[size]; }
    };
}
