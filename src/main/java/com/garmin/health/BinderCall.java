package com.garmin.health;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * One call of a binder interface's proxy: the request written after the interface token, then the
 * reply read after its exception header, which rethrows what the other side threw.
 */
public final class BinderCall {
    public interface Writer {
        void write(Parcel data);
    }

    public interface Reader<T> {
        T read(Parcel reply);
    }

    private BinderCall() {
    }

    /**
     * @param reader null for a call without result
     */
    public static <T> T call(IBinder remote, String descriptor, int code, Writer writer, Reader<T> reader) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            writer.write(data);
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reader == null ? null : reader.read(reply);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Writes a presence int, then the object when there is one.
     */
    public static void writeTyped(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static <T> T readTyped(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }
}
