package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client's answers about devices a companion app holds.
 */
public interface CompanionDeviceDelegate extends IInterface {
    boolean isAddressPaired(String macAddress) throws RemoteException;

    boolean isAddressConnected(String macAddress) throws RemoteException;

    boolean isAddressConnectable(String macAddress) throws RemoteException;

    /**
     * The receiving side: a subclass implements the calls, which arrive through onTransact.
     */
    abstract class CompanionDeviceDelegateStub extends Binder implements CompanionDeviceDelegate {
        static final String DESCRIPTOR = "com.garmin.health.CompanionDeviceDelegate";

        public CompanionDeviceDelegateStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the object itself for a binder of this process, else a proxy that sends each call
         */
        public static CompanionDeviceDelegate asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof CompanionDeviceDelegate ? (CompanionDeviceDelegate) local : new Proxy(binder);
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 2) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    boolean result = isAddressPaired(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 1: {
                    boolean result = isAddressConnected(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    boolean result = isAddressConnectable(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CompanionDeviceDelegate {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override public IBinder asBinder() {
                return remote;
            }

            @Override public boolean isAddressPaired(String macAddress) throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 0, data -> { data.writeString(macAddress); }, reply -> reply.readInt() != 0);
                return result;
            }

            @Override public boolean isAddressConnected(String macAddress) throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 1, data -> { data.writeString(macAddress); }, reply -> reply.readInt() != 0);
                return result;
            }

            @Override public boolean isAddressConnectable(String macAddress) throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 2, data -> { data.writeString(macAddress); }, reply -> reply.readInt() != 0);
                return result;
            }
        }
    }
}
