package com.garmin.health;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Device models the SDK knows by name. UNKNOWN stands for any other model.
 */
public enum DeviceModel implements Parcelable {
    UNKNOWN,
    VIVOACTIVE_3,
    VIVOACTIVE_3_MUSIC,
    VIVOACTIVE_4,
    VIVOACTIVE_4_LEGACY,
    VIVOACTIVE_4S,
    VENU,
    VENU_SQ,
    VENU_2,
    VENU_2S,
    VIVOSMART_3,
    VIVOSMART_4,
    VIVOSPORT,
    VIVOMOVE_HR,
    FENIX_5,
    FENIX_5S,
    FENIX_5X,
    FENIX_5_PLUS,
    FENIX_5S_PLUS,
    FENIX_5X_PLUS,
    TACTIX_CHARLIE,
    FENIX_INSTINCT,
    MARQ_ATHLETE,
    MARQ_CAPTAIN,
    MARQ_EXPEDITION,
    MARQ_DRIVER,
    FORERUNNER_245,
    FORERUNNER_245_MUSIC,
    FORERUNNER_645,
    FORERUNNER_645_MUSIC,
    FORERUNNER_945;

    public static final Set<DeviceModel> VIVOACTIVE_FAMILY = Collections.unmodifiableSet(EnumSet.of(
            VIVOACTIVE_3, VIVOACTIVE_3_MUSIC, VIVOACTIVE_4, VIVOACTIVE_4_LEGACY, VIVOACTIVE_4S));

    /** No model of this family is known by name here. */
    public static final Set<DeviceModel> VIVOFIT_FAMILY = Collections.unmodifiableSet(EnumSet.noneOf(DeviceModel.class));

    public static final Set<DeviceModel> VIVOSMART_FAMILY = Collections.unmodifiableSet(EnumSet.of(
            VIVOSMART_3, VIVOSMART_4));

    /**
     * Crosses the binder by name.
     */
    public static final Creator<DeviceModel> CREATOR = new Creator<DeviceModel>() {
        @Override public DeviceModel createFromParcel(Parcel in) { return valueOf(in.readString()); }

        @Override public DeviceModel[] newArray(int size) { return new DeviceModel[size]; }
    };

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(name()); }
}
