package com.garmin.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error that crosses the binder: the throwable itself, and its details as text for callers
 * that only report it.
 */
public class GHException implements Parcelable {
    private final Throwable throwable;
    private final String details;

    public GHException(Throwable throwable) {
        this(throwable, String.valueOf(throwable));
    }

    private GHException(Throwable throwable, String details) {
        this.throwable = throwable;
        this.details = details;
    }

    /**
     * @return the error's class and message
     */
    public String getDetails() {
        return details;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(details);
        dest.writeSerializable(throwable);
    }

    public static final Creator<GHException> CREATOR = new Creator<GHException>() {
        @Override public GHException createFromParcel(Parcel in) {
            String details = in.readString();
            return new GHException((Throwable) in.readSerializable(), details);
        }

        @Override public GHException[] newArray(int size) { return new GHException[size]; }
    };
}
