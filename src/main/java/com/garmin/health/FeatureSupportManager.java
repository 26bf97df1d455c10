/*
 * Tracks which optional features each paired device supports, keeping one support record per
 * device address in memory and persisting it through a database facade. Pairing checks compare the
 * stored record with the device's address, unit id and firmware version. When features are unknown
 * or need a retry, a query object is built for each one and handed to a per-address runner, which
 * executes them one after another on a background executor. Queries that need a live connection
 * block on a settable future; either the device's answer or a disconnect event completes it. When
 * a runner finishes, its record is stored and the in-memory map is updated. Registered listeners
 * are then told setup is complete, and disconnect or unpair events cancel runners or drop stored
 * state.
 */
package com.garmin.health;

import com.garmin.health.bluetooth.FailureCode;
import com.garmin.health.customlog.DataSource;
import com.garmin.health.internal.SupportedCapability;
import com.garmin.health.proto.HSAProto;
import com.garmin.health.settings.ConnectIqItem;
import com.garmin.health.settings.Feature;
import com.garmin.health.settings.SupportStatus;
import com.garmin.proto.generated.GDIConnectIQInstalledApps;
import com.garmin.proto.generated.GDIDeviceStatus;
import com.garmin.proto.generated.GDIHSAData;
import com.google.common.base.Throwables;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manager class responsible for keeping track of device feature support.  The support
 * information is persisted in a database and kept in memory.
 */
public class FeatureSupportManager implements DevicePairedStateListener, DeviceConnectionStateListener {

    private static final Logger2 log = Logger2.getLogger(FeatureSupportManager.class);
    /**
     * Latest known support record per device address, read by every status getter. It is filled
     * from the database at construction and replaced only when a runner finishes successfully.
     */
    private final Map<String, SupportDto> supportByAddress;
    /**
     * Listeners told when a runner's results have been stored. Being a set, adding the same
     * listener twice keeps one entry, and iteration works on a snapshot while listeners are added
     * or removed.
     */
    private final CopyOnWriteArraySet<FeatureSupportListener> listeners;
    private final FeatureSupportStorage.FeatureSupportDatabase featureSupportDatabase;
    private final ProtobufManager protobufManager;
    private final ConfigurationProvider configurationProvider;
    /**
     * Addresses with a runner in flight; a successful add to this set is the guard that lets a
     * runner start for a device, so at most one runner per address is started from
     * startSupportQueries.
     */
    private final CopyOnWriteArraySet<String> pendingAddresses;
    /**
     * Runner per address, kept so a disconnect can cancel it; it is removed together with the
     * pending address once the runner's future completes.
     */
    private final Map<String, SupportQueryRunner> runnersByAddress;
    private final ConnectionStateProvider connectionStateProvider;

    public FeatureSupportManager(FeatureSupportStorage.FeatureSupportDatabase featureSupportDatabase, ProtobufManager protobufManager,
            ConfigurationProvider configurationProvider, ConnectionStateProvider connectionStateProvider) {
        // Concurrent collections because background executor tasks, future callbacks and callers
        // on other threads all read and change them.
        supportByAddress = new ConcurrentHashMap<>();
        listeners = new CopyOnWriteArraySet<>();
        pendingAddresses = new CopyOnWriteArraySet<>();
        runnersByAddress = new ConcurrentHashMap<>();
        this.featureSupportDatabase = featureSupportDatabase;
        this.protobufManager = protobufManager;
        this.configurationProvider = configurationProvider;
        this.connectionStateProvider = connectionStateProvider;
        // Stored records are loaded before the constructor returns, blocking until the database
        // query finishes.
        loadSupportFromDatabase();
    }

    /**
     * Load feature support information from the database to keep in memory.
     */
    private void loadSupportFromDatabase() {
        try {
            // getChecked blocks on the database future and rethrows any failure as an Exception,
            // which the catch below handles.
            for (SupportDto support : Futures.getChecked(featureSupportDatabase.getAll(), Exception.class)) {
                supportByAddress.put(support.getDeviceAddress(), support);
            }
        } catch (Exception e) {
            // Construction still succeeds; records put before the failure stay in memory, and
            // devices whose records were not loaded are treated as unregistered by
            // verifyFeatureSupport.
            log.error("Failed to initialize feature support.", e);
        }
    }

    /**
     * Remove a specific FeatureSupportListener.
     */
    public void removeListener(FeatureSupportListener listener) {
        listeners.remove(listener);
    }

    /**
     * Register a new device for feature support.
     */
    public void registerDevice(CoreDevice device) {
        log.info("Registering new device=%s for feature support.", device.address());
        // The record starts from the address, unit id and firmware version, the same three values
        // that matchesDevice later compares to decide whether the device changed.
        SupportDto support = new SupportDto(device.address(), device.unitId(), device.firmwareVersion());
        // Saved to the database before being put in memory and before any query runs, so a later
        // verifyFeatureSupport finds a record instead of treating the device as new.
        featureSupportDatabase.save(support);
        supportByAddress.put(device.address(), support);
        // Queries run asynchronously; this call returns once the runner has been submitted, or at
        // once if one is already pending for the address.
        startSupportQueries(device, support);
    }

    /**
     * Verifies that a device is setup and ready to be used with its current feature support
     * information.  If we are unsure about feature support assume that verification is not complete
     * and run any necessary operations for device feature support.
     */
    public PairingResult verifyFeatureSupport(CoreDevice device) {
        log.info("Verifying feature support for device=%s.", device.address());
        // The checks below run in a fixed order and the first one that matches decides both the
        // action and the returned PairingResult.
        SupportDto support = supportByAddress.get(device.address());
        // No record yet: the device is registered from scratch and the caller sees NEW_PAIR.
        if (support == null) {
            log.info("Device=%s not currently registered for feature support.", device.address());
            registerDevice(device);
            return PairingResult.NEW_PAIR;
        }
        // A record made for a different unit id or firmware is removed from the database and from
        // memory before re-registering, so every feature is queried again; the caller sees
        // SOFTWARE_UPDATE.
        if (!support.matchesDevice(device.address(), device.unitId(), device.firmwareVersion())) {
            log.info("Device=%s is not up to date, or SDK has reset support.", device.address());
            featureSupportDatabase.clear(device.address());
            supportByAddress.remove(device.address());
            registerDevice(device);
            return PairingResult.SOFTWARE_UPDATE;
        }
        // Both conditions are needed; a record that is not complete but has no unknown features
        // falls through to the retry check instead.
        if (!support.isComplete() && !support.getUnknownFeatures().isEmpty()) {
            log.info("Device=%s is feature support queries not complete.", device.address());
            startSupportQueries(device, support);
            return PairingResult.NEW_PAIR;
        }
        // Retry features restart the queries, yet the result is ALREADY_PAIRED rather than
        // NEW_PAIR, unlike the unknown-features case above.
        if (!support.getRetryFeatures().isEmpty()) {
            log.info("Device=%s needs to retry some features.", device.address());
            startSupportQueries(device, support);
            return PairingResult.ALREADY_PAIRED;
        }
        log.info("Device=%s is already setup.", device.address());
        return PairingResult.ALREADY_PAIRED;
    }

    /**
     * When a device is disconnected we should cancel any setup operations that might still be
     * running.
     */
    @Override
    public void onDeviceDisconnected(Device device) {
        // The work is submitted to the background executor, so this connection callback returns
        // without waiting for it.
        BackgroundExecutors.register(BackgroundExecutors.executor().submit(() -> {
            // Removing the pending address first lets the next verifyFeatureSupport start a fresh
            // runner for this device.
            pendingAddresses.remove(device.address());
            SupportQueryRunner runner = runnersByAddress.get(device.address());
            if (runner != null) {
                // cancel only sets a flag: the query in progress finishes and the runner stops
                // before the next one. The partial record it returns still goes through the
                // success callback and is stored.
                runner.cancel();
            }
        }));
    }

    /**
     * Remove any support information we had stored related to a device once it's been
     * uninitialized.
     */
    @Override
    public void onDeviceUnpaired(String macAddress) {
        // Also runs on the background executor, so the unpair callback returns before the record
        // is gone.
        BackgroundExecutors.register(BackgroundExecutors.executor().submit(() -> {
            log.debug("Removing Feature Support Information for Forgotten Device.");
            // After removal from the database, the map and the pending set, status getters report
            // DISCONNECTED_UNKNOWN and a later pairing registers the device as new.
            featureSupportDatabase.delete(macAddress);
            supportByAddress.remove(macAddress);
            pendingAddresses.remove(macAddress);
        }));
    }

    /**
     * Only disconnect and unpair events change state in this manager; the remaining listener
     * callbacks are intentionally empty.
     */
    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public void onDeviceConnected(Device device) {
    }

    @Override
    public void onDeviceConnectionFailed(Device device, FailureCode failure) {
    }

    @Override
    public void onDevicePaired(Device device) {
    }

    /**
     * Peek the setup state of a device - this allows the client to understand whether the device
     * needs to be setup or not yet.  If the operation returns {@link SetupState#COMPLETE} then
     * setup is considered complete.  This differs from verify setup in which a registration action
     * may occur.
     */
    public SetupState peekSetupState(CoreDevice device) {
        log.info("Peeking feature support for device=%s.", device.address());
        // Same decision order as verifyFeatureSupport, but nothing is registered, cleared or
        // started; only a SetupState is reported.
        SupportDto support = supportByAddress.get(device.address());
        if (support == null) {
            log.info("No support for device has been registered. [device=%s]",
                    device.address());
            // Where verifyFeatureSupport would register the device, peeking reports
            // WAITING_UNFINISHED and leaves the map unchanged.
            return SetupState.WAITING_UNFINISHED;
        }
        if (!support.matchesDevice(device.address(), device.unitId(), device.firmwareVersion())) {
            log.info("Device [device=%s] is out of data, support needs to be updated.",
                    device.address());
            // An outdated record reports IN_PROGRESS even though no queries run until
            // verifyFeatureSupport replaces it.
            return SetupState.IN_PROGRESS;
        }
        if (!support.isComplete() && !support.getUnknownFeatures().isEmpty()) {
            // Device is either not setup yet or needs to be updated.
            log.info("Device [device=%s] support is not complete. [support=%s]",
                    device.address(), support);
            return SetupState.IN_PROGRESS;
        }
        if (!support.getRetryFeatures().isEmpty()) {
            log.info("Device [device=%s] support is requires retries. [support=%s]",
                    device.address(), support);
            return SetupState.IN_PROGRESS;
        }
        log.info("Device [device=%s] is already setup", device.address());
        return SetupState.COMPLETE;
    }

    /**
     * Convenience method to query the supported DataSource types for a device.
     */
    public Set<DataSource> getDataSources(String macAddress) {
        // An unknown address yields null rather than an empty set, so callers can tell a missing
        // record from a device with no sources.
        SupportDto support = supportByAddress.get(macAddress);
        if (support == null) {
            return null;
        }
        return support.getDataSources();
    }

    /**
     * Convenience method to register for callbacks once device setup is complete.
     */
    public void addListener(FeatureSupportListener listener) {
        // Listeners are called only from the success path of a runner in startSupportQueries, once
        // per completed runner.
        listeners.add(listener);
    }

    /**
     * Runs queries for different features that the SDK supports and requires runtime verification.
     */
    private void startSupportQueries(final CoreDevice device, final SupportDto supportDto) {
        log.info("Device=%s starting support queries.", device.address());
        // One query is built for each feature in the unknown set plus the retry set; a feature
        // with no case in the switch gets no query.
        List<SupportQuery> queryList = new ArrayList<>();
        Set<Feature> features = supportDto.getUnknownFeatures();
        // Because the features are combined in a set, a feature that is both unknown and marked
        // for retry yields a single query.
        features.addAll(supportDto.getRetryFeatures());
        for (Feature feature : features) {
            // Each case pairs a Feature with its query class and the collaborators that class
            // needs; the connection-aware ones also take the connection state provider.
            switch(feature) {
                case CONNECT_IQ_APP_LAUNCH:
                    log.info("Device=%s: Queueing Query for Connect IQ App Launch.", device.address());
                    queryList.add(new ConnectIqAppLaunchQuery(device, protobufManager,
                            configurationProvider));
                    break;
                case ENHANCED_SLEEP:
                    log.info("Device=%s: Queueing Query for Enhanced Sleep.", device.address());
                    queryList.add(new EnhancedSleepQuery(device, configurationProvider));
                    break;
                case NOTIFICATIONS:
                    log.info("Device=%s: Queueing Query for Notification Support.", device.address());
                    queryList.add(new NotificationsQuery(device, configurationProvider));
                    break;
                case ON_DEMAND_BATTERY_PERCENTAGE:
                    log.info("Device=%s: Queueing Query for On Demand Battery Life.", device.address());
                    queryList.add(new OnDemandBatteryQuery(device, protobufManager,
                            configurationProvider, connectionStateProvider));
                    break;
                case DATA_LOGGING:
                    log.info("Device=%s: Queueing Query for Data Logging", device.address());
                    queryList.add(new DataLoggingQuery(device, protobufManager,
                            configurationProvider, connectionStateProvider));
                    break;
                case REAL_TIME_SETTINGS:
                    log.info("Device=%s: Queueing Query for Real-Time Settings.", device.address());
                    queryList.add(new RealTimeSettingsQuery(device, configurationProvider));
                    break;
                case GYM_MODE:
                    log.info("Device=%s: Queueing Query for Gym Mode", device.address());
                    queryList.add(new GymModeQuery(device, connectionStateProvider));
                    break;
                case PERSISTENT_CONNECTION:
                    log.info("Device=%s: Queueing Query for Persistent Connection.", device.address());
                    queryList.add(new PersistentConnectionQuery(device));
                    break;
                case CONNECT_IQ_APP_MANAGEMENT:
                    log.info("Device=%s: Queueing Query for Connect IQ App Management", device.address());
                    queryList.add(new ConnectIqAppManagementQuery(device, configurationProvider));
                    break;
            }
        }
        // add returns false when a runner for this address is already in flight; the list built
        // above is then dropped and the running queries are left alone.
        if (pendingAddresses.add(device.address())) {
            // The runner is given the record from the map; results reach supportByAddress only
            // through onSuccess below.
            SupportQueryRunner queryRunner = new SupportQueryRunner(queryList, supportDto);
            runnersByAddress.put(device.address(), queryRunner);
            // execute submits the whole query loop as one background task and returns that task's
            // future.
            ListenableFuture<SupportDto> returnedDto = queryRunner.execute();
            Futures.addCallback(returnedDto, new FutureCallback<SupportDto>() {
                @Override
                public void onSuccess(SupportDto dto) {
                    try {
                        // A null result is turned into an exception so the catch hands it to
                        // onFailure, where it is logged instead of stored.
                        if (dto == null) {
                            throw new IllegalStateException("Device Feature DTO should not be null"
                                    + " after setup completes.");
                        }
                        // The database write is awaited before the map is updated and listeners
                        // run, so listeners reading either see the new record. If the write fails,
                        // onFailure only logs, and neither the map nor any listener sees the
                        // result.
                        Futures.getChecked(featureSupportDatabase.storeAsync(dto), Exception.class);
                        supportByAddress.put(dto.getDeviceAddress(), dto);

                        //call/dispatch listeners to be notified about device setup completion
                        PriorityQueue<FeatureSupportListener> prioritizedListeners =
                                new PriorityQueue<>(listeners);    //will be sorted by listener priority
                        // Order comes from the listeners' natural ordering, since both
                        // PriorityQueue and sorted() compare elements directly; the sorted array
                        // fixes the dispatch order.
                        for (FeatureSupportListener listener : prioritizedListeners.stream().sorted().toArray(FeatureSupportListener[]::new)) {
                            log.info("Informing listener [%s] that device setup has completed, priority [%s]",
                                    listener.getClass().getSimpleName(), listener.getPriority());
                            // A SECOND_BLOCKING_OP listener runs on this callback thread and must
                            // return before later listeners are dispatched. Every other priority
                            // is submitted to the executor, so those may run concurrently and in
                            // any order once submitted.
                            if (listener.getPriority() == FeatureSupportListener.Priority.SECOND_BLOCKING_OP) {
                                // let this listener complete before notifying the next listeners
                                try {
                                    listener.onSetupComplete(dto.getDeviceAddress());
                                } catch (Exception e) {
                                    //just in case we have a badly-implemented listener
                                    // that throws an exception that it shouldn't throw.
                                    log.warn("Issue occurred while synchronously calling onSetupComplete() after device setup.");
                                }
                            } else {
                                BackgroundExecutors.executor().submit(() -> {
                                    // An exception thrown here ends up in the discarded future
                                    // returned by submit and does not reach onFailure.
                                    listener.onSetupComplete(dto.getDeviceAddress());
                                });
                            }
                        }
                    } catch (Exception ex) {
                        // Storage or dispatch failures reuse the failure handler, which only logs;
                        // listeners after a storage failure are not called.
                        onFailure(ex);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    log.error("Error updating Feature Support.", t);
                }
            }, BackgroundExecutors.executor());
            // Cleanup is attached apart from the callback so it runs on success, failure or
            // cancellation alike; it frees the address so the next verifyFeatureSupport can start
            // a new runner.
            returnedDto.addListener(() -> {
                pendingAddresses.remove(device.address());
                runnersByAddress.remove(device.address());
            }, BackgroundExecutors.executor());
        }
    }

    /**
     * No record gives DISCONNECTED_UNKNOWN; otherwise the record's isSupported flag picks ENABLED
     * or NOT_SUPPORTED.
     */
    public SupportStatus getSupportStatus(String macAddress) {
        final SupportDto supportDto = supportByAddress.get(macAddress);
        if (supportDto == null) {
            return SupportStatus.DISCONNECTED_UNKNOWN;
        }
        return supportDto.isSupported() ? SupportStatus.ENABLED : SupportStatus.NOT_SUPPORTED;
    }

    public SupportStatus getFeatureSupportStatus(String macAddress, Feature feature) {
        final SupportDto supportDto = supportByAddress.get(macAddress);
        if (supportDto == null) {
            return SupportStatus.DISCONNECTED_UNKNOWN;
        }
        // A record with no status for this feature reports WAITING_UNKNOWN, so callers always get
        // a non-null status.
        SupportStatus status = supportDto.getFeatureStatus(feature);
        return status == null
                ? SupportStatus.WAITING_UNKNOWN
                : status;
    }

    /**
     * Same mapping as getSupportStatus: a missing record first, then the record's isSupported
     * flag.
     */
    public SupportStatus getBasicSupportStatus(String macAddress) {
        final SupportDto supportDto = supportByAddress.get(macAddress);
        if (supportDto == null) {
            return SupportStatus.DISCONNECTED_UNKNOWN;
        }
        return supportDto.isSupported()
                ? SupportStatus.ENABLED
                : SupportStatus.NOT_SUPPORTED;
    }

    /**
     * Manager class that runs each support query in a loop until all features have been verified
     * to either not be supported or supported.
     */
    public static class SupportQueryRunner {
        /**
         * Set by cancel, possibly from another thread, and read by the loop only between queries,
         * so the query in progress always runs to its end.
         */
        private boolean cancelled;
        /**
         * Capacity equals the number of Feature values, one slot per feature; passing more queries
         * makes addAll in the constructor throw IllegalStateException.
         */
        private final ArrayBlockingQueue<SupportQuery> pendingQueries;
        /**
         * Record threaded through the queries: each query receives the record returned by the one
         * before it.
         */
        private SupportDto supportDto;

        private SupportQueryRunner(List<SupportQuery> ops, SupportDto supportDto) {
            cancelled = false;
            pendingQueries = new ArrayBlockingQueue<>(Feature.values().length);
            pendingQueries.addAll(ops);
            // The runner works on a new SupportDto built from the caller's, not on the instance
            // held in supportByAddress.
            this.supportDto = new SupportDto(supportDto);
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * The returned future completes with the final record once the queue is empty or the
         * runner has been cancelled.
         */
        public ListenableFuture<SupportDto> execute() {
            return BackgroundExecutors.executor().submit(() -> {
                // Queries are drained in queue order on a single background task, so a query
                // blocking on the device holds up every query behind it.
                SupportQuery currentOp = pendingQueries.poll();
                // Cancellation is checked only here, before each query starts.
                while (currentOp != null && !cancelled) {
                    log.info("Device=%s Running Support Operation: %s", currentOp.address,
                            currentOp.feature.name());
                    try {
                        // execute replaces the record reference; if it throws, supportDto keeps
                        // the value it had before this query.
                        supportDto = currentOp.execute(supportDto);
                    } catch(Throwable t) {
                        // These should be handled by the queries, however if they're not - requeue:
                        log.info("Device=%s Support Operation Failed: %s with Exception=%s",
                                currentOp.address, currentOp.feature.name(), t.getMessage());
                        log.error("Full Feature Support Error:", t);
                        // The failed query goes to the back of the queue. There is always room
                        // because it was just polled, and it keeps coming back until it completes
                        // without throwing or the runner is cancelled.
                        pendingQueries.add(currentOp);
                    }
                    log.info("Device=%s Support Operation Complete, Cleaning Up: %s",
                            currentOp.address, currentOp.feature.name());
                    // setUp() runs after every query, including one that threw.
                    // ConnectionAwareQuery uses it to stop listening for connection events.
                    currentOp.setUp();
                    // The next query is fetched before the completion check, but that check
                    // depends only on the record.
                    currentOp = pendingQueries.poll();
                    // The record is marked complete only when both its retry and unknown sets are
                    // empty after a query; otherwise its completeness is left as it was.
                    if (supportDto.getRetryFeatures().isEmpty() && supportDto.getUnknownFeatures().isEmpty()) {
                        log.info("All operations completed for [device=%s], setting overall support status"
                                + " complete.", supportDto.getDeviceAddress());
                        supportDto.setComplete(true);
                    } else {
                        log.info("Some support operations remain for [device=%s]: [retryFeatures=%s], "
                                        + "[unknownFeatures=%s]",
                                supportDto.getDeviceAddress(), supportDto.getRetryFeatures(),
                                supportDto.getUnknownFeatures());
                    }

                }
                // Returned even after cancellation or with queries outstanding, so the success
                // callback stores partial progress.
                return supportDto;
            });
        }
    }

    /**
     * Convenience class to keep query logic for each Feature in one place
     */
    public abstract static class SupportQuery {

        protected final String address;
        protected final long unitId;
        protected final DeviceModel deviceModel;
        /**
         * Feature whose status execute reads before the query and writes back afterwards.
         */
        private final Feature feature;

        /**
         * Address, unit id and model are read from the device once here and kept for every run of
         * the query.
         */
        public SupportQuery(CoreDevice coreDevice, Feature feature){
            this(coreDevice.address(), coreDevice.unitId(), coreDevice.model(), feature);
        }

        protected SupportQuery(final String address, final long unitId, final DeviceModel deviceModel, final Feature feature) {
            this.address = address;
            this.unitId = unitId;
            this.deviceModel = deviceModel;
            this.feature = feature;
        }

        /**
         * Runs queryStatus and then collectResults, writes the resulting status for this query's
         * feature into the record, and returns that record for the runner to pass on.
         */
        public SupportDto execute(SupportDto supportDto) throws Throwable {
            // A null record is returned unchanged and nothing is queried.
            if (supportDto == null){
                return null;
            }

            // The status before this run lets the check below apply RECONNECTING_UNKNOWN at most
            // once in a row.
            SupportStatus originalStatus = supportDto.getFeatureStatus(feature);

            // Starts as NOT_SUPPORTED, so a timeout, whose exception is swallowed below, leaves
            // that status in place.
            SupportStatus newStatus = SupportStatus.NOT_SUPPORTED;
            try {
                newStatus = queryStatus();
                // collectResults runs only when queryStatus returned normally, so extra data from
                // a failed or timed-out run is never copied into the record.
                collectResults(supportDto);
            } catch (Exception e) {
                //first, figure out the real exception that was thrown
                Throwable rootCause = Throwables.getRootCause(e);

                //Only propagate non-timeout-related exceptions; on a timeout the status
                // stays NOT_SUPPORTED.
                if (!(rootCause instanceof TimeoutException)) {
                    // The unwrapped root cause is thrown, not the wrapper; the runner catches it
                    // and re-queues the query, and the feature's stored status stays as it was.
                    throw rootCause;
                }
            }

            // if we still can't figure out support perhaps we're waiting on connection?
            if (   newStatus != SupportStatus.ENABLED
                    && waitsForConnection()
                    && originalStatus != SupportStatus.RECONNECTING_UNKNOWN) {
                // Example: a connection-dependent query returns WAITING_UNKNOWN while the stored
                // status is WAITING_UNKNOWN, so RECONNECTING_UNKNOWN is stored. On the next run
                // the original is RECONNECTING_UNKNOWN, the branch is skipped and WAITING_UNKNOWN
                // is stored. ENABLED always skips this branch.
                newStatus = SupportStatus.RECONNECTING_UNKNOWN;

                supportDto.setFeatureStatus(feature, newStatus);

                return supportDto;
            }
            // Queries that do not wait for a connection, or that got ENABLED, store the queried
            // status as it is.
            supportDto.setFeatureStatus(feature, newStatus);

            return supportDto;
        }

        /**
         * Returns this feature's status and may block on the device; exceptions whose root cause
         * is not a timeout reach the runner through execute.
         */
        public abstract SupportStatus queryStatus() throws Exception;

        /**
         * When true, a non-ENABLED result is first stored as RECONNECTING_UNKNOWN, as execute
         * shows.
         */
        protected abstract boolean waitsForConnection();

        /**
         * Called after the query has run, so a query can perform any cleanup it requires.
         */
        protected void setUp() {}

        /**
         * Collect the results of the query so they can be persisted.  This is overridden by any
         * classes which need to record more information than just the result status, such as
         * {@link FeatureSupportManager.DataLoggingQuery}.
         */
        protected void collectResults(SupportDto dto) {}
    }

    /**
     * Decides real-time settings support from the reported capability ids alone, without a request
     * to the device.
     */
    public static class RealTimeSettingsQuery extends SupportQuery {

        private final ConfigurationProvider configurationProvider;

        public RealTimeSettingsQuery(CoreDevice device, ConfigurationProvider configurationProvider) {
            super(device, Feature.REAL_TIME_SETTINGS);
            this.configurationProvider = configurationProvider;
        }

        @Override
        public SupportStatus queryStatus() {
            // Ids are compared with SupportedCapability ordinals, so the set holds ordinal
            // positions. A null set means no capabilities are known for the address yet and is
            // reported as DISCONNECTED_UNKNOWN.
            Set<Integer> capabilities = configurationProvider.getCapabilities(address);
            if (capabilities == null) {
                return SupportStatus.DISCONNECTED_UNKNOWN;
            }
            if (capabilities.contains(SupportedCapability.REALTIME_SETTINGS.ordinal())) {
                return SupportStatus.ENABLED;
            }
            return SupportStatus.NOT_SUPPORTED;
        }

        @Override
        protected boolean waitsForConnection() {
            return false;
        }
    }

    /**
     * Decides persistent connection support from the device model alone; nothing is sent to the
     * device.
     */
    public static class PersistentConnectionQuery extends SupportQuery {

        public PersistentConnectionQuery(CoreDevice device) {
            super(device.address(), device.unitId(), device.model(), Feature.PERSISTENT_CONNECTION);
        }

        @Override
        public SupportStatus queryStatus() throws Exception {
            // A null model counts as unsupported; two models are matched by their enum name string
            // instead of a constant, and every other model gets ENABLED.
            if (deviceModel == null
                    || DeviceModel.VIVOFIT_FAMILY.contains(deviceModel)
                    || deviceModel.name().equals("CANNONDALE_SPEED_SENSOR")
                    || deviceModel.name().equals("MISSION")) {
                return SupportStatus.NOT_SUPPORTED;
            }
            return SupportStatus.ENABLED;
        }

        @Override
        protected boolean waitsForConnection() {
            return false;
        }
    }

    public static class NotificationsQuery extends SupportQuery {

        private final ConfigurationProvider configurationProvider;

        public NotificationsQuery(CoreDevice device, ConfigurationProvider configurationProvider) {
            super(device.address(), device.unitId(), device.model(), Feature.NOTIFICATIONS);
            this.configurationProvider = configurationProvider;
        }

        @Override
        public SupportStatus queryStatus() throws Exception {
            // Same capability-set pattern as the real-time settings query, checking a different
            // capability ordinal.
            Set<Integer> ids = configurationProvider.getCapabilities(address);
            if (ids == null) {
                return SupportStatus.DISCONNECTED_UNKNOWN;
            }
            if (ids.contains(SupportedCapability.GNCS.ordinal())) {
                return SupportStatus.ENABLED;
            }
            return SupportStatus.NOT_SUPPORTED;
        }

        @Override
        protected boolean waitsForConnection() {
            return false;
        }
    }

    /**
     * Convenience class to hold important support queries that can only be run when the device
     * is connected.
     */
    public static abstract class ConnectionAwareQuery extends SupportQuery implements DeviceConnectionStateListener {

        /**
         * Provider used both to read the current state and to register this query as a disconnect
         * listener.
         */
        private final ConnectionStateProvider connectionStateProvider;
        /**
         * Created fresh on each queryStatus call; compareAndSet from CONNECTED means only the
         * first change away from CONNECTED is kept, whether it comes from the provider or from a
         * disconnect event.
         */
        private AtomicReference<ConnectionState> connectionState;
        /**
         * Future that queryStatus blocks on. performQuery and a disconnect event both try to
         * complete it, and only the first set takes effect on a SettableFuture.
         */
        private SettableFuture<SupportStatus> statusFuture;

        public ConnectionAwareQuery(CoreDevice device, Feature feature, ConnectionStateProvider connectionStateProvider) {
            super(device.address(), device.unitId(), device.model(), feature);
            this.connectionStateProvider = connectionStateProvider;
        }

        /**
         * Implementations complete the given future with a status or an exception; until they do,
         * or a disconnect arrives, queryStatus stays blocked.
         */
        public abstract void performQuery(SettableFuture<SupportStatus> completeFuture);

        @Override
        protected void setUp() {
            connectionStateProvider.removeListener(this);
        }

        @Override
        public SupportStatus queryStatus() throws Exception {
            // Reset on every run so neither the state nor the future of an earlier attempt is
            // reused.
            connectionState = new AtomicReference<>(ConnectionState.CONNECTED);
            statusFuture = SettableFuture.create();
            // The listener is added before the state is read, so a disconnect right after the read
            // still completes statusFuture.
            connectionStateProvider.addListener(this);
            ConnectionState currentState = connectionStateProvider.getConnectionState(address);
            // No known connection state for the address ends the run with WAITING_UNKNOWN before
            // any device query.
            if (currentState == null) {
                return SupportStatus.WAITING_UNKNOWN;
            }
            // The reference moves from CONNECTED to the provider's state unless a disconnect event
            // changed it first. Example: the provider reports a non-connected state, so the else
            // branch returns WAITING_UNKNOWN.
            connectionState.compareAndSet(ConnectionState.CONNECTED, currentState);
            if (connectionState.get() == ConnectionState.CONNECTED) {
                // performQuery runs as a separate executor task while this thread waits on get().
                // An exception set by performQuery surfaces as an ExecutionException, which
                // execute unwraps to its root cause.
                BackgroundExecutors.executor().submit(() -> performQuery(statusFuture));
                return statusFuture.get();
            } else {
                return SupportStatus.WAITING_UNKNOWN;
            }
        }

        @Override
        public void onDeviceConnected(Device device) {
        }

        @Override
        public void onDeviceConnectionFailed(Device device, FailureCode failureCode) {
        }

        @Override
        public void onDeviceDisconnected(Device device) {
            // A disconnect event completes the future with WAITING_UNKNOWN, which releases the
            // blocked queryStatus; if performQuery already set the future, this set has no effect.
            connectionState.compareAndSet(ConnectionState.CONNECTED, device.connectionState());
            statusFuture.set(SupportStatus.WAITING_UNKNOWN);
        }
    }

    public static class OnDemandBatteryQuery extends ConnectionAwareQuery {

        private final ProtobufManager protobufManager;
        private final ConfigurationProvider configurationProvider;

        public OnDemandBatteryQuery(CoreDevice device, ProtobufManager protobufManager,
                ConfigurationProvider configurationProvider, ConnectionStateProvider connectionStateProvider) {
            super(device, Feature.ON_DEMAND_BATTERY_PERCENTAGE, connectionStateProvider);
            this.protobufManager = protobufManager;
            this.configurationProvider = configurationProvider;
        }

        /**
         * Returning true makes a non-ENABLED result pass through RECONNECTING_UNKNOWN first, as
         * execute shows.
         */
        protected boolean waitsForConnection() {
            return true;
        }

        @Override
        public void performQuery(SettableFuture<SupportStatus> completeFuture) {
            try {
                // One model is excluded by its enum name before any capability check or request.
                if (deviceModel != null && deviceModel.name().equals("INDEX_S2_SMART_SCALE")) {
                    completeFuture.set(SupportStatus.NOT_SUPPORTED);
                    return;
                }
                Set<Integer> capabilities = configurationProvider.getCapabilities(address);
                // No known capabilities for the address are reported as DISCONNECTED_UNKNOWN.
                if (capabilities == null) {
                    completeFuture.set(SupportStatus.DISCONNECTED_UNKNOWN);
                    return;
                }
                if (!capabilities.contains(SupportedCapability.HOST_INITIATED_SYNC_REQUESTS.ordinal())) {
                    completeFuture.set(SupportStatus.NOT_SUPPORTED);
                    return;
                }
                // An empty battery status request is sent with a 3-second timeout; only whether a
                // response arrives is used, not its contents.
                GDIDeviceStatus.RemoteDeviceBatteryStatusRequest.Builder requestBuilder = GDIDeviceStatus.RemoteDeviceBatteryStatusRequest.newBuilder();
                SettableFuture<GDIDeviceStatus.RemoteDeviceBatteryStatusResponse> future = SettableFuture.create();
                protobufManager.sendRequest(address, unitId, requestBuilder, future,
                        3L, TimeUnit.SECONDS);
                ListenableFuture<SupportStatus> supportStatusFuture = Futures.transform(future, response -> {
                    if (response == null) {
                        return SupportStatus.NOT_SUPPORTED;
                    }
                    return SupportStatus.ENABLED;
                }, BackgroundExecutors.executor());
                // getChecked blocks this executor task until the transformed response or its
                // failure is available.
                completeFuture.set(Futures.getChecked(supportStatusFuture, Exception.class));
            } catch(Throwable t) {
                // Example: a root cause of IllegalArgumentException maps to NOT_SUPPORTED here. A
                // TimeoutException is passed on instead, and execute then stores NOT_SUPPORTED or,
                // on a first miss, RECONNECTING_UNKNOWN.
                Throwable cause = Throwables.getRootCause(t);
                if (cause instanceof IllegalArgumentException) {
                    // Happens if the capability is not supported by the device
                    completeFuture.set(SupportStatus.NOT_SUPPORTED);
                } else {
                    completeFuture.setException(t);
                }
            }
        }
    }

    /**
     * Decided from the model name alone, yet as a connection-aware query it is evaluated only
     * while the device is connected and otherwise reports WAITING_UNKNOWN.
     */
    public static class GymModeQuery extends ConnectionAwareQuery {

        public GymModeQuery(CoreDevice device, ConnectionStateProvider connectionStateProvider) {
            super(device, Feature.GYM_MODE, connectionStateProvider);
        }

        @Override
        protected boolean waitsForConnection() {
            // Returning false means a WAITING_UNKNOWN result is stored as it is.
            return false;
        }

        @Override
        public void performQuery(SettableFuture<SupportStatus> completeFuture) {
            //Only index scale currently supports gym mode
            if(deviceModel != null && deviceModel.name().equals("INDEX_S2_SMART_SCALE")){
                completeFuture.set(SupportStatus.ENABLED);
                return;
            }
            completeFuture.set(SupportStatus.NOT_SUPPORTED);
        }
    }

    /**
     * Determines data logging support, the set of loggable data sources, the capability bits from
     * the metadata query and whether generic requests are supported; collectResults copies the
     * last three into the record.
     */
    public static class DataLoggingQuery extends ConnectionAwareQuery {

        /**
         * Firmware captured at construction; it sets the cut-offs for dropping RAW_ACCELEROMETER
         * and for enabling compression.
         */
        private final int firmwareVersion;
        private final ProtobufManager protobufManager;
        private final ConfigurationProvider configurationProvider;
        /**
         * Set by queryHsaMetadata during performQuery; stays 0 when the device is missing or the
         * metadata query fails.
         */
        private int capabilityBits;
        /**
         * Accumulates sources from the capability callbacks through the source future's callback;
         * only non-null sets are added.
         */
        private Set<DataSource> supportedSources;
        /**
         * Set on the thread running performQuery and read by collectResults on the runner thread;
         * it starts false.
         */
        private AtomicBoolean genericRequestsSupported = new AtomicBoolean(false);

        public DataLoggingQuery(CoreDevice device, ProtobufManager protobufManager,
                ConfigurationProvider configurationProvider, ConnectionStateProvider connectionStateProvider) {
            super(device, Feature.DATA_LOGGING, connectionStateProvider);
            supportedSources = EnumSet.noneOf(DataSource.class);
            firmwareVersion = device.firmwareVersion();
            this.protobufManager = protobufManager;
            this.configurationProvider = configurationProvider;
        }

        protected boolean waitsForConnection() {
            return true;
        }

        /**
         * Sends one compression request and waits for it; the outcome is only logged and never
         * changes the query's status.
         */
        private void enableFitFileCompression() {
            SettableFuture<GDIHSAData.HSAFitFileCompressionResponse> hsaCompressionFuture = SettableFuture.create();

            final GDIHSAData.HSAFitFileCompressionRequest.Builder hsaCompressionRequest = GDIHSAData.HSAFitFileCompressionRequest.newBuilder();
            hsaCompressionRequest.setFilesToCompressBf(2);
            protobufManager.sendRequest(address, unitId, hsaCompressionRequest, hsaCompressionFuture,
                    3L, TimeUnit.SECONDS);
            try {
                ListenableFuture<Object> enableCompressionFuture = Futures.transform(hsaCompressionFuture, response -> {
                    // A null response or a status other than OK is logged as an error; a response
                    // without any status counts as success.
                    if (response == null || (response.hasStatus() && response.getStatus() != GDIHSAData.HSAFitFileCompressionResponse.ResponseStatus.OK)) {
                        log.info("Device=%s Error setting FitFile compression. [Device error]",  address);
                    } else {
                        log.info("Device=%s FitFile compression enabled.", address);
                    }
                    return null;
                }, BackgroundExecutors.executor());

                // Blocks until the device answers or the 3-second timeout fails the future; every
                // failure is caught and logged.
                Futures.getChecked(enableCompressionFuture, Exception.class);
            } catch (Exception e) {
                log.info("Error setting FitFile compression.", e);
            }
        }

        /**
         * Legacy path that maps the capability bitfield to data sources and falls back to an HRV
         * logging config request when the device returns nothing. Three futures coordinate the
         * callbacks: the HRV flag gates the fallback, and the capability and source futures carry
         * the results.
         */
        private SupportStatus queryLogCapabilities() throws Exception {
            SettableFuture<GDIHSAData.HSAFitLogCapabilitiesResponse> logCapFuture = SettableFuture.create();
            final GDIHSAData.HSAFitLogCapabilitiesRequest.Builder logCapRequest = GDIHSAData.HSAFitLogCapabilitiesRequest.newBuilder();
            protobufManager.sendRequest(address, unitId, logCapRequest, logCapFuture, 3L, TimeUnit.SECONDS);
            log.info("Device=%s Logging type support request sent...", address);

            final SettableFuture<SupportStatus> supportCapabilityFuture = SettableFuture.create();
            final SettableFuture<Set> supportSourceFuture = SettableFuture.create();
            // The gate: true means run the HRV fallback, false means the capability response was
            // already usable.
            final SettableFuture<Boolean> hrvCapabilityFuture = SettableFuture.create();
            Futures.addCallback(logCapFuture, new FutureCallback<GDIHSAData.HSAFitLogCapabilitiesResponse>() {
                @Override
                public void onSuccess(GDIHSAData.HSAFitLogCapabilitiesResponse capabilitiesResponse) {
                    if (capabilitiesResponse == null) {
                        // If there is no response we'll attempt the HRV check but must wait to finish here
                        hrvCapabilityFuture.set(true);
                    } else {
                        log.info("Device=%s Logging type support response received! Loading types.", address);
                        Set<DataSource> sources = EnumSet.noneOf(DataSource.class);
                        for (DataSource source : DataSource.values()) {
                            int capabilityBits = getCapabilityBit(source);
                            // Example: capabilitiesBf 12 is 4 | 8, so HEART_RATE (4) and
                            // RAW_ACCELEROMETER (8) are added; a source mapped to 0 never matches.
                            if ((capabilityBits & capabilitiesResponse.getCapabilitiesBf()) > 0) {
                                sources.add(source);
                            }
                        }

                        // From firmware version 250, VENU_SQ can support RAW_ACCELEROMETER
                        if (deviceModel == DeviceModel.VENU_SQ && firmwareVersion < 250) {
                            // The model and firmware check runs after the bitmap scan, so it
                            // removes RAW_ACCELEROMETER even when its bit is set.
                            sources.remove(DataSource.RAW_ACCELEROMETER);
                        }

                        // From firmware version 325, VENU_2 and VENU_2S can support RAW_ACCELEROMETER
                        if ((deviceModel == DeviceModel.VENU_2 || deviceModel == DeviceModel.VENU_2S) && firmwareVersion < 325) {
                            sources.remove(DataSource.RAW_ACCELEROMETER);
                        }

                        // Status and sources are completed before the gate is set to false, so
                        // both results are available once the wait below returns.
                        supportCapabilityFuture.set(SupportStatus.ENABLED);
                        supportSourceFuture.set(sources);
                        hrvCapabilityFuture.set(false);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Throwable cause = Throwables.getRootCause(t);
                    if (cause instanceof IllegalArgumentException) {
                        // Since there is no response we'll attempt the HRV check but must wait to finish here
                        hrvCapabilityFuture.set(true);
                    } else {
                        hrvCapabilityFuture.setException(cause);
                    }
                }
            }, BackgroundExecutors.executor());
            // Blocks until the capability callback has decided whether the fallback is needed.
            Boolean performHrv = BackgroundExecutors.awaitResult(hrvCapabilityFuture);
            if (Boolean.TRUE.equals(performHrv)) {
                SettableFuture<GDIHSAData.HSAFitLogConfigResponse> logConfigFuture = SettableFuture.create();
                final GDIHSAData.HSAFitLogConfigRequest.Builder logConfigRequest = GDIHSAData.HSAFitLogConfigRequest.newBuilder();
                final GDIHSAData.HSAFitLogConfig fitLogConfig = GDIHSAData.HSAFitLogConfig.newBuilder()
                        .setSource(GDIHSAData.HSAFitLogConfig.SourceType.HRV).build();
                logConfigRequest.setConfig(fitLogConfig);
                protobufManager.sendRequest(address, unitId, logConfigRequest, logConfigFuture, 3L, TimeUnit.SECONDS);
                log.info("Device=%s Logging type support request sent...", address);

                Futures.addCallback(logConfigFuture, new FutureCallback<GDIHSAData.HSAFitLogConfigResponse>() {
                    @Override
                    public void onSuccess(GDIHSAData.HSAFitLogConfigResponse configResponse) {
                        if (configResponse == null) {
                            // A null config response leaves no sources and reports NOT_SUPPORTED.
                            supportSourceFuture.set(null);
                            supportCapabilityFuture.set(SupportStatus.NOT_SUPPORTED);
                        } else {
                            Set<DataSource> sources = EnumSet.noneOf(DataSource.class);
                            // A successful HRV config response yields exactly these three sources.
                            sources.add(DataSource.HEART_RATE);
                            sources.add(DataSource.HEART_RATE_VARIABILITY);
                            sources.add(DataSource.ZERO_CROSSING);
                            supportSourceFuture.set(sources);
                            supportCapabilityFuture.set(SupportStatus.ENABLED);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Throwable cause = Throwables.getRootCause(t);
                        if (cause instanceof IllegalArgumentException) {
                            // Specified config isn't supported
                            supportSourceFuture.set(null);
                            supportCapabilityFuture.set(SupportStatus.NOT_SUPPORTED);
                        } else {
                            supportCapabilityFuture.setException(cause);
                        }
                    }
                }, BackgroundExecutors.executor());
            }
            // With directExecutor the callback runs on the thread that completes the future, or at
            // once if it is already done; a null set adds nothing.
            Futures.addCallback(supportSourceFuture, (BackgroundExecutors.ResultCallback<Set>) sources -> {
                if (sources != null) {
                    supportedSources.addAll(sources);
                }
            }, MoreExecutors.directExecutor());
            // Blocks until a callback sets the capability status; an exception set there is
            // rethrown through getChecked.
            return Futures.getChecked(supportCapabilityFuture, Exception.class);
        }

        /**
         * Same flow as queryLogCapabilities, but the requests and responses travel as generic
         * messages with numeric ids and the capability data is parsed from the response payload.
         */
        private SupportStatus queryGenericLogCapabilities() throws Exception {
            SettableFuture<GDIHSAData.HSAGenericResponse> logCapFuture = SettableFuture.create();
            GDIHSAData.HSAGenericRequest.Builder genericRequestBuilder = GDIHSAData.HSAGenericRequest.newBuilder()
                    .setId(4);
            protobufManager.sendRequest(address, unitId, genericRequestBuilder, logCapFuture, 3L, TimeUnit.SECONDS);
            log.info("Device=%s Logging type support request sent...", address);

            final SettableFuture<SupportStatus> supportCapabilityFuture = SettableFuture.create();
            final SettableFuture<Set> supportSourceFuture = SettableFuture.create();
            final SettableFuture<Boolean> hrvCapabilityFuture = SettableFuture.create();

            Futures.addCallback(logCapFuture, new FutureCallback<GDIHSAData.HSAGenericResponse>() {
                @Override
                public void onSuccess(GDIHSAData.HSAGenericResponse genericResponse) {
                    if (genericResponse == null) {
                        // if there is no response then we check the HRV capabilities but must wait to finish here
                        hrvCapabilityFuture.set(true);

                        return;
                    }

                    if (!genericResponse.hasStatus()
                            || genericResponse.getStatus() != GDIHSAData.HSAGenericResponse.ResponseStatus.OK
                            || !genericResponse.hasId()
                            || genericResponse.getId() != 4
                            || !genericResponse.hasData()) {
                        // Unexpected response; nothing is recorded
                        return;
                    }

                    try {
                        // The payload is parsed as a capabilities message, and its bitfield is
                        // then read the same way as in the legacy path.
                        final HSAProto.HSAFitLogCapabilitiesResponse fitLogCapabilitiesResponse = HSAProto.HSAFitLogCapabilitiesResponse.parseFrom(genericResponse.getData());
                        log.info("Device=%s Logging type support response received! Loading types.", address);
                        Set<DataSource> sources = EnumSet.noneOf(DataSource.class);
                        for (DataSource source : DataSource.values()) {
                            if (source == DataSource.ACTIGRAPHY_2 || source == DataSource.ACTIGRAPHY_3) {
                                // Skip ACTIGRAPHY_2 and ACTIGRAPHY_3 since the bitmap knows
                                // only about ACTIGRAPHY_1, which implies all actigraphies.
                                continue;
                            }
                            int capabilityBits = getCapabilityBit(source);
                            if ((capabilityBits & fitLogCapabilitiesResponse.getCapabilitiesBf()) > 0) {
                                sources.add(source);
                                // Example: capabilitiesBf 4097 is 4096 | 1, which sets
                                // HEART_RATE_VARIABILITY and ACTIGRAPHY_1; the latter adds
                                // ACTIGRAPHY_2 and ACTIGRAPHY_3, giving four sources.
                                if (source == DataSource.ACTIGRAPHY_1){
                                    sources.add(DataSource.ACTIGRAPHY_2);
                                    sources.add(DataSource.ACTIGRAPHY_3);
                                }
                            }
                        }

                        // From firmware version 250, VENU_SQ can support RAW_ACCELEROMETER
                        if (deviceModel == DeviceModel.VENU_SQ && firmwareVersion < 250) {
                            sources.remove(DataSource.RAW_ACCELEROMETER);
                        }

                        // From firmware version 325, VENU_2 and VENU_2S can support RAW_ACCELEROMETER
                        if ((deviceModel == DeviceModel.VENU_2 || deviceModel == DeviceModel.VENU_2S) && firmwareVersion < 325) {
                            sources.remove(DataSource.RAW_ACCELEROMETER);
                        }
                        supportCapabilityFuture.set(SupportStatus.ENABLED);
                        supportSourceFuture.set(sources);
                        hrvCapabilityFuture.set(false);

                    } catch (InvalidProtocolBufferException e) {
                        //abort feature support query for this feature in case of exception
                        log.error("Exception caught when trying to retrieve logging feature capabilities response.", e);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Throwable cause = Throwables.getRootCause(t);
                    if (cause instanceof IllegalArgumentException) {
                        // Since there is no response we'll attempt the HRV check but must wait to finish here
                        hrvCapabilityFuture.set(true);
                    } else {
                        hrvCapabilityFuture.setException(cause);
                    }
                }
            }, BackgroundExecutors.executor());

            Boolean performHrv = BackgroundExecutors.awaitResult(hrvCapabilityFuture);
            if (Boolean.TRUE.equals(performHrv)) {
                SettableFuture<GDIHSAData.HSAGenericResponse> logConfigFuture = SettableFuture.create();
                final HSAProto.HSAFitLogSourceConfig fitLogConfig = HSAProto.HSAFitLogSourceConfig.newBuilder()
                        .setSource(HSAProto.HSAFitLogSourceConfig.SourceType.HRV).build();
                // The fallback is a second generic request whose data carries an HRV source
                // config; its response counts only with an OK status, id 5 and data present.
                genericRequestBuilder = GDIHSAData.HSAGenericRequest.newBuilder()
                        .setId(5)
                        .setData(fitLogConfig.toByteString());

                protobufManager.sendRequest(address, unitId, genericRequestBuilder, logConfigFuture, 3L, TimeUnit.SECONDS);
                log.info("Device=%s Logging type support request sent...", address);

                Futures.addCallback(logConfigFuture, new FutureCallback<GDIHSAData.HSAGenericResponse>() {
                    @Override
                    public void onSuccess(GDIHSAData.HSAGenericResponse configResponse) {
                        if (configResponse == null
                                || !configResponse.hasStatus()
                                || configResponse.getStatus() != GDIHSAData.HSAGenericResponse.ResponseStatus.OK
                                || !configResponse.hasId()
                                || configResponse.getId() != 5
                                || !configResponse.hasData()) {
                            // Specified config isn't supported
                            supportSourceFuture.set(null);
                            supportCapabilityFuture.set(SupportStatus.NOT_SUPPORTED);
                        } else {
                            Set<DataSource> sources = EnumSet.noneOf(DataSource.class);
                            sources.add(DataSource.HEART_RATE);
                            sources.add(DataSource.HEART_RATE_VARIABILITY);
                            sources.add(DataSource.ZERO_CROSSING);
                            supportSourceFuture.set(sources);
                            supportCapabilityFuture.set(SupportStatus.ENABLED);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Throwable cause = Throwables.getRootCause(t);
                        if (cause instanceof IllegalArgumentException) {
                            // Specified config isn't supported
                            supportSourceFuture.set(null);
                            supportCapabilityFuture.set(SupportStatus.NOT_SUPPORTED);
                        } else {
                            supportCapabilityFuture.setException(cause);
                        }
                    }
                }, BackgroundExecutors.executor());
            }
            Futures.addCallback(supportSourceFuture, (BackgroundExecutors.ResultCallback<Set>) sources -> {
                if (sources != null) {
                    supportedSources.addAll(sources);
                }
            }, MoreExecutors.directExecutor());
            // Blocks until the fallback or capability callback sets the status, with the same
            // rethrow behaviour as the legacy path.
            return Futures.getChecked(supportCapabilityFuture, Exception.class);
        }

        @Override
        public void performQuery(SettableFuture<SupportStatus> completeFuture) {
            // Models excluded by enum name; for them the query ends with NOT_SUPPORTED before any
            // capability lookup or device request.
            Set<String> noSupportModels = new HashSet<>(Arrays.asList(
                    "INDEX_S2_SMART_SCALE",
                    "VIVOFIT_4",
                    "FENIX_INSTINCT",
                    "LILY",
                    "FENIX_INSTINCT_SOLAR",
                    "FORERUNNER_45"
            ));
            try {
                if (deviceModel != null && noSupportModels.contains(deviceModel.name())) {
                    completeFuture.set(SupportStatus.NOT_SUPPORTED);
                    return;
                }

                Set<Integer> capabilities = configurationProvider.getCapabilities(address);
                if (capabilities == null) {
                    // Unlike the other capability-based queries, missing capabilities give
                    // NOT_SUPPORTED here, not DISCONNECTED_UNKNOWN.
                    completeFuture.set(SupportStatus.NOT_SUPPORTED);
                    return;
                }

                if (!capabilities.contains(SupportedCapability.HOST_INITIATED_SYNC_REQUESTS.ordinal())) {
                    //if always on connection is not supported, then logging is not supported either
                    log.info("Device=%s Logging not supported because always on connection not supported.", address);
                    supportedSources.addAll(Collections.emptySet());
                    completeFuture.set(SupportStatus.NOT_SUPPORTED);
                    return;
                }

                final GDIHSAData.HSAFeaturesRequest.Builder hsaFeaturesRequest = GDIHSAData.HSAFeaturesRequest.newBuilder();
                final SettableFuture<GDIHSAData.HSAFeaturesResponse> hsaFeaturesResponseFuture = SettableFuture.create();
                // The features request goes first; its bits set the compression and
                // generic-request flags, and both are acted on only after the capability query.
                protobufManager.sendRequest(address, unitId, hsaFeaturesRequest, hsaFeaturesResponseFuture,
                        3L, TimeUnit.SECONDS);
                log.info("Device=%s Sent logging features request...", address);

                AtomicBoolean compressionSupported = new AtomicBoolean(false);
                AtomicBoolean genericRequestCapabilitySupported = new AtomicBoolean(false);

                SettableFuture<Void> storeCapabilitiesFuture = SettableFuture.create();
                Futures.addCallback(hsaFeaturesResponseFuture, new FutureCallback<GDIHSAData.HSAFeaturesResponse>() {
                    @Override
                    public void onSuccess(GDIHSAData.HSAFeaturesResponse hsaFeaturesResponse) {
                        if (hsaFeaturesResponse != null && hsaFeaturesResponse.hasFeaturesBf()) {
                            int bitfield = hsaFeaturesResponse.getFeaturesBf();
                            // Example: featuresBf 12 sets both flags, 4 sets only compression, 8
                            // only the generic-request flag; a response without the field leaves
                            // both false.
                            compressionSupported.set((bitfield & 4) > 0);
                            genericRequestCapabilitySupported.set((bitfield & 8) > 0);
                        }
                        // Completed even for a null response, so the wait below is always released
                        // on success.
                        storeCapabilitiesFuture.set(null);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Throwable rootCause = Throwables.getRootCause(t);
                        if (rootCause instanceof IllegalArgumentException) {
                            // The device does not support the HSAFeaturesRequest, so the
                            // compression capability stays unknown.
                            storeCapabilitiesFuture.set(null);
                        } else {
                            // Something else went wrong, so we should neither continue nor store
                            // a possibly wrong result
                            storeCapabilitiesFuture.setException(t);
                        }
                    }
                }, BackgroundExecutors.executor());
                log.info("Device=%s Logging support response received." , address);


                // The features callback must finish before the metadata and capability queries
                // run.
                BackgroundExecutors.awaitResult(storeCapabilitiesFuture);
                SupportStatus logCapabilityStatus;

                // The device is looked up through the DeviceManager singleton for the metadata
                // query; if it is not found, the capability bits are 0.
                capabilityBits = queryHsaMetadata(DeviceManager.getDeviceManager().getDevice(address), protobufManager);

                // FitCapabilityChecker decides from the metadata bits whether the generic or the
                // legacy capability query runs.
                if(FitCapabilityChecker.INSTANCE.supportsGenericRequests(capabilityBits)) {
                    logCapabilityStatus = queryGenericLogCapabilities();
                } else {
                    logCapabilityStatus = queryLogCapabilities();
                }

                // Compression is enabled only after the capability query, when the features bit
                // was set and the firmware check passes; its outcome does not affect the status.
                if (Boolean.TRUE.equals(compressionSupported.get())
                        && isFirmwareCompatible(deviceModel, firmwareVersion)) {
                    log.info("Device=%s Logging compression is supported, enabling.",
                            address);
                    enableFitFileCompression();
                }

                if (Boolean.TRUE.equals(genericRequestCapabilitySupported.get())) {
                    log.info("Device=%s Logging generic requests supported.", address);
                    genericRequestsSupported.set(true);
                }

                completeFuture.set(logCapabilityStatus);
            } catch (Throwable t) {
                // Any failure, including one rethrown by a capability query, completes the future
                // exceptionally; queryStatus then throws and execute unwraps the cause.
                completeFuture.setException(t);
            }
        }

        /**
         * Returns the first supported-id word from the metadata response, or 0 for a missing
         * device, a null response, a parse error, an empty list or a failed request.
         */
        private int queryHsaMetadata(Device device, ProtobufManager protobufManager) {
            if (device == null) {
                return 0;
            }
            SettableFuture<Integer> metadataFuture = SettableFuture.create();
            GDIHSAData.HSAGenericRequest.Builder hsaGenericMetadataRequest = GDIHSAData.HSAGenericRequest.newBuilder();
            SettableFuture<GDIHSAData.HSAGenericResponse> requestFuture = SettableFuture.create();
            hsaGenericMetadataRequest.setId(1);
            // Uses the overload without a timeout argument, and the result is awaited below with a
            // plain get().
            protobufManager.sendRequest(device.address(), device.unitId(), hsaGenericMetadataRequest,
                    requestFuture);
            log.info("Device=%s HsaProto metadata query sent...", device.address());
            Futures.addCallback(requestFuture, new FutureCallback<GDIHSAData.HSAGenericResponse>() {
                @Override
                public void onSuccess(GDIHSAData.HSAGenericResponse response) {
                    if (response == null) {
                        metadataFuture.set(null);
                    } else {
                        try {
                            final HSAProto.HSAMetadata metadata = HSAProto.HSAMetadata.parseFrom(response.getData());
                            // More than one id word only triggers a warning; only the first word
                            // is returned.
                            if (metadata.getSupportedIdsList().size() > 1) {
                                log.warn("WARNING: HSA Supported IDs list has exceeded 32 IDs and may require a migration to account for.");
                            }
                            // An empty id list makes get(0) throw, and the catch turns that into
                            // 0.
                            metadataFuture.set(metadata.getSupportedIdsList().get(0));
                        } catch (Exception e) {
                            log.error("Exception caught when querying for HSA Protobuf metadata.", e);
                            metadataFuture.set(0);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    log.error("HSA Protobuf Metadata query failed.", t);
                    metadataFuture.set(0);
                }
            }, BackgroundExecutors.executor());
            try {
                Integer metadataId = metadataFuture.get();
                // A null result from a null response is reported as 0, as are interruption and
                // execution failures.
                return metadataId == null ? 0 : metadataId;
            } catch (InterruptedException | ExecutionException e) {
                return 0;
            }
        }

        @Override
        protected void collectResults(SupportDto dto) {
            // Called by execute only after queryStatus returned, so all three values come from the
            // same run.
            dto.setCapabilityBits(this.capabilityBits);
            dto.setSupportedSources(this.supportedSources);
            dto.setGenericRequestsSupported(this.genericRequestsSupported.get());
        }
    }

    /**
     * Convert the encoded data source to a capability integer bit.
     */
    private static int getCapabilityBit(DataSource source) {
        // Each source maps to one bit of the capability bitfield; the three actigraphy sources
        // share 4096, and any unlisted source maps to 0, which never matches.
        switch(source) {
            case HEART_RATE_VARIABILITY: return 1;
            case ZERO_CROSSING: return 2;
            case HEART_RATE: return 4;
            case RAW_ACCELEROMETER: return 8;
            case RAW_PPG: return 16;
            case RESPIRATION: return 32;
            case PULSE_OX: return 64;
            case STRESS: return 256;
            case STEPS: return 128;
            case RAW_GYROSCOPE: return 2048;
            case ENHANCED_BBI: return 16384;
            case ACTIGRAPHY_1:
            case ACTIGRAPHY_2:
            case ACTIGRAPHY_3:
                return 4096;
            default: return 0;
        }
    }

    /**
     * Checks whether the device firmware is recent enough for FIT file compression.
     */
    private static boolean isFirmwareCompatible(final DeviceModel model, int firmware) {
        // Example: one of the four listed models at firmware 519 returns false and at 520 returns
        // true; any model not listed, null included, returns true whatever the firmware.
        return !EnumSet.of(
                DeviceModel.VIVOACTIVE_4,
                DeviceModel.VIVOACTIVE_4_LEGACY,
                DeviceModel.VIVOACTIVE_4S,
                DeviceModel.VENU
        ).contains(model) || firmware >= 520;
    }

    /**
     * Convenience class to encapsulate Enhanced Sleep query.
     */
    public static class EnhancedSleepQuery extends SupportQuery {
        private final ConfigurationProvider configurationProvider;

        public EnhancedSleepQuery(CoreDevice device, ConfigurationProvider configurationProvider) {
            super(device.address(), device.unitId(), device.model(), Feature.ENHANCED_SLEEP);
            this.configurationProvider = configurationProvider;
        }

        @Override
        public SupportStatus queryStatus() throws Exception {
            byte[] rawSleepConfig;
            try {
                // A NullPointerException from the provider is read as no support; any other
                // exception goes to execute, which passes non-timeouts to the runner for a retry.
                rawSleepConfig = configurationProvider.getSleepConfig(address);
            } catch (Exception e) {
                if (e instanceof NullPointerException) {
                    return SupportStatus.NOT_SUPPORTED;
                }
                throw e;
            }
            if (rawSleepConfig == null) {
                // No stored sleep config for the address is reported as DISCONNECTED_UNKNOWN.
                return SupportStatus.DISCONNECTED_UNKNOWN;
            }
            // The config is scanned byte by byte: one byte equal to the character '1' anywhere
            // gives ENABLED, while an empty array or one without such a byte gives NOT_SUPPORTED.
            for (byte log : rawSleepConfig) {
                if (log == '1') {
                    return SupportStatus.ENABLED;
                }
            }
            return SupportStatus.NOT_SUPPORTED;
        }

        @Override
        protected boolean waitsForConnection() {
            return false;
        }
    }

    /**
     * Convenience class to hold support status when launching a Connect IQ app.
     */
    public static class ConnectIqAppLaunchQuery extends SupportQuery {
        private final ProtobufManager protobufManager;
        private final ConfigurationProvider configurationProvider;

        public ConnectIqAppLaunchQuery(CoreDevice device, ProtobufManager protobufManager, ConfigurationProvider configurationProvider) {
            super(device, Feature.CONNECT_IQ_APP_LAUNCH);
            this.protobufManager = protobufManager;
            this.configurationProvider = configurationProvider;
        }

        @Override
        public SupportStatus queryStatus() throws Exception {
            // Both capability ordinals must be present before the device is contacted.
            Set<Integer> capabilities = configurationProvider.getCapabilities(address);
            if (capabilities == null) {
                return SupportStatus.DISCONNECTED_UNKNOWN;
            }
            if (!capabilities.contains(SupportedCapability.HOST_INITIATED_SYNC_REQUESTS.ordinal())) {
                return SupportStatus.NOT_SUPPORTED;
            }
            if (!capabilities.contains(SupportedCapability.CONNECTIQ_APP_MANAGEMENT.ordinal())) {
                return SupportStatus.NOT_SUPPORTED;
            }
            GDIConnectIQInstalledApps.LaunchAppRequest.Builder launchReq = GDIConnectIQInstalledApps.LaunchAppRequest.newBuilder();
            launchReq.setAppStartupMode(GDIConnectIQInstalledApps.LaunchAppRequest.StartUpMode.APP_STARTUP_MODE_NORMAL);
            // A fixed app id is requested, and only whether any response arrives is used, not what
            // it says.
            ConnectIqItem item = new ConnectIqItem(UUID.fromString("c0ffee15-600d-0000-0000-000000000007"), "FAKE_APP");

            launchReq.setAppUuid(item.getUuidByteString());
            SettableFuture<GDIConnectIQInstalledApps.LaunchAppResponse> responseFuture = SettableFuture.create();
            // Same 3-second timeout as the other device requests in this class.
            protobufManager.sendRequest(address, unitId, launchReq, responseFuture, 3L, TimeUnit.SECONDS);
            try {
                ListenableFuture<SupportStatus> transformedResult = Futures.transform(responseFuture, response -> {
                    if (response == null) {
                        return SupportStatus.NOT_SUPPORTED;
                    }
                    return SupportStatus.ENABLED;
                }, BackgroundExecutors.executor());
                return Futures.getChecked(transformedResult, Exception.class);
            } catch (Exception e) {
                // Every failure, timeouts included, becomes NOT_SUPPORTED here, so nothing reaches
                // execute's exception handling and the runner never re-queues this query.
                return SupportStatus.NOT_SUPPORTED;
            }
        }

        @Override
        protected boolean waitsForConnection() {
            return false;
        }
    }

    /**
     * Convenience class to hold support status related to Connect IQ app management.
     */
    public static class ConnectIqAppManagementQuery extends SupportQuery {
        private final ConfigurationProvider configurationProvider;

        public ConnectIqAppManagementQuery(CoreDevice device, ConfigurationProvider configurationProvider) {
            super(device.address(), device.unitId(), device.model(), Feature.CONNECT_IQ_APP_MANAGEMENT);
            this.configurationProvider = configurationProvider;
        }

        @Override
        public SupportStatus queryStatus() throws Exception {
            // Decided from the capability set alone; no app management request is sent to the
            // device.
            Set<Integer> capabilities = configurationProvider.getCapabilities(address);
            if (capabilities == null) {
                return SupportStatus.DISCONNECTED_UNKNOWN;
            }
            if (capabilities.contains(SupportedCapability.CONNECTIQ_APP_MANAGEMENT.ordinal())) {
                return SupportStatus.ENABLED;
            }
            return SupportStatus.NOT_SUPPORTED;
        }

        @Override
        protected boolean waitsForConnection() {
            return false;
        }
    }

}
