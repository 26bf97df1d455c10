package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client's handle on the files queued for upload to a USB unit.
 */
public interface UploadFileHandle extends IInterface {
    /**
     * @return the bytes sent
     */
    long uploadFile(long id, String path) throws RemoteException;

    long[] getIds() throws RemoteException;

    String getFilePath(long id) throws RemoteException;

    /**
     * The receiving side: a subclass implements the calls, which arrive through onTransact.
     */
    abstract class Stub extends Binder implements UploadFileHandle {
        static final String DESCRIPTOR = "com.garmin.health.UploadFileHandle";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the object itself for a binder of this process, else a proxy that sends each call
         */
        public static UploadFileHandle asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof UploadFileHandle ? (UploadFileHandle) local : new Proxy(binder);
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
                    long result = uploadFile(data.readLong(), data.readString());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 1: {
                    long[] result = getIds();
                    reply.writeNoException();
                    reply.writeLongArray(result);
                    return true;
                }
                case 2: {
                    String result = getFilePath(data.readLong());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements UploadFileHandle {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override public IBinder asBinder() {
                return remote;
            }

            @Override public long uploadFile(long id, String path) throws RemoteException {
                Long result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 0, data -> { data.writeLong(id); data.writeString(path); }, reply -> reply.readLong());
                return result;
            }

            @Override public long[] getIds() throws RemoteException {
                long[] result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 1, data -> { }, reply -> reply.createLongArray());
                return result;
            }

            @Override public String getFilePath(long id) throws RemoteException {
                String result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 2, data -> { data.writeLong(id); }, reply -> reply.readString());
                return result;
            }
        }
    }
}
