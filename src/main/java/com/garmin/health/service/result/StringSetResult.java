package com.garmin.health.service.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A set of strings, as it crosses the binder.
 */
public class StringSetResult implements Parcelable {
    private final Set<String> values;

    public StringSetResult(Set<String> values) {
        this.values = values;
    }

    public Set<String> getValues() {
        return values;
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeStringList(new ArrayList<>(values)); }

    public static final Creator<StringSetResult> CREATOR = new Creator<StringSetResult>() {
        @Override public StringSetResult createFromParcel(Parcel in) { return new StringSetResult(new HashSet<>(in.createStringArrayList())); }

        @Override public StringSetResult[] newArray(int size) { return new StringSetResult[size]; }
    };
}
