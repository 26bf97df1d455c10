/*
 * Defines a binder contract for a health-device service, with both ends of each call. The proxy
 * writes a call into a Parcel and sends it through an IBinder, and the abstract stub's onTransact
 * reads that Parcel back and calls the subclass's implementation. asInterface picks the side: a
 * binder attached in the same process yields the stub object itself, and any other binder is
 * wrapped in a proxy. Each method has its own integer transaction code, and the proxy's write
 * order must match the stub's read order. A process-wide default, settable once, takes calls the
 * remote does not handle, and an inert implementation returns null or false.
 */
package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.listeners.IRealTimeDataListener;
import com.garmin.health.internal.UsbDeviceInfo;

import java.util.List;

/**
 * Every method throws RemoteException because a proxy call crosses a process boundary. Listener,
 * scanner, delegate and callback parameters are binder interfaces sent as IBinder, so the service
 * can call back into the caller's process.
 */
public interface RemoteGHService extends IInterface {
    /**
     * The UsbDeviceInfo travels behind a presence flag, so a null argument is legal on the wire
     * and reaches the service as null; the boolean reply travels as an int.
     */
    boolean addUsbDevice(UsbDeviceInfo deviceInfo) throws RemoteException;

    /**
     * Returns a binder-backed RemoteFuture rather than a finished result. The proxy rebuilds it
     * from the binder in the reply, so the caller may hold a proxy to an object in the service
     * process.
     */
    RemoteFuture connectDevice(BleScanCallback bleScanCallback, ScannedBleDevice scannedBleDevice)
            throws RemoteException;

    /**
     * The client id is written with writeLong and read back with readLong, so all 64 bits survive
     * the transaction.
     */
    boolean disconnectClient(long clientId) throws RemoteException;

    /**
     * The listener is sent as its binder; the service side rebuilds it through
     * ClientListenerStub.asInterface before calling the implementation.
     */
    boolean registerClient(ClientListener clientListener) throws RemoteException;

    boolean registerDeviceStateListener(DeviceStateListener deviceStateListener) throws RemoteException;

    boolean registerScanner(BleScanner bleScanner) throws RemoteException;

    boolean registerSensorListener(SensorListener sensorListener) throws RemoteException;

    /**
     * Declared void, so no data comes back in the reply; any result must reach the caller through
     * the IConsumer callback, while the call itself still waits for the reply header.
     */
    void requestDeviceData(String deviceAddress, IConsumer callback) throws RemoteException;

    /**
     * Carries the same arguments, in the same order, as requestHistoryRange; on the wire only the
     * transaction code tells the two apart.
     */
    void requestHistory(String deviceAddress, long startTimestamp, long endTimestamp, IConsumer callback) throws RemoteException;

    void requestHistoryRange(String deviceAddress, long startTimestamp, long endTimestamp, IConsumer callback) throws RemoteException;

    void setCompanionDelegate(CompanionDeviceDelegate companionDeviceDelegate) throws RemoteException;

    /**
     * The GHException is returned as a value, not thrown, so callers must inspect the result; null
     * is carried across as an absent-object flag.
     */
    GHException startRealTimeData(IRealTimeDataListener iRealTimeDataListener, List<RealTimeDataType> list)
            throws RemoteException;

    /**
     * Same reply shape as startRealTimeData, but it names the device by address string and sends
     * no listener binder.
     */
    GHException startRealTimeDataByAddress(String address, List<RealTimeDataType> list) throws RemoteException;

    GHException stopRealTimeData(IRealTimeDataListener iRealTimeDataListener, List<RealTimeDataType> list)
            throws RemoteException;

    GHException stopRealTimeDataByAddress(String address, List<RealTimeDataType> list) throws RemoteException;

    boolean unregisterClient(ClientListener clientListener) throws RemoteException;

    boolean unregisterDeviceStateListener(DeviceStateListener deviceStateListener) throws RemoteException;

    boolean unregisterScanner(BleScanner bleScanner) throws RemoteException;

    boolean unregisterSensorListener(SensorListener sensorListener) throws RemoteException;

    /**
     * The delegate is sent as a binder and the device info behind a presence flag, in that order,
     * and the stub reads them in the same order.
     */
    GHException attachUsbDelegate(UsbDelegate2 usbDelegate, UsbDeviceInfo usbDeviceInfo) throws RemoteException;

    /**
     * The reply list is written by writeStringList on the service side and read by
     * createStringArrayList in the proxy.
     */
    List<String> getDeviceAddresses() throws RemoteException;

    /**
     * The device comes back as a binder and is wrapped through IDevice.Stub.asInterface, so the
     * returned object may be a proxy into the service process.
     */
    IDevice getBleDevice(String address) throws RemoteException;

    /**
     * Both timestamps go over as longs in start-then-end order; no check on their relation happens
     * in this marshalling code.
     */
    boolean isDataAvailable(String deviceAddress, long startTimestamp, long endTimestamp) throws RemoteException;

    /**
     * Like connectDevice, it replies with a RemoteFuture binder, but it takes only an address
     * string, with no callback or scanned device.
     */
    RemoteFuture getDeviceConnection(String address)
            throws RemoteException;

    /**
     * Needs no arguments; the request holds only the interface token.
     */
    boolean isInitialized() throws RemoteException;

    /**
     * Returns a further binder interface. The reply carries only its IBinder, and the proxy
     * rebuilds the interface from it.
     */
    ActivityService getActivityService() throws RemoteException;

    SensorService getSensorService() throws  RemoteException;

    StorageService getStorageService() throws RemoteException;

    /**
     * Service-side base. A subclass supplies the 28 methods, and incoming transactions reach them
     * through onTransact, which decodes each call by its code.
     */
    public abstract class RemoteGHServiceStub extends Binder implements RemoteGHService {
        /**
         * Written first into every request by the proxy and checked by enforceInterface in every
         * switch case. It is also the key under which the constructor attaches the stub for
         * in-process lookup.
         */
        private static final String DESCRIPTOR = "com.garmin.health.RemoteGHService";
        /**
         * Transaction codes are the wire identity of each method, and they must stay unique.
         * Changing a code also breaks any peer built against the old numbering.
         */
        static final int TRANSACTION_addUsbDevice = 19;
        static final int TRANSACTION_attachUsbDelegate = 18;
        static final int TRANSACTION_connectDevice = 10;
        /**
         * The 28 codes take every value from 1 through 28 exactly once, in an order unrelated to
         * the declarations. None of them may equal IBinder.INTERFACE_TRANSACTION, which onTransact
         * answers before the switch.
         */
        static final int TRANSACTION_disconnectClient = 1;
        static final int TRANSACTION_getActivityService = 26;
        static final int TRANSACTION_getBleDevice = 9;
        static final int TRANSACTION_getDeviceAddresses = 8;
        static final int TRANSACTION_getDeviceConnection = 11;
        static final int TRANSACTION_getSensorService = 25;
        static final int TRANSACTION_getStorageService = 27;
        static final int TRANSACTION_isDataAvailable = 23;
        static final int TRANSACTION_isInitialized = 24;
        static final int TRANSACTION_registerClient = 6;
        static final int TRANSACTION_registerDeviceStateListener = 12;
        static final int TRANSACTION_registerScanner = 17;
        static final int TRANSACTION_registerSensorListener = 14;
        static final int TRANSACTION_requestDeviceData = 20;
        static final int TRANSACTION_requestHistory = 22;
        static final int TRANSACTION_requestHistoryRange = 21;
        static final int TRANSACTION_setCompanionDelegate = 28;
        static final int TRANSACTION_startRealTimeData = 4;
        static final int TRANSACTION_startRealTimeDataByAddress = 3;
        static final int TRANSACTION_stopRealTimeData = 5;
        static final int TRANSACTION_stopRealTimeDataByAddress = 2;
        static final int TRANSACTION_unregisterClient = 7;
        static final int TRANSACTION_unregisterDeviceStateListener = 13;
        static final int TRANSACTION_unregisterScanner = 16;
        static final int TRANSACTION_unregisterSensorListener = 15;

        /**
         * Client-side half. Each method obtains two Parcels, writes the interface token and then
         * the arguments, and transacts with flags 0, so the caller blocks until the reply arrives.
         * It then either decodes the reply or hands the call to the default implementation, and
         * recycles both Parcels in a finally block.
         */
        private static class RemoteGHServiceProxy implements RemoteGHService {
            /**
             * Static, so it is shared by every proxy instance in the process. It is set only
             * through setDefaultImpl and consulted only when the remote reports that it did not
             * handle a code.
             */
            public static RemoteGHService sDefaultImpl;
            /**
             * Target of every transact call. It may belong to another process, so any call through
             * it can fail with RemoteException.
             */
            private IBinder mRemote;

            /**
             * Created only by asInterface, when the binder has no local RemoteGHService attached
             * under the descriptor.
             */
            RemoteGHServiceProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so writing this proxy into a Parcel forwards
                // the original service binder rather than a new one.
                return this.mRemote;
            }

            /**
             * Answers from the local constant with no transaction; the remote side's own answer
             * would come through INTERFACE_TRANSACTION in onTransact.
             */
            public String getInterfaceDescriptor() {
                return RemoteGHService.RemoteGHServiceStub.DESCRIPTOR;
            }

            @Override // com.garmin.health.RemoteGHService
            public GHException startRealTimeDataByAddress(String address, List<RealTimeDataType> dataTypeList) throws RemoteException {
                // Parcels come from a shared pool, so the finally block must recycle each of them
                // exactly once, and neither may be touched after recycling.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must be first: the stub's enforceInterface reads the token before any
                    // argument and rejects the call if it does not match.
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeString(address);
                    // writeTypedList writes an element count and then each RealTimeDataType; the
                    // stub reads it with createTypedArrayList using RealTimeDataType.CREATOR.
                    data.writeTypedList(dataTypeList);
                    // transact returns true when the remote handled the code. If it returns false
                    // and a default implementation exists, the call goes to that default. If it
                    // returns false and there is no default, control still falls into reading the
                    // reply.
                    if (this.mRemote.transact(TRANSACTION_startRealTimeDataByAddress, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        // readException reads the header the service wrote with writeNoException,
                        // or rethrows the exception recorded there. It must come before any result
                        // read because the header precedes the result in the reply.
                        reply.readException();
                        GHException _result;
                        // The reply holds a presence int and then, only when it is nonzero, the
                        // exception's fields. For example, a reply of int 0 yields a null result
                        // and nothing else is read.
                        if (reply.readInt() != 0) {
                            _result = GHException.CREATOR.createFromParcel(reply);
                        } else {
                            _result = null;
                        }
                        return _result;
                    }
                    // The default implementation receives the original argument objects directly,
                    // with no parceling involved.
                    return RemoteGHServiceStub.getDefaultImpl().startRealTimeDataByAddress(address, dataTypeList);
                } finally {
                    // Runs on every exit path, including a returned value, a rethrown remote
                    // exception and a RemoteException from transact.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public RemoteFuture getDeviceConnection(String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeString(address);
                    if (this.mRemote.transact(TRANSACTION_getDeviceConnection, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return RemoteFuture.RemoteFutureStub.asInterface(reply.readStrongBinder());

                    }
                    return  RemoteGHServiceStub.getDefaultImpl().getDeviceConnection(address);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public boolean isInitialized() throws RemoteException {
                boolean _result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_isInitialized, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt() != 0;
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().isInitialized();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public ActivityService getActivityService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getActivityService, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return ActivityService.ActivityServiceStub.asInterface(reply.readStrongBinder());
                    }

                    return RemoteGHServiceStub.getDefaultImpl().getActivityService();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SensorService getSensorService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getSensorService, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return SensorService.Stub.asInterface(reply.readStrongBinder());
                    }

                    return RemoteGHServiceStub.getDefaultImpl().getSensorService();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public StorageService getStorageService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getStorageService, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return StorageService.StorageServiceStub.asInterface(reply.readStrongBinder());
                    }

                    return RemoteGHServiceStub.getDefaultImpl().getStorageService();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public boolean disconnectClient(long clientId) throws RemoteException {
                boolean _result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeLong(clientId);
                    if (this.mRemote.transact(TRANSACTION_disconnectClient, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt() != 0;
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().disconnectClient(clientId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public GHException stopRealTimeDataByAddress(String address, List<RealTimeDataType> dataTypeList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeString(address);
                    data.writeTypedList(dataTypeList);
                    if (this.mRemote.transact(TRANSACTION_stopRealTimeDataByAddress, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        GHException _result;
                        if (reply.readInt() != 0) {
                            _result = GHException.CREATOR.createFromParcel(reply);
                        } else {
                            _result = null;
                        }
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().stopRealTimeDataByAddress(address, dataTypeList);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public GHException startRealTimeData(IRealTimeDataListener listener, List<RealTimeDataType> dataTypeList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    // A null listener is sent as a null binder rather than being rejected here.
                    IBinder iBinder = null;
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    // The list goes after the binder because the stub's single argument expression
                    // reads the binder first, and Java evaluates arguments left to right.
                    data.writeTypedList(dataTypeList);
                    if (this.mRemote.transact(TRANSACTION_startRealTimeData, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        GHException _result;
                        if (reply.readInt() != 0) {
                            _result = GHException.CREATOR.createFromParcel(reply);
                        } else {
                            _result = null;
                        }
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().startRealTimeData(listener, dataTypeList);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public GHException stopRealTimeData(IRealTimeDataListener listener, List<RealTimeDataType> dataTypeList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    IBinder iBinder = null;
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    data.writeTypedList(dataTypeList);
                    if (this.mRemote.transact(TRANSACTION_stopRealTimeData, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        GHException _result;
                        if (reply.readInt() != 0) {
                            _result = GHException.CREATOR.createFromParcel(reply);
                        } else {
                            _result = null;
                        }
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().stopRealTimeData(listener, dataTypeList);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public boolean registerClient(ClientListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _result = false;
                    if (this.mRemote.transact(TRANSACTION_registerClient, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt() != 0;
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().registerClient(listener);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public List<String> getDeviceAddresses() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getDeviceAddresses, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createStringArrayList();
                    }
                    return RemoteGHServiceStub.getDefaultImpl().getDeviceAddresses();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public boolean unregisterClient(ClientListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _result = false;
                    if (this.mRemote.transact(TRANSACTION_unregisterClient, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt() != 0;
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().unregisterClient(listener);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public boolean unregisterDeviceStateListener(DeviceStateListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _result = false;
                    if (this.mRemote.transact(TRANSACTION_unregisterDeviceStateListener, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt() != 0;
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().unregisterDeviceStateListener(listener);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public RemoteFuture connectDevice(BleScanCallback callback, ScannedBleDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    IBinder iBinder = null;
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    if (device != null) {
                        // writeToParcel with flags 0 marks this as an outgoing argument rather
                        // than a return value. For a null device only the int 0 is written, and
                        // the stub passes null.
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_connectDevice, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return RemoteFuture.RemoteFutureStub.asInterface(reply.readStrongBinder());
                    }
                    return RemoteGHServiceStub.getDefaultImpl().connectDevice(callback, device);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public boolean unregisterSensorListener(SensorListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _result = false;
                    if (this.mRemote.transact(TRANSACTION_unregisterSensorListener, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt() != 0;
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().unregisterSensorListener(listener);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public boolean unregisterScanner(BleScanner scanner) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeStrongBinder(scanner != null ? scanner.asBinder() : null);
                    boolean _result = false;
                    if (this.mRemote.transact(TRANSACTION_unregisterScanner, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt() != 0;
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().unregisterScanner(scanner);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public boolean registerDeviceStateListener(DeviceStateListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _result = false;
                    if (this.mRemote.transact(TRANSACTION_registerDeviceStateListener, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt() != 0;
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().registerDeviceStateListener(listener);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public void requestHistoryRange(String deviceAddress, long startTimestamp, long endTimestamp, IConsumer callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeString(deviceAddress);
                    data.writeLong(startTimestamp);
                    data.writeLong(endTimestamp);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_requestHistoryRange, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        // The method is void, so after the exception header the reply holds
                        // nothing further to read.
                        reply.readException();
                    } else {
                        // The fallback branch needs no return value, so it sits in an else rather
                        // than after a return.
                        RemoteGHServiceStub.getDefaultImpl().requestHistoryRange(deviceAddress, startTimestamp, endTimestamp, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public boolean registerSensorListener(SensorListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _result = false;
                    if (this.mRemote.transact(TRANSACTION_registerSensorListener, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt() != 0;
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().registerSensorListener(listener);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public boolean registerScanner(BleScanner scanner) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeStrongBinder(scanner != null ? scanner.asBinder() : null);
                    boolean _result = false;
                    if (this.mRemote.transact(TRANSACTION_registerScanner, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt() != 0;
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().registerScanner(scanner);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public GHException attachUsbDelegate(UsbDelegate2 usbDelegate, UsbDeviceInfo deviceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    IBinder iBinder = null;
                    if (usbDelegate != null) {
                        iBinder = usbDelegate.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    if (deviceInfo != null) {
                        data.writeInt(1);
                        deviceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_attachUsbDelegate, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        GHException _result;
                        if (reply.readInt() != 0) {
                            _result = GHException.CREATOR.createFromParcel(reply);
                        } else {
                            _result = null;
                        }
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().attachUsbDelegate(usbDelegate, deviceInfo);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public boolean addUsbDevice(UsbDeviceInfo deviceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Starting at true and clearing it when the reply int is 0 gives the same
                    // answer as readInt() != 0. A reply of 1 keeps true, and 0 gives false.
                    boolean _result = true;
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    // A null deviceInfo sends only the int 0, and the stub then calls
                    // addUsbDevice(null) without reading any device fields.
                    if (deviceInfo != null) {
                        data.writeInt(1);
                        deviceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_addUsbDevice, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            _result = false;
                        }
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().addUsbDevice(deviceInfo);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public void requestDeviceData(String deviceAddress, IConsumer callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeString(deviceAddress);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_requestDeviceData, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        RemoteGHServiceStub.getDefaultImpl().requestDeviceData(deviceAddress, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public void requestHistory(String deviceAddress, long startTimestamp, long endTimestamp, IConsumer callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeString(deviceAddress);
                    data.writeLong(startTimestamp);
                    data.writeLong(endTimestamp);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_requestHistory, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        RemoteGHServiceStub.getDefaultImpl().requestHistory(deviceAddress, startTimestamp, endTimestamp, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public boolean isDataAvailable(String deviceAddress, long startTimestamp, long endTimestamp) throws RemoteException {
                boolean _result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeString(deviceAddress);
                    data.writeLong(startTimestamp);
                    data.writeLong(endTimestamp);
                    if (this.mRemote.transact(TRANSACTION_isDataAvailable, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt() != 0;
                        return _result;
                    }
                    return RemoteGHServiceStub.getDefaultImpl().isDataAvailable(deviceAddress, startTimestamp, endTimestamp);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public void setCompanionDelegate(CompanionDeviceDelegate delegate) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeStrongBinder(delegate != null ? delegate.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_setCompanionDelegate, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        RemoteGHServiceStub.getDefaultImpl().setCompanionDelegate(delegate);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.garmin.health.RemoteGHService
            public IDevice getBleDevice(String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteGHService.RemoteGHServiceStub.DESCRIPTOR);
                    data.writeString(address);
                    if (this.mRemote.transact(TRANSACTION_getBleDevice, data, reply, 0) || RemoteGHServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return IDevice.Stub.asInterface(reply.readStrongBinder());
                    }
                    return RemoteGHServiceStub.getDefaultImpl().getBleDevice(address);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public RemoteGHServiceStub() {
            // Registers this object under the descriptor, so queryLocalInterface on it returns the
            // stub itself and in-process callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is a RemoteGHService is
         * returned cast, with no proxy. Any other binder, including one from another process, gets
         * a new proxy on each call.
         */
        public static RemoteGHService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A local interface that is registered under this descriptor but does not implement
            // RemoteGHService is also wrapped in a proxy instead of being cast.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof RemoteGHService)) {
                return new RemoteGHServiceProxy(iBinder);
            }
            return (RemoteGHService) queryLocalInterface;
        }

        /**
         * Returns null until setDefaultImpl has stored a fallback implementation.
         */
        public static RemoteGHService getDefaultImpl() {
            return RemoteGHServiceProxy.sDefaultImpl;
        }

        /**
         * Once a non-null implementation is stored, every later call throws, whatever its
         * argument. A null argument on the first call returns false and leaves the slot empty, so
         * a later call can still succeed.
         */
        public static boolean setDefaultImpl(RemoteGHService impl) {
            if (RemoteGHServiceProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                RemoteGHServiceProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // The stub is its own binder, so writing it with writeStrongBinder hands out this
            // object, and remote calls come back to its onTransact.
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is a descriptor query, not a method call, so it is answered
            // before the switch.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Shared by the binder-returning cases; both start null on each call, so a null
                // result is sent as a null binder.
                IBinder iBinder = null;
                IInterface _result2;
                switch (code) {
                    case TRANSACTION_disconnectClient /*1*/:
                        // Reads the token the proxy wrote first and rejects the call if it is not
                        // this descriptor; it must run before any argument is read.
                        data.enforceInterface(DESCRIPTOR);
                        // readLong pairs with the proxy's writeLong; the boolean goes back as 1 or
                        // 0.
                        boolean _result3 = disconnectClient(data.readLong());
                        reply.writeNoException();
                        reply.writeInt(_result3 ? 1 : 0);
                        return true;
                    case TRANSACTION_stopRealTimeDataByAddress /*2*/:
                        data.enforceInterface(DESCRIPTOR);
                        // The address is read before the list because the proxy wrote it first and
                        // arguments evaluate left to right.
                        GHException _result4 = stopRealTimeDataByAddress(data.readString(), data.createTypedArrayList(RealTimeDataType.CREATOR));
                        reply.writeNoException();
                        // Presence flag, then the exception's fields. The flag 1 passed to
                        // writeToParcel is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking a
                        // return value.
                        if (_result4 != null) {
                            reply.writeInt(1);
                            _result4.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_startRealTimeDataByAddress /*3*/:
                        data.enforceInterface(DESCRIPTOR);
                        GHException _result5 = startRealTimeDataByAddress(data.readString(), data.createTypedArrayList(RealTimeDataType.CREATOR));
                        reply.writeNoException();
                        if (_result5 != null) {
                            reply.writeInt(1);
                            _result5.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_startRealTimeData /*4*/:
                        data.enforceInterface(DESCRIPTOR);
                        // The listener binder is rebuilt through
                        // IRealTimeDataListener.Stub.asInterface before the list is read, matching
                        // the proxy's order.
                        GHException _result6 = startRealTimeData(IRealTimeDataListener.Stub.asInterface(data.readStrongBinder()), data.createTypedArrayList(RealTimeDataType.CREATOR));
                        reply.writeNoException();
                        if (_result6 != null) {
                            reply.writeInt(1);
                            _result6.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_stopRealTimeData /*5*/:
                        data.enforceInterface(DESCRIPTOR);
                        GHException _result7 = stopRealTimeData(IRealTimeDataListener.Stub.asInterface(data.readStrongBinder()), data.createTypedArrayList(RealTimeDataType.CREATOR));
                        reply.writeNoException();
                        if (_result7 != null) {
                            reply.writeInt(1);
                            _result7.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_registerClient /*6*/:
                        data.enforceInterface(DESCRIPTOR);
                        // The incoming binder is turned back into a ClientListener before the
                        // implementation sees it.
                        boolean _result8 = registerClient(ClientListener.ClientListenerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result8 ? 1 : 0);
                        return true;
                    case TRANSACTION_unregisterClient /*7*/:
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result9 = unregisterClient(ClientListener.ClientListenerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result9 ? 1 : 0);
                        return true;
                    case TRANSACTION_getDeviceAddresses /*8*/:
                        data.enforceInterface(DESCRIPTOR);
                        List<String> _result10 = getDeviceAddresses();
                        reply.writeNoException();
                        // writeStringList here pairs with createStringArrayList in the proxy.
                        reply.writeStringList(_result10);
                        return true;
                    case TRANSACTION_getBleDevice /*9*/:
                        data.enforceInterface(DESCRIPTOR);
                        IDevice _result11 = getBleDevice(data.readString());
                        reply.writeNoException();
                        if (_result11 != null) {
                            iBinder = _result11.asBinder();
                        }
                        reply.writeStrongBinder(iBinder);
                        return true;
                    case TRANSACTION_connectDevice /*10*/:
                        data.enforceInterface(DESCRIPTOR);
                        // Reads the callback binder, then the presence int, and builds
                        // ScannedBleDevice from the following fields only when the int is nonzero;
                        // an int 0 passes null.
                        IInterface _result12 = connectDevice(BleScanCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? ScannedBleDevice.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        // The RemoteFuture is sent as its binder, and the proxy rebuilds it with
                        // RemoteFutureStub.asInterface.
                        reply.writeStrongBinder(_result12 != null ? _result12.asBinder() : null);
                        return true;
                    case TRANSACTION_getDeviceConnection /*11*/:
                        data.enforceInterface(DESCRIPTOR);
                        // Reads one string and replies with the future's binder, or a null binder
                        // when the implementation returns null.
                        IInterface _result13 = getDeviceConnection(data.readString());
                        reply.writeNoException();
                        reply.writeStrongBinder(_result13 != null ? _result13.asBinder() : null);
                        return true;
                    case TRANSACTION_registerDeviceStateListener /*12*/:
                        data.enforceInterface(DESCRIPTOR);
                        // Register and unregister for device-state listeners use the same decoding
                        // and differ only in the method called.
                        boolean _result14 = registerDeviceStateListener(DeviceStateListener.DeviceStateListenerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result14 ? 1 : 0);
                        return true;
                    case TRANSACTION_unregisterDeviceStateListener /*13*/:
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result15 = unregisterDeviceStateListener(DeviceStateListener.DeviceStateListenerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result15 ? 1 : 0);
                        return true;
                    case TRANSACTION_registerSensorListener /*14*/:
                        data.enforceInterface(DESCRIPTOR);
                        // Sensor listener registration, decoded through SensorListenerStub from
                        // the incoming binder.
                        boolean _result16 = registerSensorListener(SensorListener.SensorListenerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result16 ? 1 : 0);
                        return true;
                    case TRANSACTION_unregisterSensorListener /*15*/:
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result17 = unregisterSensorListener(SensorListener.SensorListenerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result17 ? 1 : 0);
                        return true;
                    case TRANSACTION_unregisterScanner /*16*/:
                        data.enforceInterface(DESCRIPTOR);
                        // Scanner binders are decoded through BleScannerStub for both code 16 and
                        // code 17.
                        boolean _result18 = unregisterScanner(BleScanner.BleScannerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result18 ? 1 : 0);
                        return true;
                    case TRANSACTION_registerScanner /*17*/:
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result19 = registerScanner(BleScanner.BleScannerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result19 ? 1 : 0);
                        return true;
                    case TRANSACTION_attachUsbDelegate /*18*/:
                        data.enforceInterface(DESCRIPTOR);
                        // The delegate binder is read first, then the flag and optional
                        // UsbDeviceInfo; the result goes back like the real-time calls.
                        GHException _result20 = attachUsbDelegate(UsbDelegate2.UsbDelegate2Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? UsbDeviceInfo.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (_result20 != null) {
                            reply.writeInt(1);
                            _result20.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_addUsbDevice /*19*/:
                        data.enforceInterface(DESCRIPTOR);
                        // With a flag of 0 the implementation receives null and no device fields
                        // are read.
                        boolean _result21 = addUsbDevice(data.readInt() != 0 ? UsbDeviceInfo.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(_result21 ? 1 : 0);
                        return true;
                    case TRANSACTION_requestDeviceData /*20*/:
                        data.enforceInterface(DESCRIPTOR);
                        // Void call: the reply holds only the no-exception header that the proxy's
                        // readException consumes.
                        requestDeviceData(data.readString(), IConsumer.IConsumerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_requestHistoryRange /*21*/:
                        data.enforceInterface(DESCRIPTOR);
                        // Arguments are read in the proxy's order: address, start, end, callback.
                        // The requestHistory case below decodes identically.
                        requestHistoryRange(data.readString(), data.readLong(), data.readLong(), IConsumer.IConsumerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_requestHistory /*22*/:
                        data.enforceInterface(DESCRIPTOR);
                        requestHistory(data.readString(), data.readLong(), data.readLong(), IConsumer.IConsumerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_isDataAvailable /*23*/:
                        data.enforceInterface(DESCRIPTOR);
                        // Timestamps are read start then end and passed unchanged to the
                        // implementation.
                        boolean _result22 = isDataAvailable(data.readString(), data.readLong(), data.readLong());
                        reply.writeNoException();
                        reply.writeInt(_result22 ? 1 : 0);
                        return true;
                    case TRANSACTION_isInitialized /*24*/:
                        data.enforceInterface(DESCRIPTOR);
                        // No arguments follow the token, and the result goes back as 1 or 0.
                        boolean _result23 = isInitialized();
                        reply.writeNoException();
                        reply.writeInt(_result23 ? 1 : 0);
                        return true;
                    case TRANSACTION_getSensorService /*25*/:
                        data.enforceInterface(DESCRIPTOR);
                        // All three service getters share _result2 and the null-initialised
                        // iBinder, and each writes exactly one binder.
                        _result2 = getSensorService();
                        reply.writeNoException();
                        if (_result2 != null) {
                            iBinder = _result2.asBinder();
                        }
                        reply.writeStrongBinder(iBinder);
                        return true;
                    case TRANSACTION_getActivityService /*26*/:
                        data.enforceInterface(DESCRIPTOR);
                        _result2 = getActivityService();
                        reply.writeNoException();
                        if (_result2 != null) {
                            iBinder = _result2.asBinder();
                        }
                        reply.writeStrongBinder(iBinder);
                        return true;
                    case TRANSACTION_getStorageService /*27*/:
                        data.enforceInterface(DESCRIPTOR);
                        _result2 = getStorageService();
                        reply.writeNoException();
                        if (_result2 != null) {
                            iBinder = _result2.asBinder();
                        }
                        reply.writeStrongBinder(iBinder);
                        return true;
                    case TRANSACTION_setCompanionDelegate /*28*/:
                        data.enforceInterface(DESCRIPTOR);
                        // The incoming binder is rebuilt through CompanionDeviceDelegateStub; the
                        // reply carries only the exception header.
                        setCompanionDelegate(CompanionDeviceDelegate.CompanionDeviceDelegateStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes outside 1 through 28 go to Binder.onTransact; its false return for
                        // an unknown code is what the proxy's default-implementation check looks
                        // for.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Sends the descriptor string, which lets a remote caller confirm which interface
                // this binder implements.
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
    }

    /**
     * Inert implementation. Every query returns null or false and every void call does nothing, so
     * callers must handle null and false results. Being a RemoteGHService, it can be registered
     * through setDefaultImpl.
     */
    class RemoteGHServiceNoOp implements  RemoteGHService{

        @Override
        public GHException startRealTimeData(IRealTimeDataListener listener, List<RealTimeDataType> dataTypeList) throws RemoteException {
            // Returns no GHException, the same value the proxy produces when the reply flag is 0.
            return null;
        }

        @Override
        public GHException attachUsbDelegate(UsbDelegate2 usbDelegate, UsbDeviceInfo deviceInfo) throws RemoteException {
            return null;
        }

        @Override
        public GHException startRealTimeDataByAddress(String address, List<RealTimeDataType> dataTypeList) throws RemoteException {
            return null;
        }

        @Override
        public IDevice getBleDevice(String address) throws RemoteException {
            return null;
        }

        @Override
        public RemoteFuture connectDevice(BleScanCallback callback, ScannedBleDevice device) throws RemoteException {
            return null;
        }

        @Override
        public List<String> getDeviceAddresses() throws RemoteException {
            // Returns null, not an empty list, so callers must check before iterating.
            return null;
        }

        @Override
        public void setCompanionDelegate(CompanionDeviceDelegate delegate) throws RemoteException {

        }

        @Override
        public void requestHistory(String deviceAddress, long startTimestamp, long endTimestamp, IConsumer callback) throws RemoteException {

        }

        @Override
        public void requestDeviceData(String deviceAddress, IConsumer callback) throws RemoteException {

        }

        @Override
        public boolean registerDeviceStateListener(DeviceStateListener listener) throws RemoteException {
            // Every register and unregister method here returns false, so nothing is ever
            // recorded.
            return false;
        }

        @Override
        public boolean registerClient(ClientListener listener) throws RemoteException {
            return false;
        }

        @Override
        public boolean registerSensorListener(SensorListener listener) throws RemoteException {
            return false;
        }

        @Override
        public boolean addUsbDevice(UsbDeviceInfo deviceInfo) throws RemoteException {
            // Ignores the device info and reports false.
            return false;
        }

        @Override
        public boolean registerScanner(BleScanner scanner) throws RemoteException {
            return false;
        }

        @Override
        public boolean isDataAvailable(String deviceAddress, long startTimestamp, long endTimestamp) throws RemoteException {
            // Reports no data for any address and time range.
            return false;
        }

        @Override
        public IBinder asBinder() {
            // No binder backs this object, so writing it through a proxy's writeStrongBinder sends
            // a null binder.
            return null;
        }

        @Override
        public GHException stopRealTimeData(IRealTimeDataListener listener, List<RealTimeDataType> dataTypeList) throws RemoteException {
            return null;
        }

        @Override
        public GHException stopRealTimeDataByAddress(String address, List<RealTimeDataType> dataTypeList) throws RemoteException {
            return null;
        }

        @Override
        public void requestHistoryRange(String deviceAddress, long startTimestamp, long endTimestamp, IConsumer callback) throws RemoteException {

        }

        @Override
        public boolean disconnectClient(long clientId) throws RemoteException {
            // Reports false for every client id, including ones never registered.
            return false;
        }

        @Override
        public boolean unregisterDeviceStateListener(DeviceStateListener listener) throws RemoteException {
            return false;
        }

        @Override
        public boolean unregisterClient(ClientListener listener) throws RemoteException {
            return false;
        }

        @Override
        public boolean unregisterSensorListener(SensorListener listener) throws RemoteException {
            return false;
        }

        @Override
        public boolean unregisterScanner(BleScanner scanner) throws RemoteException {
            return false;
        }

        @Override
        public RemoteFuture getDeviceConnection(String address) throws RemoteException {
            // Returns null, so callers get no future to wait on and must check for null.
            return null;
        }

        @Override
        public boolean isInitialized() throws RemoteException {
            // Reports false, so code that checks initialization before other calls will stop at
            // this point.
            return false;
        }

        @Override
        public ActivityService getActivityService() throws RemoteException {
            return null;
        }

        @Override
        public SensorService getSensorService() throws RemoteException {
            return null;
        }

        @Override
        public StorageService getStorageService() throws RemoteException {
            // Returns null like the other service getters here, so callers must check for null
            // before using the service.
            return null;
        }

    }
}
