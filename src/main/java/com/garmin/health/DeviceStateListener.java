package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.health.bluetooth.FailureCode;

/**
 * A client's listener for device connections.
 */
public interface DeviceStateListener extends IInterface {
    long getIdentifier() throws RemoteException;

    void onDeviceConnected(IDevice device) throws RemoteException;

    void onDeviceConnectionFailed(IDevice device, FailureCode failureCode) throws RemoteException;

    void onDeviceDisconnected(IDevice device) throws RemoteException;

    /**
     * The receiving side: a subclass implements the calls, which arrive through onTransact.
     */
    abstract class DeviceStateListenerStub extends Binder implements DeviceStateListener {
        static final String DESCRIPTOR = "com.garmin.health.DeviceStateListener";

        public DeviceStateListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the object itself for a binder of this process, else a proxy that sends each call
         */
        public static DeviceStateListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof DeviceStateListener ? (DeviceStateListener) local : new Proxy(binder);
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 3) {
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
                    onDeviceConnected(IDevice.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    onDeviceConnectionFailed(IDevice.Stub.asInterface(data.readStrongBinder()), BinderCall.readTyped(data, FailureCode.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    onDeviceDisconnected(IDevice.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements DeviceStateListener {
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

            @Override public void onDeviceConnected(IDevice device) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 1, data -> { data.writeStrongBinder(device == null ? null : device.asBinder()); }, null);
            }

            @Override public void onDeviceConnectionFailed(IDevice device, FailureCode failureCode) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 2, data -> { data.writeStrongBinder(device == null ? null : device.asBinder()); BinderCall.writeTyped(data, failureCode); }, null);
            }

            @Override public void onDeviceDisconnected(IDevice device) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 3, data -> { data.writeStrongBinder(device == null ? null : device.asBinder()); }, null);
            }
        }
    }
}
