package com.garmin.health.customlog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kind of data a device can log for a later download: one of its data sources.
 */
public class LoggingType implements Parcelable {
    private final DataSource dataSource;

    public LoggingType(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dataSource.name());
    }

    public static final Creator CREATOR = new Creator();

    /**
     * Reads logging types from parcels, and gives the data source of each.
     */
    public static final class Creator implements Parcelable.Creator<LoggingType> {
        @Override
        public LoggingType createFromParcel(Parcel source) {
            return new LoggingType(DataSource.valueOf(source.readString()));
        }

        @Override
        public LoggingType[] newArray(int size) {
            return new LoggingType[size];
        }

        public DataSource convertToDataSource(LoggingType loggingType) {
            return loggingType.dataSource;
        }
    }
}
