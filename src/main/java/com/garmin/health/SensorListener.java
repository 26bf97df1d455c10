package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client's listener for devices being paired, set up and unpaired.
 */
public interface SensorListener extends IInterface {
    long getIdentifier() throws RemoteException;

    void onDevicePaired(IDevice device) throws RemoteException;

    void onDeviceSetupComplete(IDevice device) throws RemoteException;

    void onDeviceUnpaired(String macAddress) throws RemoteException;

    /**
     * The device shows a passkey, which goes back through the callback.
     * 
     * @return true if the listener takes the request
     */
    boolean onAuthRequested(IDevice device, PasskeyCallbackAidl passkeyCallback) throws RemoteException;

    /**
     * The receiving side: a subclass implements the calls, which arrive through onTransact.
     */
    abstract class SensorListenerStub extends Binder implements SensorListener {
        static final String DESCRIPTOR = "com.garmin.health.SensorListener";

        public SensorListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the object itself for a binder of this process, else a proxy that sends each call
         */
        public static SensorListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof SensorListener ? (SensorListener) local : new Proxy(binder);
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 4) {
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
                    onDevicePaired(IDevice.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    onDeviceSetupComplete(IDevice.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    onDeviceUnpaired(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    boolean result = onAuthRequested(IDevice.Stub.asInterface(data.readStrongBinder()), PasskeyCallbackAidl.PasskeyCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements SensorListener {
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

            @Override public void onDevicePaired(IDevice device) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 1, data -> { data.writeStrongBinder(device == null ? null : device.asBinder()); }, null);
            }

            @Override public void onDeviceSetupComplete(IDevice device) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 2, data -> { data.writeStrongBinder(device == null ? null : device.asBinder()); }, null);
            }

            @Override public void onDeviceUnpaired(String macAddress) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 3, data -> { data.writeString(macAddress); }, null);
            }

            @Override public boolean onAuthRequested(IDevice device, PasskeyCallbackAidl passkeyCallback) throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 4, data -> { data.writeStrongBinder(device == null ? null : device.asBinder()); data.writeStrongBinder(passkeyCallback == null ? null : passkeyCallback.asBinder()); }, reply -> reply.readInt() != 0);
                return result;
            }
        }
    }
}
