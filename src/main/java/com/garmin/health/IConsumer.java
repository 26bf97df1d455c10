/*
 * Defines result callbacks that a consumer receives over Android Binder, one method per kind of
 * result, such as a count, a flag, an exception or a logging configuration. IConsumerStub is the
 * receiving side: onTransact reads a call from a Parcel by transaction code and invokes the
 * matching method on the subclass. Its private proxy is the sending side: it writes the interface
 * token and arguments into a Parcel and transacts them on the remote binder. When the remote side
 * does not handle the code, the proxy falls back to a process-wide default implementation.
 * asInterface chooses between the local object and a proxy, and NoOpConsumer ignores every
 * callback.
 */
package com.garmin.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.health.customlog.AccelerometerConfiguration;
import com.garmin.health.customlog.ActigraphyConfiguration;
import com.garmin.health.customlog.LegacyLoggingResult;
import com.garmin.health.customlog.LoggingConfiguration;
import com.garmin.health.customlog.LoggingError;
import com.garmin.health.customlog.ZeroCrossingConfiguration;
import com.garmin.health.service.result.ConnectIqItemsResult;
import com.garmin.health.service.result.StringSetResult;

import java.util.List;

/**
 * Every method declares RemoteException because a call through the proxy crosses a process
 * boundary and the remote binder may no longer exist.
 */
public interface IConsumer extends IInterface {
    void onCount(int count) throws RemoteException;

    void onException(GHException e) throws RemoteException;

    void onAccelerometerConfiguration(AccelerometerConfiguration configuration) throws RemoteException;

    void onLegacyLoggingResult(LegacyLoggingResult legacyResult) throws RemoteException;

    void onLoggingConfiguration(LoggingConfiguration configuration) throws RemoteException;

    void onLoggingError(LoggingError loggingError) throws RemoteException;

    void onZeroCrossingConfiguration(ZeroCrossingConfiguration configuration) throws RemoteException;

    void onConnectIqItems(ConnectIqItemsResult items) throws RemoteException;

    void onStringSet(StringSetResult m) throws RemoteException;

    /**
     * The only list-typed callback; its argument is marshalled with typed-list calls instead of
     * the marker int used for single objects.
     */
    void onActigraphyConfigurations(List<ActigraphyConfiguration> configurations) throws RemoteException;

    void onFlag(boolean flag) throws RemoteException;

    /**
     * Subclasses implement the eleven callbacks and this base supplies the Binder plumbing, so one
     * instance can be handed to another process as an IBinder and receive calls there.
     */
    abstract class IConsumerStub extends Binder implements IConsumer {
        /**
         * Both sides must use the same descriptor: the proxy writes it as the interface token,
         * enforceInterface checks it, and INTERFACE_TRANSACTION returns it.
         */
        private static final String DESCRIPTOR = "com.garmin.health.IConsumer";
        /**
         * Transaction codes are part of the wire format. Renumbering or reusing a code makes a peer
         * built with the old numbers run a different method.
         */
        static final int TRANSACTION_onStringSet = 1;
        static final int TRANSACTION_onException = 2;
        static final int TRANSACTION_onFlag = 3;
        static final int TRANSACTION_onCount = 4;
        static final int TRANSACTION_onConnectIqItems = 5;
        static final int TRANSACTION_onLoggingConfiguration = 6;
        static final int TRANSACTION_onZeroCrossingConfiguration = 7;
        static final int TRANSACTION_onActigraphyConfigurations = 8;
        static final int TRANSACTION_onAccelerometerConfiguration = 9;
        static final int TRANSACTION_onLoggingError = 10;
        static final int TRANSACTION_onLegacyLoggingResult = 11;

        /**
         * attachInterface records this object as the local implementation for the descriptor,
         * which lets asInterface skip the proxy when caller and stub share a process.
         */
        public IConsumerStub() {
            this.attachInterface(this, "com.garmin.health.IConsumer");
        }

        /**
         * Returns null for a null binder. In the same process, queryLocalInterface yields the stub
         * itself and calls run as plain method calls with no Parcel. For a remote binder, a new
         * proxy is created on each call.
         */
        public static IConsumer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.garmin.health.IConsumer");
                return iin != null && iin instanceof IConsumer ? (IConsumer) iin : new IConsumer.IConsumerStub.IConsumerStubProxy(obj);
            }
        }

        /**
         * Sets the fallback used by every proxy, at most once. The first non-null impl is stored
         * and true is returned. A null impl returns false and leaves the slot empty. Any call made
         * after an impl is stored throws IllegalStateException, even with null.
         */
        public static boolean setDefaultImpl(IConsumer impl) {
            if (IConsumer.IConsumerStub.IConsumerStubProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                IConsumer.IConsumerStub.IConsumerStubProxy.defaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IConsumer getDefaultImpl() {
            return IConsumer.IConsumerStub.IConsumerStubProxy.defaultImpl;
        }

        /**
         * Each case checks the interface token first. enforceInterface throws SecurityException
         * when the caller's token differs from the descriptor, so a mismatched peer never reaches
         * the callback.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's query for the descriptor; it is answered
            // with the string alone, with no exception header.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch(code) {
                    case TRANSACTION_onStringSet:
                        data.enforceInterface("com.garmin.health.IConsumer");
                        // A nonzero marker int means a StringSetResult follows and is rebuilt
                        // through its CREATOR. Zero means the caller passed null, and null reaches
                        // the callback.
                        StringSetResult stringSet = data.readInt() != 0 ? StringSetResult.CREATOR.createFromParcel(data) : null;
                        this.onStringSet(stringSet);
                        // writeNoException writes the success header that the proxy's
                        // readException consumes. It comes after the callback returns, so a
                        // synchronous caller waits until the callback has finished.
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onException:
                        data.enforceInterface("com.garmin.health.IConsumer");
                        GHException exception = data.readInt() != 0 ? GHException.CREATOR.createFromParcel(data) : null;
                        this.onException(exception);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onFlag:
                        data.enforceInterface("com.garmin.health.IConsumer");
                        // The boolean travels as an int, and any nonzero value reads as true.
                        boolean flag = data.readInt() != 0;
                        this.onFlag(flag);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onCount:
                        data.enforceInterface("com.garmin.health.IConsumer");
                        // The count is read raw, with no marker, because an int cannot be null.
                        int count = data.readInt();
                        this.onCount(count);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onConnectIqItems:
                        data.enforceInterface("com.garmin.health.IConsumer");
                        ConnectIqItemsResult items = data.readInt() != 0 ? ConnectIqItemsResult.CREATOR.createFromParcel(data) : null;
                        this.onConnectIqItems(items);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onLoggingConfiguration:
                        data.enforceInterface("com.garmin.health.IConsumer");
                        LoggingConfiguration loggingConfiguration = data.readInt() != 0 ? com.garmin.health.customlog.LoggingConfiguration.CREATOR.createFromParcel(data) : null;
                        this.onLoggingConfiguration(loggingConfiguration);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onZeroCrossingConfiguration:
                        data.enforceInterface("com.garmin.health.IConsumer");
                        ZeroCrossingConfiguration zeroCrossingConfiguration = data.readInt() != 0 ? com.garmin.health.customlog.ZeroCrossingConfiguration.CREATOR.createFromParcel(data) : null;
                        this.onZeroCrossingConfiguration(zeroCrossingConfiguration);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onActigraphyConfigurations:
                        data.enforceInterface("com.garmin.health.IConsumer");
                        // No marker int is used here. writeTypedList on the sending side encodes
                        // the length and the null case itself, and createTypedArrayList turns them
                        // back into a new ArrayList or null.
                        List<ActigraphyConfiguration> actigraphyConfigurations = data.createTypedArrayList(com.garmin.health.customlog.ActigraphyConfiguration.CREATOR);
                        this.onActigraphyConfigurations(actigraphyConfigurations);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onAccelerometerConfiguration:
                        data.enforceInterface("com.garmin.health.IConsumer");
                        AccelerometerConfiguration accelerometerConfiguration = data.readInt() != 0 ? AccelerometerConfiguration.CREATOR.createFromParcel(data) : null;
                        this.onAccelerometerConfiguration(accelerometerConfiguration);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onLoggingError:
                        data.enforceInterface("com.garmin.health.IConsumer");
                        LoggingError loggingError = data.readInt() != 0 ? LoggingError.CREATOR.createFromParcel(data) : null;
                        this.onLoggingError(loggingError);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onLegacyLoggingResult:
                        data.enforceInterface("com.garmin.health.IConsumer");
                        LegacyLoggingResult legacyResult = data.readInt() != 0 ? LegacyLoggingResult.CREATOR.createFromParcel(data) : null;
                        this.onLegacyLoggingResult(legacyResult);
                        reply.writeNoException();
                        return true;
                    // Codes outside 1 to 11 go to Binder.onTransact, which handles the framework's
                    // own codes and returns false for the rest. That false result is what the
                    // proxy's transact call receives.
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.garmin.health.IConsumer");
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Sending side used for remote binders. Each method obtains two pooled Parcels, writes the
         * token and arguments in the same order onTransact reads them, and transacts with flags 0,
         * so the call blocks until the remote side replies.
         */
        private static class IConsumerStubProxy implements IConsumer {
            /**
             * Shared by all proxies; it is set only through setDefaultImpl and used only when
             * transact returns false.
             */
            public static IConsumer defaultImpl;
            private IBinder remote;

            /**
             * Holds the binder that asInterface wrapped; every call transacts on it.
             */
            IConsumerStubProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onStringSet(StringSetResult m) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.garmin.health.IConsumer");
                    if (m != null) {
                        _data.writeInt(1);
                        m.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // transact returns false when the remote side did not handle this code.
                    boolean _status = this.remote.transact(TRANSACTION_onStringSet, _data, _reply, 0);
                    // Example: a true status goes straight to readException. A false status with
                    // no default also reads the reply. A false status with a default calls the
                    // default locally with the same argument and skips the reply.
                    if (_status || IConsumerStub.getDefaultImpl() == null) {
                        // readException rethrows an exception the remote side wrote into the
                        // reply, or returns normally after a writeNoException header.
                        _reply.readException();
                        return;
                    }

                    IConsumerStub.getDefaultImpl().onStringSet(m);
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the proxy, so passing this consumer on sends the
                // original binder.
                return this.remote;
            }

            @Override
            public void onException(GHException e) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.garmin.health.IConsumer");
                    // The marker int written here is what onTransact tests before calling
                    // GHException.CREATOR, so the marker must stay ahead of the object's contents.
                    if (e != null) {
                        _data.writeInt(1);
                        e.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.remote.transact(TRANSACTION_onException, _data, _reply, 0);
                    if (_status || IConsumerStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IConsumerStub.getDefaultImpl().onException(e);
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onFlag(boolean flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.garmin.health.IConsumer");
                    // Written as 1 or 0 to match the nonzero test in onTransact.
                    _data.writeInt(flag ? 1 : 0);
                    boolean _status = this.remote.transact(TRANSACTION_onFlag, _data, _reply, 0);
                    if (_status || IConsumerStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IConsumerStub.getDefaultImpl().onFlag(flag);
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onCount(int count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.garmin.health.IConsumer");
                    // Written without a marker because onTransact reads the int directly.
                    _data.writeInt(count);
                    boolean _status = this.remote.transact(TRANSACTION_onCount, _data, _reply, 0);
                    if (_status || IConsumerStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IConsumerStub.getDefaultImpl().onCount(count);
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onConnectIqItems(ConnectIqItemsResult items) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.garmin.health.IConsumer");
                    if (items != null) {
                        _data.writeInt(1);
                        items.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.remote.transact(TRANSACTION_onConnectIqItems, _data, _reply, 0);
                    if (_status || IConsumerStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IConsumerStub.getDefaultImpl().onConnectIqItems(items);
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onLoggingConfiguration(LoggingConfiguration configuration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.garmin.health.IConsumer");
                    if (configuration != null) {
                        _data.writeInt(1);
                        configuration.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.remote.transact(TRANSACTION_onLoggingConfiguration, _data, _reply, 0);
                    if (_status || IConsumerStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IConsumerStub.getDefaultImpl().onLoggingConfiguration(configuration);
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onZeroCrossingConfiguration(ZeroCrossingConfiguration configuration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.garmin.health.IConsumer");
                    if (configuration != null) {
                        _data.writeInt(1);
                        configuration.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.remote.transact(TRANSACTION_onZeroCrossingConfiguration, _data, _reply, 0);
                    if (_status || IConsumerStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IConsumerStub.getDefaultImpl().onZeroCrossingConfiguration(configuration);
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onActigraphyConfigurations(List<ActigraphyConfiguration> configurations) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.garmin.health.IConsumer");
                    // writeTypedList writes each element through its writeToParcel and also
                    // encodes a null list, matching createTypedArrayList on the receiving side.
                    _data.writeTypedList(configurations);
                    boolean _status = this.remote.transact(TRANSACTION_onActigraphyConfigurations, _data, _reply, 0);
                    if (_status || IConsumerStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    // The default receives the same list object the caller passed, not a copy read
                    // back from a Parcel.
                    IConsumerStub.getDefaultImpl().onActigraphyConfigurations(configurations);
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onAccelerometerConfiguration(AccelerometerConfiguration configuration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.garmin.health.IConsumer");
                    if (configuration != null) {
                        _data.writeInt(1);
                        configuration.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.remote.transact(TRANSACTION_onAccelerometerConfiguration, _data, _reply, 0);
                    if (_status || IConsumerStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IConsumerStub.getDefaultImpl().onAccelerometerConfiguration(configuration);
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onLoggingError(LoggingError loggingError) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.garmin.health.IConsumer");
                    if (loggingError != null) {
                        _data.writeInt(1);
                        loggingError.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.remote.transact(TRANSACTION_onLoggingError, _data, _reply, 0);
                    if (_status || IConsumerStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IConsumerStub.getDefaultImpl().onLoggingError(loggingError);
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onLegacyLoggingResult(LegacyLoggingResult legacyResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.garmin.health.IConsumer");
                    if (legacyResult != null) {
                        _data.writeInt(1);
                        legacyResult.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.remote.transact(TRANSACTION_onLegacyLoggingResult, _data, _reply, 0);
                    if (_status || IConsumerStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IConsumerStub.getDefaultImpl().onLegacyLoggingResult(legacyResult);
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Returns the same descriptor string that the stub enforces; each proxy call still
             * writes the literal token itself.
             */
            public String getInterfaceDescriptor() {
                return "com.garmin.health.IConsumer";
            }
        }
    }

    /**
     * Every callback does nothing, and asBinder returns null, so this object has no Binder to hand
     * to another process and is reached only by direct calls.
     */
    class NoOpConsumer implements IConsumer {
        @Override
        public void onCount(int count) throws RemoteException {
        }

        @Override
        public void onException(GHException e) throws RemoteException {
        }

        @Override
        public void onAccelerometerConfiguration(AccelerometerConfiguration configuration) throws RemoteException {
        }

        @Override
        public void onLegacyLoggingResult(LegacyLoggingResult legacyResult) throws RemoteException {
        }

        @Override
        public void onLoggingConfiguration(LoggingConfiguration configuration) throws RemoteException {
        }

        @Override
        public void onLoggingError(LoggingError loggingError) throws RemoteException {
        }

        @Override
        public void onZeroCrossingConfiguration(ZeroCrossingConfiguration configuration) throws RemoteException {
        }

        @Override
        public void onConnectIqItems(ConnectIqItemsResult items) throws RemoteException {
        }

        @Override
        public void onStringSet(StringSetResult m) throws RemoteException {
        }

        @Override
        public void onActigraphyConfigurations(List<ActigraphyConfiguration> configurations) throws RemoteException {
        }

        @Override
        public void onFlag(boolean flag) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
