package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.health.internal.DownloadFileDefinition;
import com.garmin.health.internal.UploadFileDefinition;
import com.garmin.health.internal.UsbFileInfo;
import com.garmin.health.usb.UsbError;

import java.util.List;

/**
 * A client's USB delegate (see UsbDelegate), which a USB transfer of the service goes through.
 */
public interface UsbDelegate2 extends IInterface {
    List<UsbFileInfo> enumerateFiles(long unitId, int usbId, DownloadFileDefinition definition) throws RemoteException;

    byte[] transferFile(int fileId, int expectedLength, long unitId, int usbId) throws RemoteException;

    boolean deleteFile(int fileId, long unitId, int usbId) throws RemoteException;

    UploadFileHandle queueUploads(long unitId, int usbId, UploadFileDefinition definition) throws RemoteException;

    boolean registerConnectionListener(UsbConnectionListener listener) throws RemoteException;

    boolean unregisterConnectionListener(UsbConnectionListener listener) throws RemoteException;

    void onTransferStarted(long unitId) throws RemoteException;

    void onTransferProgress(long unitId, int progress) throws RemoteException;

    void onTransferComplete(long unitId, boolean shouldCloseDevice) throws RemoteException;

    void onTransferFailed(long unitId, GHException error, UsbError reason) throws RemoteException;

    void onDeviceLacksLoggingSupport(long unitId) throws RemoteException;

    /**
     * The receiving side: a subclass implements the calls, which arrive through onTransact.
     */
    abstract class UsbDelegate2Stub extends Binder implements UsbDelegate2 {
        static final String DESCRIPTOR = "com.garmin.health.UsbDelegate2";

        public UsbDelegate2Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the object itself for a binder of this process, else a proxy that sends each call
         */
        public static UsbDelegate2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof UsbDelegate2 ? (UsbDelegate2) local : new Proxy(binder);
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 10) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    List<UsbFileInfo> result = enumerateFiles(data.readLong(), data.readInt(), BinderCall.readTyped(data, DownloadFileDefinition.CREATOR));
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 1: {
                    byte[] result = transferFile(data.readInt(), data.readInt(), data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }
                case 2: {
                    boolean result = deleteFile(data.readInt(), data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    UploadFileHandle result = queueUploads(data.readLong(), data.readInt(), BinderCall.readTyped(data, UploadFileDefinition.CREATOR));
                    reply.writeNoException();
                    reply.writeStrongBinder(result == null ? null : result.asBinder());
                    return true;
                }
                case 4: {
                    boolean result = registerConnectionListener(UsbConnectionListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 5: {
                    boolean result = unregisterConnectionListener(UsbConnectionListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 6: {
                    onTransferStarted(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    onTransferProgress(data.readLong(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    onTransferComplete(data.readLong(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    onTransferFailed(data.readLong(), BinderCall.readTyped(data, GHException.CREATOR), BinderCall.readTyped(data, UsbError.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    onDeviceLacksLoggingSupport(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements UsbDelegate2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override public IBinder asBinder() {
                return remote;
            }

            @Override public List<UsbFileInfo> enumerateFiles(long unitId, int usbId, DownloadFileDefinition definition) throws RemoteException {
                List<UsbFileInfo> result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 0, data -> { data.writeLong(unitId); data.writeInt(usbId); BinderCall.writeTyped(data, definition); }, reply -> reply.createTypedArrayList(UsbFileInfo.CREATOR));
                return result;
            }

            @Override public byte[] transferFile(int fileId, int expectedLength, long unitId, int usbId) throws RemoteException {
                byte[] result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 1, data -> { data.writeInt(fileId); data.writeInt(expectedLength); data.writeLong(unitId); data.writeInt(usbId); }, reply -> reply.createByteArray());
                return result;
            }

            @Override public boolean deleteFile(int fileId, long unitId, int usbId) throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 2, data -> { data.writeInt(fileId); data.writeLong(unitId); data.writeInt(usbId); }, reply -> reply.readInt() != 0);
                return result;
            }

            @Override public UploadFileHandle queueUploads(long unitId, int usbId, UploadFileDefinition definition) throws RemoteException {
                UploadFileHandle result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 3, data -> { data.writeLong(unitId); data.writeInt(usbId); BinderCall.writeTyped(data, definition); }, reply -> UploadFileHandle.Stub.asInterface(reply.readStrongBinder()));
                return result;
            }

            @Override public boolean registerConnectionListener(UsbConnectionListener listener) throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 4, data -> { data.writeStrongBinder(listener == null ? null : listener.asBinder()); }, reply -> reply.readInt() != 0);
                return result;
            }

            @Override public boolean unregisterConnectionListener(UsbConnectionListener listener) throws RemoteException {
                Boolean result = BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 5, data -> { data.writeStrongBinder(listener == null ? null : listener.asBinder()); }, reply -> reply.readInt() != 0);
                return result;
            }

            @Override public void onTransferStarted(long unitId) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 6, data -> { data.writeLong(unitId); }, null);
            }

            @Override public void onTransferProgress(long unitId, int progress) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 7, data -> { data.writeLong(unitId); data.writeInt(progress); }, null);
            }

            @Override public void onTransferComplete(long unitId, boolean shouldCloseDevice) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 8, data -> { data.writeLong(unitId); data.writeInt(shouldCloseDevice ? 1 : 0); }, null);
            }

            @Override public void onTransferFailed(long unitId, GHException error, UsbError reason) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 9, data -> { data.writeLong(unitId); BinderCall.writeTyped(data, error); BinderCall.writeTyped(data, reason); }, null);
            }

            @Override public void onDeviceLacksLoggingSupport(long unitId) throws RemoteException {
                BinderCall.call(remote, DESCRIPTOR, FIRST_CALL_TRANSACTION + 10, data -> { data.writeLong(unitId); }, null);
            }
        }
    }
}
