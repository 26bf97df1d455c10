package com.garmin.health;

import android.content.Context;

import com.garmin.health.internal.InitArgs;
import com.google.common.util.concurrent.SettableFuture;

/**
 * The running SDK as its host reaches it: in the app's process, or in the SDK's service, where
 * the service holds it for the clients it binds; a client's own control center holds the device
 * manager that calls the service.
 */
public abstract class ControlCenter extends GarminHealthBootstrap {
    private static final Logger2 logger = Logger2.getLogger(ControlCenter.class);
    private static volatile ControlCenter running;

    private final SettableFuture<DeviceProvider2> initFuture;

    protected ControlCenter(Context context, InitArgs initArgs, DeviceManager deviceManager, DataManager dataManager,
                            SettableFuture<DeviceProvider2> initFuture) {
        super(context, initArgs, deviceManager, dataManager);
        setInitArgs(initArgs);
        this.initFuture = initFuture;
        running = this;
    }

    /**
     * @return true from the time a control center is built until it is shut down
     */
    public static boolean isInitialized() {
        return running != null;
    }

    /**
     * Completes with the device lookup once the device layer follows the devices.
     */
    public SettableFuture<DeviceProvider2> getInitFuture() {
        return initFuture;
    }

    /**
     * @return what sends requests to the devices
     */
    public RequestManager getRequestManager() {
        return ServiceLocator.getInstance().getConnectionManager().getProtobufManager();
    }

    /**
     * Starts following the devices for the application that bound the service; the control
     * center is running again.
     */
    public void attachApplication(Context context) {
        running = this;
    }

    /**
     * Stops following the devices; the control center is no longer running.
     */
    public void shutdown(Context context) {
        if (running == this) {
            running = null;
        }
    }

    /**
     * The system runs low on memory. The SDK keeps nothing it could build again, so it only
     * notes the event.
     */
    public void handleLowMemory(Context context) {
        logger.warn("Low memory: the SDK keeps %d paired devices", deviceManager.getPairedDevices().size());
    }
}
