package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * A client's scanner: the devices a scan of the service finds.
 */
public interface BleScanner extends IInterface {
    long getIdentifier() throws RemoteException;

    /**
     * @return 1 to probe devices while scanning, 0 not to, -1 for the default
     */
    int probeMode() throws RemoteException;

    void onBatchScannedDevices(List<ScannedBleDevice> devices) throws RemoteException;

    void onScanFailed(int reason) throws RemoteException;

    void onScannedDevice(ScannedBleDevice device) throws RemoteException;

    /**
     * The receiving side: a subclass implements the calls, which arrive through onTransact.
     */
    abstract class BleScannerStub extends Binder implements BleScanner {
        static final String DESCRIPTOR = "com.garmin.health.BleScanner";

        public BleScannerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the object itself for a binder of this process, else a proxy that sends each call
         */
        public static BleScanner asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof BleScanner ? (BleScanner) local : new Proxy(binder);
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
                    int result = probeMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 2: {
                    onBatchScannedDevices(data.createTypedArrayList(ScannedBleDevice.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    onScanFailed(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    onScannedDevice(BinderCall.readTyped(data, ScannedBleDevice.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements BleScanner {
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

            @Override public int probeMode() throws RemoteException {
                Integer result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 1, data -> { }, reply -> reply.readInt());
                return result;
            }

            @Override public void onBatchScannedDevices(List<ScannedBleDevice> devices) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 2, data -> { data.writeTypedList(devices); }, null);
            }

            @Override public void onScanFailed(int reason) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 3, data -> { data.writeInt(reason); }, null);
            }

            @Override public void onScannedDevice(ScannedBleDevice device) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 4, data -> { BinderCall.writeTyped(data, device); }, null);
            }
        }
    }
}
