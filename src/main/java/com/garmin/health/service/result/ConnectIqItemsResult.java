package com.garmin.health.service.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.health.settings.ConnectIqItem;

import java.util.List;

/**
 * The ConnectIQ applications of a device, as they cross the binder.
 */
public class ConnectIqItemsResult implements Parcelable {
    private final List<ConnectIqItem> items;

    public ConnectIqItemsResult(List<ConnectIqItem> items) {
        this.items = items;
    }

    public List<ConnectIqItem> getItems() {
        return items;
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeTypedList(items); }

    public static final Creator<ConnectIqItemsResult> CREATOR = new Creator<ConnectIqItemsResult>() {
        @Override public ConnectIqItemsResult createFromParcel(Parcel in) {
            return new ConnectIqItemsResult(in.createTypedArrayList(ConnectIqItem.CREATOR));
        }

        @Override public ConnectIqItemsResult[] newArray(int size) { return new ConnectIqItemsResult[size]; }
    };
}
