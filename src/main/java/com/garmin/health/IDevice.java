/*
 * Defines a Binder interface through which one process queries and controls a remote device,
 * together with the two halves that carry each call between processes. A caller gets an IDevice
 * from Stub.asInterface: inside the service's own process that is the Stub subclass itself,
 * otherwise a Proxy that packs the arguments into a Parcel, sends them under a numeric transaction
 * code and unpacks the reply. On the receiving side Stub.onTransact switches on that code, reads
 * the arguments in the same order, calls the concrete method and writes the result back. Both
 * sides must agree on every code, the interface token and the field order of each parcel. A
 * process-wide default implementation, set once, answers any call the remote side reports it did
 * not handle.
 */
package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.health.customlog.ActigraphyConfiguration;
import com.garmin.health.customlog.LoggingType;
import com.garmin.health.settings.ConnectIqItem;
import com.garmin.health.settings.SupportStatus;

import java.util.List;

/**
 * Binder interface for accessing a remote device.
 */
public interface IDevice extends IInterface {
    /**
     * The consumer crosses the process boundary as a binder reference rather than a copy, so the
     * receiving side can call into the caller's object later. The int result is written by the
     * service and passed back unchanged by the proxy.
     */
    int addConnectionListener(IConsumer consumer) throws RemoteException;

    int addDataListener(IConsumer consumer) throws RemoteException;

    int addLoggingListener(IConsumer consumer) throws RemoteException;

    int addStateListener(IConsumer consumer) throws RemoteException;

    String address() throws RemoteException;

    SupportStatus batteryPercentageSupportStatus() throws RemoteException;

    /**
     * Any of the three configurations may be null. Each one is sent behind its own presence flag,
     * in the order first, second, third, and the stub reads them back in that same order.
     */
    int configureActigraphy(ActigraphyConfiguration actigraphy1, ActigraphyConfiguration actigraphy2, ActigraphyConfiguration actigraphy3, IConsumer consumer) throws RemoteException;

    SupportStatus connectIqLaunchSupportStatus() throws RemoteException;

    ConnectionState connectionState() throws RemoteException;

    SupportStatus dataLoggingSupportStatus() throws RemoteException;

    int firmwareVersion() throws RemoteException;

    String friendlyName() throws RemoteException;

    /**
     * The result is a live remote object, not a snapshot. The reply carries only a binder
     * reference, and each later call on the returned future is a separate transaction.
     */
    RemoteFuture downloadLoggedData() throws RemoteException;

    int image() throws RemoteException;

    /**
     * The error comes back as an ordinary parcelable return value, not as a thrown exception. A
     * null result is sent as a zero presence flag.
     */
    GHException getLastError() throws RemoteException;

    boolean isDownloadingLoggedData() throws RemoteException;

    DeviceModel model() throws RemoteException;

    SupportStatus notificationSupportStatus() throws RemoteException;

    SupportStatus realTimeSupportStatus() throws RemoteException;

    /**
     * This is the only call without a return value. The proxy still waits for the reply and reads
     * its exception header, so a failure on the service side still reaches the caller.
     */
    void samplingFrequency(AccelerometerSamplingRate samplingFrequency) throws RemoteException;

    SetupState setupState() throws RemoteException;

    /**
     * The list is sent as a typed list. A null list survives the trip as null rather than becoming
     * empty, so callers must check for both null and empty.
     */
    List<LoggingType> supportedLoggingTypes() throws RemoteException;

    List<RealTimeDataType> supportedRealTimeTypes() throws RemoteException;

    long unitId() throws RemoteException;

    int setAllowSleep(boolean allowSleep, IConsumer consumer) throws RemoteException;

    int setDeadband(boolean enabled, int deadband, IConsumer consumer) throws RemoteException;

    int setLoggingEnabled(LoggingType loggingType, boolean enabled, IConsumer consumer) throws RemoteException;

    int startLoggingWithInterval(LoggingType loggingType, boolean enabled, int interval, IConsumer consumer) throws RemoteException;

    int stopLogging(LoggingType loggingType, IConsumer consumer) throws RemoteException;

    int removeConsumer(IConsumer consumer) throws RemoteException;

    /**
     * The consumer comes before the item here, unlike the other consumer-taking calls. The parcel
     * layout follows this parameter order, so the proxy and the stub both write and read the
     * binder first.
     */
    int launchConnectIqApp(IConsumer consumer, ConnectIqItem connectIqItem) throws RemoteException;

    /**
     * Receiving half of the interface. A concrete service subclasses Stub and implements the
     * IDevice methods, and the Binder framework delivers incoming calls to onTransact, which
     * unpacks them and calls those methods on this object.
     */
    abstract class Stub extends Binder implements IDevice {
        /**
         * Transaction codes shared by Proxy and onTransact. They start at 1, the value of
         * IBinder.FIRST_CALL_TRANSACTION. A caller and a service that number a method differently
         * will run the wrong method or get no handler at all, so these values must not be changed
         * on one side only.
         */
        static final int TRANSACTION_samplingFrequency = 1;
        static final int TRANSACTION_downloadLoggedData = 2;
        static final int TRANSACTION_isDownloadingLoggedData = 3;
        static final int TRANSACTION_address = 4;
        static final int TRANSACTION_friendlyName = 5;
        static final int TRANSACTION_model = 6;
        static final int TRANSACTION_connectionState = 7;
        static final int TRANSACTION_firmwareVersion = 8;
        static final int TRANSACTION_unitId = 9;
        static final int TRANSACTION_image = 10;
        static final int TRANSACTION_setupState = 11;
        static final int TRANSACTION_batteryPercentageSupportStatus = 12;
        static final int TRANSACTION_notificationSupportStatus = 13;
        static final int TRANSACTION_connectIqLaunchSupportStatus = 14;
        static final int TRANSACTION_dataLoggingSupportStatus = 15;
        static final int TRANSACTION_realTimeSupportStatus = 16;
        static final int TRANSACTION_supportedLoggingTypes = 17;
        static final int TRANSACTION_stopLogging = 18;
        static final int TRANSACTION_setLoggingEnabled = 19;
        static final int TRANSACTION_startLoggingWithInterval = 20;
        static final int TRANSACTION_setDeadband = 21;
        static final int TRANSACTION_addLoggingListener = 22;
        static final int TRANSACTION_configureActigraphy = 23;
        static final int TRANSACTION_addDataListener = 24;
        static final int TRANSACTION_setAllowSleep = 25;
        static final int TRANSACTION_addConnectionListener = 26;
        static final int TRANSACTION_supportedRealTimeTypes = 27;
        static final int TRANSACTION_addStateListener = 28;
        static final int TRANSACTION_launchConnectIqApp = 29;
        static final int TRANSACTION_removeConsumer = 30;
        static final int TRANSACTION_getLastError = 31;
        /**
         * Descriptor string that names this interface. The same text appears as a literal in every
         * interface-token write, every enforceInterface check and the attachInterface call.
         */
        private static final String DESCRIPTOR = "com.garmin.health.IDevice";

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it in the
            // same process, so asInterface returns the object itself and calls skip parceling
            // entirely.
            this.attachInterface(this, "com.garmin.health.IDevice");
        }

        /**
         * Turns a raw binder into an IDevice. A null binder gives null. A binder owned by this
         * process gives back the local Stub subclass, so calls are direct Java calls. Any other
         * binder is wrapped in a new Proxy, so calling this twice on the same remote binder yields
         * two distinct proxy objects that share one connection.
         */
        public static IDevice asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.garmin.health.IDevice");
                // The instanceof test guards against another interface having been attached under
                // the same descriptor; in that case the binder is treated as remote and wrapped in
                // a Proxy.
                return iin != null && iin instanceof IDevice ? (IDevice) iin : new IDevice.Stub.Proxy(obj);
            }
        }

        /**
         * Installs the fallback that every Proxy in the process uses when a transaction comes back
         * unhandled. It can succeed only once: a null argument returns false and leaves nothing
         * set, and any call after a successful one throws IllegalStateException, even with the
         * same object.
         */
        public static boolean setDefaultImpl(IDevice impl) {
            if (IDevice.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                IDevice.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns the installed fallback, or null before setDefaultImpl has succeeded. Each Proxy
         * method calls this after every unhandled transaction rather than caching the value.
         */
        public static IDevice getDefaultImpl() {
            return IDevice.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so it returns itself. This is what gets written into
            // a parcel when a local implementation is handed to another process.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's interface query is answered with the descriptor alone, before and
            // without any token check, since that query carries no token.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.garmin.health.IDevice");
                return true;
            } else {
                switch (code) {
                    case TRANSACTION_samplingFrequency: {
                        // Rejects parcels whose leading token does not name this interface;
                        // enforceInterface throws SecurityException on a mismatch, and the method
                        // is then never called.
                        data.enforceInterface("com.garmin.health.IDevice");
                        AccelerometerSamplingRate rate;
                        // Nullable parcelables travel as an int flag followed by the body: for
                        // example 1 then the rate's fields, or just 0 for null. The CREATOR is
                        // only invoked when the flag is nonzero.
                        if (data.readInt() != 0) {
                            rate = AccelerometerSamplingRate.CREATOR.createFromParcel(data);
                        } else {
                            rate = null;
                        }

                        this.samplingFrequency(rate);
                        // The header goes before any result because the proxy's readException
                        // consumes it first. The reply for this void call holds nothing else.
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_downloadLoggedData: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        RemoteFuture download = this.downloadLoggedData();
                        reply.writeNoException();
                        // Only the future's binder is written. The caller rebuilds an interface
                        // from it, so the returned object keeps living in this process and serves
                        // the caller's later calls on it.
                        reply.writeStrongBinder(download != null ? download.asBinder() : null);
                        return true;
                    }
                    case TRANSACTION_isDownloadingLoggedData: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        boolean downloading = this.isDownloadingLoggedData();
                        reply.writeNoException();
                        // Booleans travel as ints: 1 for true, 0 for false. The proxy treats any
                        // nonzero value as true.
                        reply.writeInt(downloading ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_address: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        String address = this.address();
                        reply.writeNoException();
                        reply.writeString(address);
                        return true;
                    }
                    case TRANSACTION_friendlyName: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        String name = this.friendlyName();
                        reply.writeNoException();
                        reply.writeString(name);
                        return true;
                    }
                    case TRANSACTION_model: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        DeviceModel model = this.model();
                        reply.writeNoException();
                        // Return values use the same presence flag as arguments. Flag 1 passed to
                        // writeToParcel is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks
                        // the object as a return value, whereas the proxy writes arguments with
                        // flag 0.
                        if (model != null) {
                            reply.writeInt(1);
                            model.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    case TRANSACTION_connectionState: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        ConnectionState state = this.connectionState();
                        reply.writeNoException();
                        if (state != null) {
                            reply.writeInt(1);
                            state.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    case TRANSACTION_firmwareVersion: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        int version = this.firmwareVersion();
                        reply.writeNoException();
                        reply.writeInt(version);
                        return true;
                    }
                    case TRANSACTION_unitId: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        // The unit id is a long, so it is written with writeLong and must be read
                        // with readLong; reading it as an int would leave the parcel misaligned.
                        long unitId = this.unitId();
                        reply.writeNoException();
                        reply.writeLong(unitId);
                        return true;
                    }
                    case TRANSACTION_image: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        int image = this.image();
                        reply.writeNoException();
                        reply.writeInt(image);
                        return true;
                    }
                    case TRANSACTION_setupState: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        SetupState state = this.setupState();
                        reply.writeNoException();
                        if (state != null) {
                            reply.writeInt(1);
                            state.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    case TRANSACTION_batteryPercentageSupportStatus: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        SupportStatus status = this.batteryPercentageSupportStatus();
                        reply.writeNoException();
                        if (status != null) {
                            reply.writeInt(1);
                            status.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    case TRANSACTION_notificationSupportStatus: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        SupportStatus status = this.notificationSupportStatus();
                        reply.writeNoException();
                        if (status != null) {
                            reply.writeInt(1);
                            status.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    case TRANSACTION_connectIqLaunchSupportStatus: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        SupportStatus status = this.connectIqLaunchSupportStatus();
                        reply.writeNoException();
                        if (status != null) {
                            reply.writeInt(1);
                            status.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    case TRANSACTION_dataLoggingSupportStatus: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        SupportStatus status = this.dataLoggingSupportStatus();
                        reply.writeNoException();
                        if (status != null) {
                            reply.writeInt(1);
                            status.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    case TRANSACTION_realTimeSupportStatus: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        SupportStatus status = this.realTimeSupportStatus();
                        reply.writeNoException();
                        if (status != null) {
                            reply.writeInt(1);
                            status.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    case TRANSACTION_supportedLoggingTypes: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        List<LoggingType> types = this.supportedLoggingTypes();
                        reply.writeNoException();
                        // writeTypedList writes a count and then each element. A null list is
                        // written as count -1, which createTypedArrayList on the proxy side turns
                        // back into null.
                        reply.writeTypedList(types);
                        return true;
                    }
                    case TRANSACTION_stopLogging: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        LoggingType loggingType;
                        if (data.readInt() != 0) {
                            loggingType = LoggingType.CREATOR.createFromParcel(data);
                        } else {
                            loggingType = null;
                        }

                        // The type's presence flag and body come first, then the consumer's
                        // binder, which is turned back into an IConsumer through
                        // IConsumer.IConsumerStub.asInterface.
                        IConsumer consumer = IConsumer.IConsumerStub.asInterface(data.readStrongBinder());
                        int result = this.stopLogging(loggingType, consumer);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_setLoggingEnabled: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        LoggingType loggingType;
                        if (data.readInt() != 0) {
                            loggingType = LoggingType.CREATOR.createFromParcel(data);
                        } else {
                            loggingType = null;
                        }

                        // The order is fixed as type, enabled flag, then consumer binder, matching
                        // the write order in Proxy.setLoggingEnabled.
                        boolean enabled = data.readInt() != 0;
                        IConsumer consumer = IConsumer.IConsumerStub.asInterface(data.readStrongBinder());
                        int result = this.setLoggingEnabled(loggingType, enabled, consumer);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_startLoggingWithInterval: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        LoggingType loggingType;
                        if (data.readInt() != 0) {
                            loggingType = LoggingType.CREATOR.createFromParcel(data);
                        } else {
                            loggingType = null;
                        }

                        boolean enabled = data.readInt() != 0;
                        // The interval is passed through as a raw int with no range check at this
                        // layer; zero or negative values reach the implementation unchanged.
                        int interval = data.readInt();
                        IConsumer consumer = IConsumer.IConsumerStub.asInterface(data.readStrongBinder());
                        int result = this.startLoggingWithInterval(loggingType, enabled, interval, consumer);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_setDeadband: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        boolean enabled = data.readInt() != 0;
                        // As with the interval, the deadband value is forwarded without
                        // validation; only the implementation decides what values it accepts.
                        int deadband = data.readInt();
                        IConsumer consumer = IConsumer.IConsumerStub.asInterface(data.readStrongBinder());
                        int result = this.setDeadband(enabled, deadband, consumer);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_addLoggingListener: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        IConsumer consumer = IConsumer.IConsumerStub.asInterface(data.readStrongBinder());
                        int result = this.addLoggingListener(consumer);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_configureActigraphy: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        ActigraphyConfiguration actigraphy1;
                        // Each of the three configurations carries its own flag, so any
                        // combination of nulls is possible. For example, flags 1, 0, 1 yield a
                        // first and third configuration and a null second, and the consumer binder
                        // follows the last one.
                        if (data.readInt() != 0) {
                            actigraphy1 = ActigraphyConfiguration.CREATOR.createFromParcel(data);
                        } else {
                            actigraphy1 = null;
                        }

                        ActigraphyConfiguration actigraphy2;
                        if (data.readInt() != 0) {
                            actigraphy2 = ActigraphyConfiguration.CREATOR.createFromParcel(data);
                        } else {
                            actigraphy2 = null;
                        }

                        ActigraphyConfiguration actigraphy3;
                        if (data.readInt() != 0) {
                            actigraphy3 = ActigraphyConfiguration.CREATOR.createFromParcel(data);
                        } else {
                            actigraphy3 = null;
                        }

                        IConsumer consumer = IConsumer.IConsumerStub.asInterface(data.readStrongBinder());
                        int result = this.configureActigraphy(actigraphy1, actigraphy2, actigraphy3, consumer);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_addDataListener: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        IConsumer consumer = IConsumer.IConsumerStub.asInterface(data.readStrongBinder());
                        int result = this.addDataListener(consumer);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_setAllowSleep: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        boolean allowSleep = data.readInt() != 0;
                        IConsumer consumer = IConsumer.IConsumerStub.asInterface(data.readStrongBinder());
                        int result = this.setAllowSleep(allowSleep, consumer);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_addConnectionListener: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        IConsumer consumer = IConsumer.IConsumerStub.asInterface(data.readStrongBinder());
                        int result = this.addConnectionListener(consumer);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_supportedRealTimeTypes: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        List<RealTimeDataType> types = this.supportedRealTimeTypes();
                        reply.writeNoException();
                        reply.writeTypedList(types);
                        return true;
                    }
                    case TRANSACTION_addStateListener: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        IConsumer consumer = IConsumer.IConsumerStub.asInterface(data.readStrongBinder());
                        int result = this.addStateListener(consumer);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_launchConnectIqApp: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        // Here the consumer binder is read before the item's flag and body,
                        // matching Proxy.launchConnectIqApp, which writes them in that order.
                        IConsumer consumer = IConsumer.IConsumerStub.asInterface(data.readStrongBinder());
                        ConnectIqItem item;
                        if (data.readInt() != 0) {
                            item = ConnectIqItem.CREATOR.createFromParcel(data);
                        } else {
                            item = null;
                        }

                        int result = this.launchConnectIqApp(consumer, item);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_removeConsumer: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        IConsumer consumer = IConsumer.IConsumerStub.asInterface(data.readStrongBinder());
                        int result = this.removeConsumer(consumer);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case TRANSACTION_getLastError: {
                        data.enforceInterface("com.garmin.health.IDevice");
                        // The last error is marshalled as a parcelable return value with the usual
                        // presence flag, not raised as an exception through writeException.
                        GHException error = this.getLastError();
                        reply.writeNoException();
                        if (error != null) {
                            reply.writeInt(1);
                            error.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and otherwise returns false. That false is what makes a Proxy's
                    // transact report the call as unhandled and try the default implementation.
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Forwards calls over the binder; falls back to the default implementation when a transaction is not handled.
         */
        private static class Proxy implements IDevice {
            /**
             * A single fallback shared by every Proxy in the process, written only through
             * Stub.setDefaultImpl. It is consulted only when transact returns false.
             */
            public static IDevice sDefaultImpl;
            /**
             * Binder of the remote Stub. Every method sends its parcel through this reference, and
             * asBinder returns it unchanged.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public int stopLogging(LoggingType loggingType, IConsumer consumer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    // The token must come first, because the stub's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    if (loggingType != null) {
                        _data.writeInt(1);
                        loggingType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // A null consumer is sent as a null binder rather than with a presence flag;
                    // the receiving side decides what a missing consumer means.
                    _data.writeStrongBinder(consumer != null ? consumer.asBinder() : null);
                    // Flag 0 makes this a two-way call: the thread blocks until the service
                    // replies. So none of these methods should be called where blocking is not
                    // allowed.
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_stopLogging, _data, _reply, 0);
                    // A false status means the service reported the code as unhandled. With no
                    // default installed, execution falls through and reads the reply as normal.
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().stopLogging(loggingType, consumer);
                        return _result;
                    }

                    // If the service recorded an exception in the reply, readException rethrows it
                    // here in the caller's thread; otherwise it consumes the no-exception header
                    // so the next read lands on the result.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when
                    // readException throws or the fallback path returns early; a parcel must not
                    // be touched after it is recycled.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String address() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_address, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().address();
                        return _result;
                    }

                    _reply.readException();
                    // readString returns null if the service wrote a null string, so the address
                    // can be null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the proxy, so passing this IDevice into another
                // parcel forwards the original service reference.
                return this.remote;
            }

            /**
             * Reports the same descriptor the stub registers. It is not part of IDevice and is
             * only reachable through the Proxy type.
             */
            public String getInterfaceDescriptor() {
                return "com.garmin.health.IDevice";
            }

            @Override
            public int addDataListener(IConsumer consumer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    // Written before the transaction so the service receives a reference to the
                    // caller's consumer object and can invoke it later, possibly on a binder
                    // thread.
                    _data.writeStrongBinder(consumer != null ? consumer.asBinder() : null);
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_addDataListener, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().addDataListener(consumer);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public SupportStatus batteryPercentageSupportStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                SupportStatus _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_batteryPercentageSupportStatus, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().batteryPercentageSupportStatus();
                        return _result;
                    }

                    _reply.readException();
                    // A zero flag means the service returned null, so the CREATOR is skipped. A
                    // nonzero flag means a SupportStatus body follows.
                    if (_reply.readInt() != 0) {
                        _result = SupportStatus.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int addStateListener(IConsumer consumer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    _data.writeStrongBinder(consumer != null ? consumer.asBinder() : null);
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_addStateListener, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().addStateListener(consumer);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public SupportStatus connectIqLaunchSupportStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                SupportStatus _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_connectIqLaunchSupportStatus, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().connectIqLaunchSupportStatus();
                        return _result;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = SupportStatus.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public ConnectionState connectionState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ConnectionState _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_connectionState, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().connectionState();
                        return _result;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        // The connection state is rebuilt from the reply, so the caller holds a
                        // copy; later changes on the service are not reflected in it.
                        _result = ConnectionState.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int addConnectionListener(IConsumer consumer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    _data.writeStrongBinder(consumer != null ? consumer.asBinder() : null);
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_addConnectionListener, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().addConnectionListener(consumer);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public SupportStatus dataLoggingSupportStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                SupportStatus _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_dataLoggingSupportStatus, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().dataLoggingSupportStatus();
                        return _result;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = SupportStatus.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public GHException getLastError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                GHException _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_getLastError, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().getLastError();
                        return _result;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        // The error is unpacked through GHException.CREATOR from the reply, so the
                        // caller receives a fresh exception object and nothing is thrown.
                        _result = GHException.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int addLoggingListener(IConsumer consumer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    _data.writeStrongBinder(consumer != null ? consumer.asBinder() : null);
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_addLoggingListener, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().addLoggingListener(consumer);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int firmwareVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_firmwareVersion, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().firmwareVersion();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String friendlyName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_friendlyName, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().friendlyName();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public SupportStatus realTimeSupportStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                SupportStatus _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_realTimeSupportStatus, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().realTimeSupportStatus();
                        return _result;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = SupportStatus.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public RemoteFuture downloadLoggedData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                RemoteFuture _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_downloadLoggedData, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().downloadLoggedData();
                        return _result;
                    }

                    _reply.readException();
                    // The reply holds a binder, not data. Wrapping it gives a future whose calls
                    // go back to the service, or to the service's own object if both ends are in
                    // one process.
                    _result = RemoteFuture.RemoteFutureStub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int image() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_image, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().image();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public boolean isDownloadingLoggedData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                notDownloading:
                {
                    try {
                        _data.writeInterfaceToken("com.garmin.health.IDevice");
                        boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_isDownloadingLoggedData, _data, _reply, 0);
                        if (_status || IDevice.Stub.getDefaultImpl() == null) {
                            _reply.readException();
                            if (_reply.readInt() == 0) {
                                // Breaking out of the labeled block leaves the try, so the finally
                                // recycles both parcels before false is assigned below.
                                break notDownloading;
                            }

                            _result = true;
                            return _result;
                        }

                        _result = IDevice.Stub.getDefaultImpl().isDownloadingLoggedData();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }

                    return _result;
                }

                _result = false;
                return _result;
            }

            @Override
            public DeviceModel model() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                DeviceModel _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_model, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().model();
                        return _result;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = DeviceModel.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public SupportStatus notificationSupportStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                SupportStatus _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_notificationSupportStatus, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().notificationSupportStatus();
                        return _result;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = SupportStatus.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void samplingFrequency(AccelerometerSamplingRate samplingFrequency) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    if (samplingFrequency != null) {
                        _data.writeInt(1);
                        samplingFrequency.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_samplingFrequency, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        IDevice.Stub.getDefaultImpl().samplingFrequency(samplingFrequency);
                        return;
                    }

                    // This read exists only to surface a remote exception; without it a failure
                    // during samplingFrequency would go unnoticed.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public SetupState setupState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                SetupState _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_setupState, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().setupState();
                        return _result;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = SetupState.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public List<LoggingType> supportedLoggingTypes() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                // Held as a raw List because createTypedArrayList returns an ArrayList of
                // LoggingType, which the method returns as its typed list.
                List _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_supportedLoggingTypes, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().supportedLoggingTypes();
                        return _result;
                    }

                    _reply.readException();
                    // A count of -1 in the reply gives null here, not an empty list, so a null
                    // from the service reaches the caller as null.
                    _result = _reply.createTypedArrayList(LoggingType.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public List<RealTimeDataType> supportedRealTimeTypes() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                List _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_supportedRealTimeTypes, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().supportedRealTimeTypes();
                        return _result;
                    }

                    _reply.readException();
                    // Each element is rebuilt through RealTimeDataType.CREATOR in the order the
                    // service wrote them, so the list order is preserved.
                    _result = _reply.createTypedArrayList(RealTimeDataType.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public long unitId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                long _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_unitId, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().unitId();
                        return _result;
                    }

                    _reply.readException();
                    // Must be readLong to match the stub's writeLong; the id is 64 bits wide.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int setLoggingEnabled(LoggingType loggingType, boolean enabled, IConsumer consumer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    if (loggingType != null) {
                        _data.writeInt(1);
                        loggingType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // The boolean is sent as 1 or 0; the stub turns any nonzero int back into
                    // true.
                    _data.writeInt(enabled ? 1 : 0);
                    _data.writeStrongBinder(consumer != null ? consumer.asBinder() : null);
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_setLoggingEnabled, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().setLoggingEnabled(loggingType, enabled, consumer);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int startLoggingWithInterval(LoggingType loggingType, boolean enabled, int interval, IConsumer consumer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    if (loggingType != null) {
                        _data.writeInt(1);
                        loggingType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeInt(enabled ? 1 : 0);
                    // The interval follows the enabled flag and precedes the consumer, the order
                    // the stub reads them in.
                    _data.writeInt(interval);
                    _data.writeStrongBinder(consumer != null ? consumer.asBinder() : null);
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_startLoggingWithInterval, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().startLoggingWithInterval(loggingType, enabled, interval, consumer);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int setDeadband(boolean enabled, int deadband, IConsumer consumer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    _data.writeInt(enabled ? 1 : 0);
                    // The deadband int is sent as given; no range check happens on this side.
                    _data.writeInt(deadband);
                    _data.writeStrongBinder(consumer != null ? consumer.asBinder() : null);
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_setDeadband, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().setDeadband(enabled, deadband, consumer);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int configureActigraphy(ActigraphyConfiguration actigraphy1, ActigraphyConfiguration actigraphy2, ActigraphyConfiguration actigraphy3, IConsumer consumer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    // Each configuration gets its own flag and optional body, in order, so passing
                    // nulls for some of them keeps the later fields aligned.
                    if (actigraphy1 != null) {
                        _data.writeInt(1);
                        actigraphy1.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (actigraphy2 != null) {
                        _data.writeInt(1);
                        actigraphy2.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (actigraphy3 != null) {
                        _data.writeInt(1);
                        actigraphy3.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeStrongBinder(consumer != null ? consumer.asBinder() : null);
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_configureActigraphy, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().configureActigraphy(actigraphy1, actigraphy2, actigraphy3, consumer);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int setAllowSleep(boolean allowSleep, IConsumer consumer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    _data.writeInt(allowSleep ? 1 : 0);
                    _data.writeStrongBinder(consumer != null ? consumer.asBinder() : null);
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_setAllowSleep, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().setAllowSleep(allowSleep, consumer);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int launchConnectIqApp(IConsumer consumer, ConnectIqItem connectIqItem) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    // The binder goes before the item, mirroring the parameter order. The stub
                    // depends on that order when it reads.
                    _data.writeStrongBinder(consumer != null ? consumer.asBinder() : null);
                    if (connectIqItem != null) {
                        _data.writeInt(1);
                        connectIqItem.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_launchConnectIqApp, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().launchConnectIqApp(consumer, connectIqItem);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int removeConsumer(IConsumer consumer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.garmin.health.IDevice");
                    // The consumer is sent as the same binder reference used when it was
                    // registered, so the service can match it against the binders it already
                    // holds.
                    _data.writeStrongBinder(consumer != null ? consumer.asBinder() : null);
                    boolean _status = this.remote.transact(IDevice.Stub.TRANSACTION_removeConsumer, _data, _reply, 0);
                    if (!_status && IDevice.Stub.getDefaultImpl() != null) {
                        _result = IDevice.Stub.getDefaultImpl().removeConsumer(consumer);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Implementation that does nothing and returns empty values.
     */
    class DefaultIDevice implements IDevice {
        /**
         * A do-nothing implementation that suits the role of Stub.setDefaultImpl's fallback. Every
         * query returns null, zero or false, and every command returns 0 without doing anything.
         */
        @Override
        public IBinder asBinder() {
            // No binder backs this object, so it cannot be written into a parcel as a remote
            // reference.
            return null;
        }

        @Override
        public void samplingFrequency(AccelerometerSamplingRate samplingFrequency) throws RemoteException {
        }

        @Override
        public RemoteFuture downloadLoggedData() throws RemoteException {
            // No future is returned, so callers that chain on the download result must handle
            // null.
            return null;
        }

        @Override
        public boolean isDownloadingLoggedData() throws RemoteException {
            // Always reports that no download is in progress.
            return false;
        }

        @Override
        public String address() throws RemoteException {
            // A null address and, below, a null name and model are what callers see when this
            // fallback answers.
            return null;
        }

        @Override
        public String friendlyName() throws RemoteException {
            return null;
        }

        @Override
        public DeviceModel model() throws RemoteException {
            return null;
        }

        @Override
        public ConnectionState connectionState() throws RemoteException {
            return null;
        }

        @Override
        public int firmwareVersion() throws RemoteException {
            // Zero stands in for firmware version, unit id and image alike, so it cannot be told
            // apart from a real zero reported by a device.
            return 0;
        }

        @Override
        public long unitId() throws RemoteException {
            return 0L;
        }

        @Override
        public int image() throws RemoteException {
            return 0;
        }

        @Override
        public SetupState setupState() throws RemoteException {
            // Null setup and connection states mean callers must null-check before reading either
            // state.
            return null;
        }

        @Override
        public SupportStatus batteryPercentageSupportStatus() throws RemoteException {
            // All five support-status queries here return null rather than any status value.
            return null;
        }

        @Override
        public SupportStatus notificationSupportStatus() throws RemoteException {
            return null;
        }

        @Override
        public SupportStatus connectIqLaunchSupportStatus() throws RemoteException {
            return null;
        }

        @Override
        public SupportStatus dataLoggingSupportStatus() throws RemoteException {
            return null;
        }

        @Override
        public SupportStatus realTimeSupportStatus() throws RemoteException {
            return null;
        }

        @Override
        public List<LoggingType> supportedLoggingTypes() throws RemoteException {
            // Returns null, not an empty list, matching what the proxy yields when the service
            // sends a null list.
            return null;
        }

        @Override
        public List<RealTimeDataType> supportedRealTimeTypes() throws RemoteException {
            return null;
        }

        @Override
        public int stopLogging(LoggingType loggingType, IConsumer consumer) throws RemoteException {
            // Every command-style method here returns 0 and never calls the consumer it is given.
            return 0;
        }

        @Override
        public int setLoggingEnabled(LoggingType loggingType, boolean enabled, IConsumer consumer) throws RemoteException {
            return 0;
        }

        @Override
        public int startLoggingWithInterval(LoggingType loggingType, boolean enabled, int interval, IConsumer consumer) throws RemoteException {
            return 0;
        }

        @Override
        public int setDeadband(boolean enabled, int deadband, IConsumer consumer) throws RemoteException {
            return 0;
        }

        @Override
        public int addLoggingListener(IConsumer consumer) throws RemoteException {
            // Registering a listener here stores nothing, so no callbacks will ever arrive through
            // this implementation.
            return 0;
        }

        @Override
        public int configureActigraphy(ActigraphyConfiguration actigraphy1, ActigraphyConfiguration actigraphy2, ActigraphyConfiguration actigraphy3, IConsumer consumer) throws RemoteException {
            // All three configurations and the consumer are ignored, and 0 is returned.
            return 0;
        }

        @Override
        public int addDataListener(IConsumer consumer) throws RemoteException {
            return 0;
        }

        @Override
        public int setAllowSleep(boolean allowSleep, IConsumer consumer) throws RemoteException {
            return 0;
        }

        @Override
        public int addConnectionListener(IConsumer consumer) throws RemoteException {
            return 0;
        }

        @Override
        public int addStateListener(IConsumer consumer) throws RemoteException {
            return 0;
        }

        @Override
        public GHException getLastError() throws RemoteException {
            // A null error is what the proxy would also return when the service sends a zero flag.
            return null;
        }

        @Override
        public int launchConnectIqApp(IConsumer consumer, ConnectIqItem connectIqItem) throws RemoteException {
            // No app is launched and the consumer is never invoked.
            return 0;
        }

        @Override
        public int removeConsumer(IConsumer consumer) throws RemoteException {
            // Nothing was registered, so nothing is removed; the result is 0, as for every other
            // command here.
            return 0;
        }
    }
}
