package com.garmin.device.realtime.listeners;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeResult;
import com.garmin.health.BinderCall;

/**
 * A client's real-time listener, which the service hands each update of the types it was added for.
 */
public interface IRealTimeDataListener extends IInterface {
    long getIdentifier() throws RemoteException;

    void onDataUpdate(String macAddress, RealTimeDataType dataType, RealTimeResult result) throws RemoteException;

    /**
     * The receiving side: a subclass implements the calls, which arrive through onTransact.
     */
    abstract class Stub extends Binder implements IRealTimeDataListener {
        static final String DESCRIPTOR = "com.garmin.device.realtime.listeners.IRealTimeDataListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the object itself for a binder of this process, else a proxy that sends each call
         */
        public static IRealTimeDataListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRealTimeDataListener ? (IRealTimeDataListener) local : new Proxy(binder);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    long result = getIdentifier();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 1: {
                    onDataUpdate(data.readString(), BinderCall.readTyped(data, RealTimeDataType.CREATOR), BinderCall.readTyped(data, RealTimeResult.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRealTimeDataListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override public IBinder asBinder() {
                return remote;
            }

            @Override public long getIdentifier() throws RemoteException {
                Long result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 0, data -> { }, reply -> reply.readLong());
                return result;
            }

            @Override public void onDataUpdate(String macAddress, RealTimeDataType dataType, RealTimeResult result) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 1, data -> { data.writeString(macAddress); BinderCall.writeTyped(data, dataType); BinderCall.writeTyped(data, result); }, null);
            }
        }
    }
}
