package com.garmin.health;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.garmin.health.internal.InitArgs;
import com.google.common.util.concurrent.SettableFuture;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Supplier;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Handles base initialization of the SDK.
 */
public abstract class GarminHealthBootstrap {
    private static final Logger2 logger = Logger2.getLogger(GarminHealthBootstrap.class);

    protected InitArgs initArgs;
    protected DeviceManager deviceManager;
    protected DataManager dataManager;
    protected BluetoothDeviceManager sdkContext;

    /**
     * Every instance runs these two library initializations before any field is assigned, because
     * the public-facing constructor chains here first. The initArgs parameter is not stored here.
     */
    private GarminHealthBootstrap(Context context, InitArgs initArgs) {
        CompanionUtils.init(context);
        JodaTimeAndroid.init(context);
    }

    /**
     * Returns the the data manager for this client
     *
     * @return data manager
     */
    public DataManager getDataManager() { return dataManager;  }

    /**
     * Returns the the device manager for this client
     *
     * @return device manager
     */
    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    /**
     * Returns init args for this client
     *
     * @return init args
     */
    public InitArgs getInitArgs() { return initArgs; }

    /**
     * Creates the device layer
     *
     * @param dataMarshal the data marshal
     * @param contextualContext the context
     * @param initArgs the initialization argument
     * @param newDeviceFuture future for the device provider
     * @return pair with the device manager and the Bluetooth device manager as the first and second component respectively
     */
    protected static Pair<DeviceManager, DataLayer> createDeviceLayer(DataMarshal dataMarshal, Context contextualContext, InitArgs initArgs, SettableFuture<DeviceProvider2> newDeviceFuture) throws GarminHealthInitializationException {
        // Device layer (depends on data marshal)
        final SyncCapabilityProvider capabilityProvider = new SyncCapabilityProvider();
        // The data marshal must already exist, since both managers take it. The Bluetooth manager
        // is built first because DeviceManager wraps it, and it is also returned as the pair's
        // second component.
        BluetoothDeviceManager gdiBluetoothDeviceManager = new BluetoothDeviceManager(dataMarshal, contextualContext, initArgs, capabilityProvider, newDeviceFuture);
        DeviceManager deviceManagerImpl = new DeviceManager(gdiBluetoothDeviceManager, dataMarshal);
        return new Pair(deviceManagerImpl, gdiBluetoothDeviceManager);
    }

    /**
     * Constructor for bootstrapping garmin health sdk.
     *
     * @param context application context
     * @param initArgs InitArgs
     * @param deviceManager DeviceManager
     * @param dataManager DataManager
     */
    protected GarminHealthBootstrap(Context context, InitArgs initArgs, DeviceManager deviceManager, DataManager dataManager) {
        // Chaining first means CompanionUtils and JodaTimeAndroid are initialized before the
        // managers are stored. This constructor never sets initArgs; in this class only
        // setInitArgs assigns it.
        this(context, initArgs);
        this.deviceManager = deviceManager;
        this.dataManager = dataManager;
    }

    /**
     * Initializes the data layer
     *
     * @param contextualContext the contextual context
     * @param initArgs the init args
     * @return the data layer
     */
    protected static Pair<DataMarshal, DataLayer> createDataLayer(Context contextualContext, InitArgs initArgs) throws GarminHealthInitializationException {
        // Options are derived from the same context and init args before the marshal is
        // constructed, and are used only for that construction.
        MarshalSetup.Options options = DataMarshal.createOptions(contextualContext, initArgs);
        DataMarshal dataMarshal = new DataMarshal(contextualContext, initArgs, options);

        // The same DataMarshal instance fills both slots, once as the marshal and once as the data
        // layer.
        return new Pair<>(dataMarshal, dataMarshal);
    }

    /**
     * Use reflection to create the correct GarminHealthDelegate.
     *
     * @param applicationContext - application context
     * @param activityContextSupplier - function used to retrieve the current activity context.
     * @param initArgs - initialization arguments for the Garmin Health SDK.
     * @return HealthDelegate implementation
     */
    public static HealthDelegate createDelegate(Context applicationContext,
                                                Supplier<Context> activityContextSupplier,
                                                InitArgs initArgs) throws GarminHealthInitializationException {
        logger.debug("icc()");
        try {
            ClassLoader classLoader = GarminHealthBootstrap.class.getClassLoader();
            if (classLoader != null) {
                // The implementation is looked up by name through this class's own loader, so it
                // must be on the same classpath.
                Class<?> clazz = classLoader.loadClass("com.garmin.health.GarminHealthInitializer");
                // The target needs a (Context, String) constructor, and it must implement
                // HealthDelegateFactory or the cast below fails with an uncaught
                // ClassCastException.
                Constructor<?> ctor = clazz.getDeclaredConstructor(Context.class, String.class);

                // constructor may not be public, make it accessible
                ctor.setAccessible(true);
                // initArgs must be non-null; its key is passed as the String argument.
                HealthDelegateFactory factory = (HealthDelegateFactory)ctor.newInstance(applicationContext,
                        initArgs.getKey());
                // A GarminHealthInitializationException thrown by create is not wrapped, so it
                // reaches the caller unchanged.
                return factory.create(applicationContext, activityContextSupplier, initArgs);
            } else {
                throw new AssertionError("ClassLoader could not be found.");
            }
        } catch (ClassNotFoundException e) {
            logger.error("Error Initializing the Garmin Health SDK", e);
            throw new AssertionError("Failed to load GarminHealthDelegate implementation");
        } catch (NoSuchMethodException e) {
            logger.error("Error Initializing the Garmin Health SDK", e);
            throw new AssertionError("Failed to load GarminHealthDelegate implementation. Constructor not found.");
        } catch (IllegalAccessException e) {
            logger.error("Error Initializing the Garmin Health SDK", e);
            throw new AssertionError("Failed to load GarminHealthDelegate implementation. Constructor is inaccessible.");
        } catch (InstantiationException e) {
            logger.error("Error Initializing the Garmin Health SDK", e);
            throw new AssertionError("Failed to load GarminHealthDelegate implementation. Class is abstract.");
        } catch (InvocationTargetException e) {
            logger.error("Error Initializing the Garmin Health SDK", e);
            // Only an init exception from the constructor is unwrapped and rethrown as checked.
            // Every other reflective failure becomes an AssertionError, which is unchecked.
            if (e.getCause() instanceof GarminHealthInitializationException) {
                // this exception should pass through to the client
                throw (GarminHealthInitializationException) e.getCause();
            } else {
                throw new AssertionError("Failed to load GarminHealthDelegate implementation. Constructor threw unexpected exception:" + e.getCause().getMessage());
            }
        }
    }

    /**
     * Sets init args
     *
     * @param initArgs the init args
     */
    protected void setInitArgs(InitArgs initArgs) {
        this.initArgs = initArgs;
    }

    /**
     * Internal method for logging
     *
     * @param msg the message
     */
    protected static void logDebug(String msg) {
        // Messages use the fixed tag "ServiceInit" and the prefix "b0::", so this output can be
        // filtered apart from the logger above.
        Log.d("ServiceInit","b0::" + msg);
    }
}
