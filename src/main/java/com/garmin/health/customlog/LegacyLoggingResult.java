package com.garmin.health.customlog;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.health.database.dtos.ActigraphyDto;
import com.garmin.health.database.dtos.EnhancedBBIDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged data of a device, as a sync or a query over a time range gives it: its actigraphy
 * rows and its enhanced BBI rows. It crosses processes as a parcel.
 */
public class LegacyLoggingResult implements Parcelable {
    private List<ActigraphyDto> actigraphyList = new ArrayList<>();
    private List<EnhancedBBIDto> enhancedBBIList = new ArrayList<>();

    public LegacyLoggingResult() {
    }

    protected LegacyLoggingResult(Parcel in) {
        actigraphyList = in.createTypedArrayList(ActigraphyDto.CREATOR);
        enhancedBBIList = in.createTypedArrayList(EnhancedBBIDto.CREATOR);
    }

    public List<ActigraphyDto> getActigraphyList() {
        return actigraphyList;
    }

    public void setActigraphyList(List<ActigraphyDto> actigraphyList) {
        this.actigraphyList = actigraphyList;
    }

    public List<EnhancedBBIDto> getEnhancedBBIList() {
        return enhancedBBIList;
    }

    public void setEnhancedBBIList(List<EnhancedBBIDto> enhancedBBIList) {
        this.enhancedBBIList = enhancedBBIList;
    }

    /**
     * @return true when any kind holds a row
     */
    public boolean hasData() {
        return !actigraphyList.isEmpty() || !enhancedBBIList.isEmpty();
    }

    /**
     * @return the bytes the result takes in a parcel
     */
    public int estimateSize() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            return parcel.dataSize();
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(actigraphyList);
        dest.writeTypedList(enhancedBBIList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LegacyLoggingResult> CREATOR = new Creator<LegacyLoggingResult>() {
        @Override
        public LegacyLoggingResult createFromParcel(Parcel in) {
            return new LegacyLoggingResult(in);
        }

        @Override
        public LegacyLoggingResult[] newArray(int size) {
            return new LegacyLoggingResult[size];
        }
    };
}
