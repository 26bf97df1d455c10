package com.garmin.health;

import android.os.Handler;
import android.os.RemoteException;

import com.garmin.health.customlog.AccelerometerConfiguration;
import com.garmin.health.customlog.ActigraphyConfiguration;
import com.garmin.health.customlog.LoggingError;
import com.garmin.health.customlog.LoggingSyncListener;
import com.garmin.health.customlog.LoggingType;
import com.garmin.health.customlog.ZeroCrossingConfiguration;
import com.garmin.health.service.result.ConnectIqItemsResult;
import com.garmin.health.settings.ConnectIqItem;
import com.garmin.health.settings.SupportStatus;
import com.garmin.health.sync.SyncException;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;

/**
 * A device of the SDK's service, seen from a client: each call goes over the device's binder. A
 * getter whose call fails answers null (0, false), and an operation's future fails.
 */
public abstract class RemoteDeviceProxy implements Device {
    protected final IDevice service;

    protected RemoteDeviceProxy(IDevice service) {
        this.service = service;
    }

    /**
     * A getter of the device.
     */
    private interface Query<T> {
        T ask() throws RemoteException;
    }

    private static <T> T query(Query<T> query, T otherwise) {
        try {
            return query.ask();
        } catch (RemoteException e) {
            AbstractGarminHealthService.logRemoteException(e);
            return otherwise;
        }
    }

    @Override public String address() { return query(service::address, null); }

    @Override public String friendlyName() { return query(service::friendlyName, null); }

    @Override public int firmwareVersion() { return query(service::firmwareVersion, 0); }

    @Override public long unitId() { return query(service::unitId, 0L); }

    @Override public int image() { return query(service::image, 0); }

    @Override public DeviceModel model() { return query(service::model, null); }

    @Override public ConnectionState connectionState() { return query(service::connectionState, null); }

    @Override public SetupState setupState() { return query(service::setupState, null); }

    @Override public SupportStatus notificationSupportStatus() { return query(service::notificationSupportStatus, null); }

    @Override public SupportStatus dataLoggingSupportStatus() { return query(service::dataLoggingSupportStatus, null); }

    @Override public SupportStatus connectIqLaunchSupportStatus() { return query(service::connectIqLaunchSupportStatus, null); }

    @Override public SupportStatus batteryPercentageSupportStatus() { return query(service::batteryPercentageSupportStatus, null); }

    @Override public SupportStatus loggingConfigurationSupportStatus() { return query(service::realTimeSupportStatus, null); }

    @Override
    public Set<LoggingType> supportedLoggingTypes() {
        List<LoggingType> types = query(service::supportedLoggingTypes, null);
        return types == null ? null : new HashSet<>(types);
    }

    /**
     * An operation whose answer comes back through the consumer.
     */
    private interface Operation {
        void start(IConsumer consumer) throws RemoteException;
    }

    /**
     * Starts the operation; the consumer settles the returned future, and a failed call fails it.
     */
    private static <T> ListenableFuture<T> operation(SettableFuture<T> future, Operation operation, IConsumer consumer) {
        try {
            operation.start(consumer);
        } catch (RemoteException e) {
            AbstractGarminHealthService.logRemoteException(e);
            future.setException(e);
        }
        return future;
    }

    /**
     * Answers that fail the future, and the logging answers that go to a callback.
     */
    private static class Answer<T> extends AbstractGarminHealthService.ConsumerAdapter {
        final SettableFuture<T> future;
        final Function1 callback;

        Answer(String identifier, SettableFuture<T> future, Function1 callback) {
            super(identifier);
            this.future = future;
            this.callback = callback;
        }

        @Override public void onException(GHException e) {
            future.setException(e.getThrowable());
        }

        @Override public void onLoggingError(LoggingError error) {
            callback.invoke(new Failure<>(error));
            future.set(null);
        }

        @Override public void onActigraphyConfigurations(List<ActigraphyConfiguration> configurations) {
            success(configurations);
        }

        @Override public void onAccelerometerConfiguration(AccelerometerConfiguration configuration) {
            success(configuration);
        }

        @Override public void onZeroCrossingConfiguration(ZeroCrossingConfiguration configuration) {
            success(configuration);
        }

        private void success(Object value) {
            callback.invoke(new Success<>(value));
            future.set(null);
        }
    }

    /**
     * @return the percentage, or null when the device did not tell it
     */
    @Override
    public ListenableFuture<Integer> batteryPercentage() {
        SettableFuture<Integer> future = SettableFuture.create();
        return operation(future, service::removeConsumer, new Answer<Integer>("batteryPercentage", future, null) {
            @Override public void onCount(int count) {
                future.set(count == Integer.MIN_VALUE ? null : count);
            }
        });
    }

    @Override
    public ListenableFuture<List<ConnectIqItem>> getLaunchableConnectIqApps() {
        SettableFuture<List<ConnectIqItem>> future = SettableFuture.create();
        return operation(future, service::addStateListener, new Answer<List<ConnectIqItem>>("getLaunchableConnectIqApps", future, null) {
            @Override public void onConnectIqItems(ConnectIqItemsResult items) {
                future.set(items.getItems());
            }
        });
    }

    @Override
    public ListenableFuture<Boolean> launchConnectIqApp(ConnectIqItem app) {
        SettableFuture<Boolean> future = SettableFuture.create();
        return operation(future, consumer -> service.launchConnectIqApp(consumer, app), new Answer<Boolean>("launchConnectIqApp", future, null) {
            @Override public void onFlag(boolean flag) {
                future.set(flag);
            }
        });
    }

    private ListenableFuture<Void> configuration(String name, Operation operation, Function1 callback) {
        SettableFuture<Void> future = SettableFuture.create();
        return operation(future, operation, new Answer<>(name, future, callback));
    }

    @Override
    public ListenableFuture<Void> getActigraphyConfigurations(Function1 callback) {
        return configuration("getActigraphyConfigurations", service::addDataListener, callback);
    }

    @Override
    public ListenableFuture<Void> setActigraphyConfigurations(ActigraphyConfiguration first, ActigraphyConfiguration second,
                                                              ActigraphyConfiguration third, Function1 callback) {
        return configuration("setActigraphyConfigurations", consumer -> service.configureActigraphy(first, second, third, consumer), callback);
    }

    @Override
    public ListenableFuture<Void> getAccelerometerConfiguration(Function1 callback) {
        return configuration("getAccelerometerConfiguration", service::addConnectionListener, callback);
    }

    @Override
    public ListenableFuture<Void> setAccelerometerConfiguration(boolean allowSleep, Function1 callback) {
        return configuration("setAccelerometerConfiguration", consumer -> service.setAllowSleep(allowSleep, consumer), callback);
    }

    @Override
    public ListenableFuture<Void> getZeroCrossingConfiguration(Function1 callback) {
        return configuration("getZeroCrossingConfiguration", service::addLoggingListener, callback);
    }

    @Override
    public ListenableFuture<Void> setZeroCrossingConfiguration(boolean enabled, short deadband, Function1 callback) {
        return configuration("setZeroCrossingConfiguration", consumer -> service.setDeadband(enabled, deadband, consumer), callback);
    }

    @Override
    public String toString() {
        return friendlyName() + " (" + address() + ")";
    }

    /**
     * A client's sync listener as the service calls it: each call reaches the listener through the
     * handler, with the device as a proxy.
     */
    public static class Listener extends ClientListener.ClientListenerStub {
        protected final LoggingSyncListener listener;
        private final Handler handler;
        private final long identifier = System.nanoTime();

        public Listener(LoggingSyncListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }

        @Override public long getIdentifier() { return identifier; }

        /**
         * LoggingSyncListener has no audit step.
         */
        @Override public void onSyncAuditComplete(IDevice device, boolean successful, FileSupplier auditFile) {
        }

        @Override public void onSyncComplete(IDevice device) {
            handler.post(() -> listener.onSyncComplete(new RemoteSyncProxy(device)));
        }

        @Override public void onSyncStarted(IDevice device) {
            handler.post(() -> listener.onSyncStarted(new RemoteSyncProxy(device)));
        }

        @Override public void onSyncFailed(IDevice device, GHException error) {
            SyncException e = error.getThrowable() instanceof SyncException ? (SyncException) error.getThrowable()
                    : new SyncException(error.getDetails());
            handler.post(() -> listener.onSyncFailed(new RemoteSyncProxy(device), e));
        }

        @Override public void onSyncProgress(IDevice device, int progress) {
            handler.post(() -> listener.onSyncProgress(new RemoteSyncProxy(device), progress));
        }
    }
}
