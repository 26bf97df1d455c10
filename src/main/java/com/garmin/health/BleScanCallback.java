package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.health.bluetooth.PairingFailedException;

/**
 * Follows a pairing the service runs for a client: the passkey request and the outcome.
 */
public interface BleScanCallback extends IInterface {
    void authTimeout() throws RemoteException;

    void pairingSucceeded(IDevice device) throws RemoteException;

    void pairingFailed(PairingFailedException exception) throws RemoteException;

    /**
     * The device shows a passkey, which goes back through the callback.
     */
    void authRequested(PasskeyCallbackAidl passkeyCallback) throws RemoteException;

    /**
     * The receiving side: a subclass implements the calls, which arrive through onTransact.
     */
    abstract class Stub extends Binder implements BleScanCallback {
        static final String DESCRIPTOR = "com.garmin.health.BleScanCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the object itself for a binder of this process, else a proxy that sends each call
         */
        public static BleScanCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof BleScanCallback ? (BleScanCallback) local : new Proxy(binder);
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
                    authTimeout();
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    pairingSucceeded(IDevice.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    pairingFailed(BinderCall.readTyped(data, PairingFailedException.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    authRequested(PasskeyCallbackAidl.PasskeyCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements BleScanCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override public IBinder asBinder() {
                return remote;
            }

            @Override public void authTimeout() throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 0, data -> { }, null);
            }

            @Override public void pairingSucceeded(IDevice device) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 1, data -> { data.writeStrongBinder(device == null ? null : device.asBinder()); }, null);
            }

            @Override public void pairingFailed(PairingFailedException exception) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 2, data -> { BinderCall.writeTyped(data, exception); }, null);
            }

            @Override public void authRequested(PasskeyCallbackAidl passkeyCallback) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 3, data -> { data.writeStrongBinder(passkeyCallback == null ? null : passkeyCallback.asBinder()); }, null);
            }
        }
    }
}
