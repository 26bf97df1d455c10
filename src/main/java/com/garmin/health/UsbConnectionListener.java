package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.health.usb.ConnectionStateMap;

/**
 * Told of a USB unit being registered, disconnected and reconnected.
 */
public interface UsbConnectionListener extends IInterface {
    long getIdentifier() throws RemoteException;

    boolean onDisconnect(long unitId, int usbId) throws RemoteException;

    boolean onNoReconnect(long unitId, int usbId) throws RemoteException;

    boolean onReconnect(long unitId, int oldUsbId, int newUsbId) throws RemoteException;

    boolean onRegistered(ConnectionStateMap connectionStates) throws RemoteException;

    boolean onUnregistered() throws RemoteException;

    /**
     * The receiving side: a subclass implements the calls, which arrive through onTransact.
     */
    abstract class Stub extends Binder implements UsbConnectionListener {
        static final String DESCRIPTOR = "com.garmin.health.UsbConnectionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the object itself for a binder of this process, else a proxy that sends each call
         */
        public static UsbConnectionListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof UsbConnectionListener ? (UsbConnectionListener) local : new Proxy(binder);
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 5) {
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
                    boolean result = onDisconnect(data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    boolean result = onNoReconnect(data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    boolean result = onReconnect(data.readLong(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    boolean result = onRegistered(BinderCall.readTyped(data, ConnectionStateMap.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 5: {
                    boolean result = onUnregistered();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements UsbConnectionListener {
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

            @Override public boolean onDisconnect(long unitId, int usbId) throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 1, data -> { data.writeLong(unitId); data.writeInt(usbId); }, reply -> reply.readInt() != 0);
                return result;
            }

            @Override public boolean onNoReconnect(long unitId, int usbId) throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 2, data -> { data.writeLong(unitId); data.writeInt(usbId); }, reply -> reply.readInt() != 0);
                return result;
            }

            @Override public boolean onReconnect(long unitId, int oldUsbId, int newUsbId) throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 3, data -> { data.writeLong(unitId); data.writeInt(oldUsbId); data.writeInt(newUsbId); }, reply -> reply.readInt() != 0);
                return result;
            }

            @Override public boolean onRegistered(ConnectionStateMap connectionStates) throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 4, data -> { BinderCall.writeTyped(data, connectionStates); }, reply -> reply.readInt() != 0);
                return result;
            }

            @Override public boolean onUnregistered() throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 5, data -> { }, reply -> reply.readInt() != 0);
                return result;
            }
        }
    }
}
