package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client's listener for the downloads of logged data from devices.
 */
public interface ClientListener extends IInterface {
    long getIdentifier() throws RemoteException;

    void onSyncAuditComplete(IDevice device, boolean successful, FileSupplier auditFile) throws RemoteException;

    void onSyncComplete(IDevice device) throws RemoteException;

    void onSyncStarted(IDevice device) throws RemoteException;

    void onSyncFailed(IDevice device, GHException error) throws RemoteException;

    void onSyncProgress(IDevice device, int progress) throws RemoteException;

    /**
     * The receiving side: a subclass implements the calls, which arrive through onTransact.
     */
    abstract class ClientListenerStub extends Binder implements ClientListener {
        static final String DESCRIPTOR = "com.garmin.health.ClientListener";

        public ClientListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the object itself for a binder of this process, else a proxy that sends each call
         */
        public static ClientListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ClientListener ? (ClientListener) local : new Proxy(binder);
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
                    onSyncAuditComplete(IDevice.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0, FileSupplier.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    onSyncComplete(IDevice.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    onSyncStarted(IDevice.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    onSyncFailed(IDevice.Stub.asInterface(data.readStrongBinder()), BinderCall.readTyped(data, GHException.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    onSyncProgress(IDevice.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ClientListener {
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

            @Override public void onSyncAuditComplete(IDevice device, boolean successful, FileSupplier auditFile) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 1, data -> { data.writeStrongBinder(device == null ? null : device.asBinder()); data.writeInt(successful ? 1 : 0); data.writeStrongBinder(auditFile == null ? null : auditFile.asBinder()); }, null);
            }

            @Override public void onSyncComplete(IDevice device) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 2, data -> { data.writeStrongBinder(device == null ? null : device.asBinder()); }, null);
            }

            @Override public void onSyncStarted(IDevice device) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 3, data -> { data.writeStrongBinder(device == null ? null : device.asBinder()); }, null);
            }

            @Override public void onSyncFailed(IDevice device, GHException error) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 4, data -> { data.writeStrongBinder(device == null ? null : device.asBinder()); BinderCall.writeTyped(data, error); }, null);
            }

            @Override public void onSyncProgress(IDevice device, int progress) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 5, data -> { data.writeStrongBinder(device == null ? null : device.asBinder()); data.writeInt(progress); }, null);
            }
        }
    }
}
