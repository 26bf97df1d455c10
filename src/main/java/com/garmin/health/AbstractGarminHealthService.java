package com.garmin.health;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.DeadObjectException;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.util.Log;

import com.garmin.android.services.NotificationChannelConfiguration;
import com.garmin.android.services.NotificationData;
import com.garmin.android.services.ServiceConfiguration;
import com.garmin.health.bluetooth.FailureCode;
import com.garmin.health.customlog.AccelerometerConfiguration;
import com.garmin.health.customlog.ActigraphyConfiguration;
import com.garmin.health.customlog.LegacyLoggingResult;
import com.garmin.health.customlog.LoggingConfiguration;
import com.garmin.health.customlog.LoggingError;
import com.garmin.health.customlog.LoggingSyncListener;
import com.garmin.health.customlog.LoggingType;
import com.garmin.health.customlog.ZeroCrossingConfiguration;
import com.garmin.health.internal.DownloadFileDefinition;
import com.garmin.health.internal.InitArgs;
import com.garmin.health.internal.UploadFileDefinition;
import com.garmin.health.internal.UsbDeviceInfo;
import com.garmin.health.internal.UsbFileInfo;
import com.garmin.health.service.AbstractServiceDeviceManager;
import com.garmin.health.service.result.ConnectIqItemsResult;
import com.garmin.health.service.result.StringSetResult;
import com.garmin.health.settings.ConnectIqItem;
import com.garmin.health.settings.SupportStatus;
import com.garmin.health.sync.AbstractSyncListener;
import com.garmin.health.sync.SyncCompletion;
import com.garmin.health.sync.SyncException;
import com.garmin.health.usb.ConnectionStateMap;
import com.garmin.health.usb.GarminUsbException;
import com.garmin.health.usb.UsbError;
import com.google.common.base.Throwables;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Base service hosting the Health SDK and exposing it to clients through a binder.
 */
public abstract class AbstractGarminHealthService extends Service implements ComponentCallbacks2 {

  // Alive probing
  private static final String aliveQuestionAction = ".GH_SERVICE_ALIVE_QUESTION";
  private static final String aliveAnswerSuffix = ".GH_SERVICE_ALIVE_ANSWER";
  private static final String serviceAliveThreadName = "SERVICE_ALIVE_THREAD";
  private static final String aliveAnswerThreadName = "ALIVE_ANSWER_RECEIVER_THREAD";
  private static Supplier<Boolean> aliveChecker;

  private static ServiceAliveReceiver aliveReceiver;
  private static HandlerThread aliveHandlerThread;
  private static Handler aliveHandler;

  protected static Logger2 logger;

  /**
   * Returned at once by DeviceStub calls whose results arrive later through an IConsumer.
   */
  protected static final int PENDING_RESULT_CODE = 30;

  private static final String EXTRA_ARGS = "com.garmin.health.ARGS_EXTRA";
  static final String EXTRA_EXCEPTION = "com.garmin.health.EXCEPTION_EXTRA";
  private static final String EXTRA_INIT_ARGS = "com.garmin.health.INIT_ARGS_EXTRA";
  private static final String ACTION_PREFIX = "com.garmin.health.GarminHealthService.";
  static final String ACTION_SERVICE_START = ACTION_PREFIX + "SERVICE_START";
  static final String ACTION_SERVICE_START_FAILED = ACTION_PREFIX + "SERVICE_START_FAILED";
  /**
   * Marks a question broadcast as already seen by a running service's alive receiver.
   */
  static final int ALIVE_RESULT_CODE = 1234;

  /**
   * Keyed by the client object's getIdentifier(), so unregister calls can find the wrapper that
   * was registered for it.
   */
  private static final ConcurrentHashMap<Long, ConnectionStateListenerAdapter> connectionStateListeners = new ConcurrentHashMap<>();
  private static final ConcurrentHashMap<Long, PairedStateListenerAdapter> pairedStateListeners = new ConcurrentHashMap<>();
  protected static final ConcurrentHashMap<Long, GarminHealthService.ServiceCallback> serviceCallbacks = new ConcurrentHashMap<>();
  protected static final ConcurrentHashMap<Long, DeviceScannerAdapter> scanners = new ConcurrentHashMap<>();
  protected static final ConcurrentHashMap<Long, Future<?>> pendingForgets = new ConcurrentHashMap<>();
  protected static final ConcurrentHashMap<Long, SyncCompletion> syncCompletions = new ConcurrentHashMap<>();
  protected static final CopyOnWriteArraySet<UsbConnectionListenerStub> usbConnectionListeners = new CopyOnWriteArraySet<>();
  private static final ConcurrentHashMap<Long, SyncListenerAdapter> syncListeners = new ConcurrentHashMap<>();

  protected ControlCenter healthControl;
  protected SettableFuture<DeviceProvider2> initializationFuture;
  protected RequestManager requestManager;
  /**
   * Holds the last id passed to disconnectClient; it is null until the first call.
   */
  private final AtomicReference<Long> lastClientId = new AtomicReference<>(null);
  /**
   * disconnectClient on the binder is routed to onDuplicateClient.
   */
  private final ServiceStub binder = ServiceStub.create(this::onDuplicateClient);

  /**
   * Starts the SDK service if it is not already running and connects to it.
   *
   * @param initArgs Required initialization arguments including the licensing string, application
   *                 information and other initialization functions.
   * @return A reference to the control center
   * @throws GarminHealthInitializationException If there was a failure resulting from initialization argument or context issues.
   */
  public static ControlCenter initialize(ServiceConnector serviceConnection, Context context, InitArgs initArgs)
    throws GarminHealthInitializationException {

    // An already running service is bound to directly.
    Boolean answer = AbstractGarminHealthService.isServiceAlive(context);
    // isServiceAlive returns null when the main thread was blocked. Only a definite true counts as
    // running; null and false both lead to starting the service.
    if (Boolean.TRUE.equals(answer)) {
      AbstractGarminHealthService.logError("The Health SDK Service was running, when we expected it to not be. Attempting to bind to running service.", (Object[]) null);
      return serviceConnection.connect(context, initArgs);
    }

    // Start the service and wait for it to report success or failure.
    final SettableFuture<InitArgs> initArgsFuture = SettableFuture.create();
    final IntentFilter filter = new IntentFilter();

    filter.addAction(ACTION_PREFIX + "SERVICE_START");
    filter.addAction(ACTION_PREFIX + "SERVICE_START_FAILED");
    // Registered before the service is started, so neither outcome broadcast can be missed. The
    // receiver unregisters itself after the first one.
    ReceiverRegistrar.register(context, new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        // Only the two actions in the filter arrive here. "SERVICE_START_FAILED" contains "FAILED"
        // and "SERVICE_START" does not.
        if (intent.getAction().contains("FAILED")) {
          Throwable exception = (Throwable) intent.getSerializableExtra(EXTRA_EXCEPTION);
          initArgsFuture.setException(exception);
          try {
            context.stopService(intent);
          } catch (Throwable throwable) {
            // ignored
          }
        } else {
          InitArgs args = intent.getParcelableExtra(EXTRA_INIT_ARGS);
          initArgsFuture.set(args);
        }
        context.unregisterReceiver(this);
      }
    }, filter, true);
    Intent serviceIntent = new Intent(context, GarminHealthService.class);
    serviceIntent.putExtra(EXTRA_ARGS, initArgs);

    if (initArgs.startsInForeground()) {
      final SettableFuture<Void> startFuture = SettableFuture.create();
      NotificationData initialNotification = AbstractGarminHealthService.createNotificationData(context, initArgs);
      NotificationChannelConfiguration configuration = AbstractGarminHealthService.createChannelConfiguration(context, initArgs);
      ForegroundServiceManager manager = ForegroundServiceManager.INSTANCE;
      // The foreground notification is started only once. If the manager is already running, the
      // service is started through it directly.
      if(!manager.isRunning()){
        // 17 = data sync | connected device foreground service types
        manager.startForeground(context, initialNotification, configuration, new StartCallback(startFuture), new ServiceConfiguration(17));
        // Waits at most 10 seconds. A failure or timeout surfaces as
        // GarminHealthInitializationException, and the service is then never started.
        Futures.getChecked(startFuture, GarminHealthInitializationException.class, 10, TimeUnit.SECONDS);
      }

      manager.startService(context, serviceIntent, null);
    } else {
      context.startService(serviceIntent);
    }

    InitArgs remoteArgs;
    // Has no timeout: it waits until the service broadcasts success or failure. On failure, the
    // exception carried by the broadcast is rethrown as GarminHealthInitializationException.
    remoteArgs = Futures.getChecked(initArgsFuture, GarminHealthInitializationException.class);
    if (remoteArgs == null) {
      throw new GarminHealthInitializationException("Initialization arguments returned from SDK Service initialization were [NULL].");
    }

    // Connects with the args that the service sent back, not with the caller's args.
    return serviceConnection.connect(context, remoteArgs);
  }

  /**
   * Returns whether the bound remote service reports itself as initialized.
   *
   * @return false if no remote service is set, otherwise the service's answer
   */
  public static boolean isInitialized2() {
    // Read once into a local because onDestroy can clear the field between the null check and the
    // call.
    Supplier<Boolean> checker = aliveChecker;
    return checker != null && checker.get();
  }

  @Override public IBinder onBind(final Intent intent) {
    logDebug("onBind()");
    logDebug("GarminHealthService binding to Application");
    // healthControl and the other fields are set in onStartCommand, so binding relies on the
    // service having been started first.
    healthControl.attachApplication(getApplicationContext());
    binder.setControlCenter(healthControl);
    binder.setInitFuture(initializationFuture);
    binder.setRequestManager(requestManager);
    binder.setContext(getApplicationContext());
    return binder;
  }

  @Override public void onDestroy() {
    logDebug("onDestroy()");
    super.onDestroy();
    // When destroying, always stop our foreground service functionality.
    ForegroundServiceManager.INSTANCE.stop();

    // Cleared so that isInitialized2 reports false once the service is going down.
    aliveChecker = null;

    if (healthControl != null) {
      healthControl.shutdown(getApplicationContext());
    }
    // Stopped after shutdown, so alive probes keep getting answers until the control center has
    // shut down.
    ServiceAliveReceiver.stopAliveReceiver(getApplicationContext());
  }

  /**
   * Also reached from onTrimMemory for the four more serious levels. It needs healthControl to be
   * set.
   */
  @Override public void onLowMemory() {
    healthControl.handleLowMemory(getApplicationContext());
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
      logDebug("onStartCommand()");

      InitArgs licence = null;
    if (intent == null) { // restarted without an intent, reuse the arguments of the running control center
      if (healthControl == null) {
        // Without an intent, the arguments can only come from an existing control center. If there
        // is none, the start fails.
        return reportStartFailure(new IllegalStateException("License provided was null at service creation"), startId);
      }
      licence = healthControl.getInitArgs();
    } else {
      licence = intent.getParcelableExtra(EXTRA_ARGS);
    }

    if (licence == null) {
      return reportStartFailure(new IllegalStateException("License provided was null at service creation"), startId);
    }
    // configure the logger
    Logger2.configure(getApplicationContext(), licence);
    // Until this runs, the log helpers fall back to android.util.Log and print a warning every
    // time.
    logger = Logger2.getLogger(GarminHealthService.class);

    logDebug("GARMIN HEALTH %s SDK SERVICE v%s", licence.sdkVariant(), "3.6.11");
    logDebug("onStartCommand(contextClass=%s, healthServicePid=%d)", getApplicationContext().getClass().getSimpleName(), android.os.Process.myPid());
    if (licence.getKey() != null) {
      // The control center is built from args marked as running in the service. The success
      // broadcast later sends the control center's args back to initialize().
      final InitArgs modifiedInitArgs = licence.toBuilder().setRunningInService(true).build();
      try {
        this.healthControl = GarminHealthBootstrap.createDelegate(this, null, modifiedInitArgs);
        this.initializationFuture = healthControl.getInitFuture();
        this.requestManager = healthControl.getRequestManager();
      } catch (GarminHealthInitializationException e) {
        Throwable exception = e.getCause();
        // The cause of the initialization exception is preferred, and reportStartFailure unwraps
        // one more level. So for E(cause X(cause Y)) the broadcast carries Y.
        return reportStartFailure(exception != null ? exception : e, startId);
      }

      // Started only after the control center was created, so probes report alive only for a
      // service whose start succeeded.
      ServiceAliveReceiver.startAliveReceiver(getApplicationContext());

      // signal completion.
      Intent successIntent = new Intent(ACTION_SERVICE_START);
      successIntent.putExtra(EXTRA_INIT_ARGS, healthControl.getInitArgs());
      getBaseContext().sendBroadcast(successIntent);
      // The system will not recreate the service on its own after killing it.
      return START_NOT_STICKY;
    }

    // Reached when the arguments exist but carry no license.
    return reportStartFailure(new IllegalStateException("License provided was null at service creation"), startId);
  }

  @Override public void onTrimMemory(int level) {
    logDebug(String.format("onTrimMemory() level=%d", level));
    switch (level) {
      case TRIM_MEMORY_RUNNING_LOW:
      case TRIM_MEMORY_RUNNING_CRITICAL:
      case TRIM_MEMORY_MODERATE:
      case TRIM_MEMORY_COMPLETE:
        logDebug("onTrimMemory() calling memory low...");
        onLowMemory();
        break;
      case TRIM_MEMORY_RUNNING_MODERATE:
      case TRIM_MEMORY_UI_HIDDEN:
      case TRIM_MEMORY_BACKGROUND:
        logDebug("onTrimMemory() no call to memory low yet...");
        break;
      default:
        break;
    }
  }

  @Override public boolean onUnbind(Intent intent) {
    // Returning true asks the system to call onRebind when new clients bind after all earlier ones
    // have unbound.
    return true;
  }

  @Override public void onRebind(Intent intent) {
    // no action required
  }

  public static ListenableFuture<Boolean> stop2(Context context) {

    logDebug("stop()");
    // Runs on a background executor because the probe can block for 2 s, or for 30 s with a
    // debugger. Returns false whenever the probe does not report the service as running, including
    // when it returns null.
    return BackgroundExecutors.executor().submit(() -> {
      if (Boolean.TRUE.equals(isServiceAlive(context))) {
        logDebug("Stopping Garmin Health SDK Service...");
        // Foreground mode is ended before the stop request is sent.
        ForegroundServiceManager.INSTANCE.stop();

        Intent serviceIntent = new Intent(context, GarminHealthService.class);
        boolean stopped = context.stopService(serviceIntent);
        logDebug("Services have been requested to stop. Service termination may require a while to complete.");
        return stopped;

      } else {
        logError("Health SDK Service was not running when stopService() was called.");
        return false;
      }
    });
  }

  /**
   * Everything runs in one try, so a throw from releaseResources or from any removal skips the
   * remaining steps, and the failure is only logged. Adapters are removed from the device manager
   * before their map is emptied.
   */
  private void clearListeners() {
    try {

      // Release
      releaseResources();

      for (ConnectionStateListenerAdapter adapter : connectionStateListeners.values()) {
        healthControl.getDeviceManager().removeConnectionStateListener(adapter);
      }
      connectionStateListeners.clear();

      for (PairedStateListenerAdapter adapter : pairedStateListeners.values()) {
        healthControl.getDeviceManager().removePairedStateListener(adapter);
      }
      pairedStateListeners.clear();

      for (DeviceScannerAdapter adapter : scanners.values()) {
        healthControl.getDeviceManager().unregisterGarminDeviceScanner(adapter);
      }
      scanners.clear();

      for (SyncListenerAdapter adapter : syncListeners.values()) {
        healthControl.getDeviceManager().removeLoggingSyncListener((LoggingSyncAdapter) adapter);
      }
      syncListeners.clear();
      pendingForgets.clear();
      syncCompletions.clear();
      serviceCallbacks.clear();
      usbConnectionListeners.clear();
    } catch (Throwable th) {
      logDebug(String.format("Error in onNoRebind [%s]", Throwables.getStackTraceAsString(th)));
    }
  }

  private static NotificationData createNotificationData(Context service, InitArgs licence) {
    String title = licence.notificationTitle();
    String message = licence.notificationMessage();
    int icon = licence.notificationIcon(R.drawable.health_logo);

    try {
      // A missing resource id makes getDrawable throw, and the default logo is used instead.
      service.getDrawable(icon);
    } catch (Throwable t) {
      icon = R.drawable.health_logo;
    }
    return NotificationData.Companion.initialNotification(10717, title, message, icon);
  }

  private static NotificationChannelConfiguration createChannelConfiguration(Context service, InitArgs licence) {
    String channelName = licence.channelName();
    String channelDescription = licence.channelDescription();
    // For example, package "com.example.app" gives the channel tag
    // "com.example.app.GARMIN_HEALTH_SERVICE_CHANNEL".
    String tag = service.getPackageName() + ".GARMIN_HEALTH_SERVICE_CHANNEL";
    return new NotificationChannelConfiguration(channelName, channelDescription, tag);
  }

  /**
   * Sets the check used by {@link #isInitialized2()}. A null service clears the check; otherwise
   * the service is asked whether it is initialized, and a failed call counts as not initialized.
   *
   * @param svc The bound remote service.
   */
  public static void setAliveChecker(RemoteGHService svc) {
    AbstractGarminHealthService.aliveChecker = svc == null
      ? null
      : () -> {
        try {
          // Only a RemoteException becomes false. Any other exception reaches the caller of
          // isInitialized2.
          return svc.isInitialized();
        } catch (RemoteException ex) {
          return false;
        }
      };
  }

  protected abstract void releaseResources();

  protected static void logError(String format, Object... args) {
    // Logging can happen before onStartCommand configures the logger; such messages go to
    // android.util.Log with a warning.
    if (logger == null) {
      Log.w("Garmin Health", "Logger not initialized before messages were sent.");
      Log.e("GarminHealthService", String.format(format, args));
    } else {
      logger.error(format, args);
    }
  }

  public static void logRemoteException(RemoteException e) {
    if (e instanceof DeadObjectException) {
      logException("Garmin Health SDK attempted communication with a remote process that has died.", e);
    } else if (e instanceof TransactionTooLargeException) {
      logException("Garmin Health SDK attempted communication between processes that was too large for the binder buffer.", e);
    } else {
      logException("Garmin Health SDK encountered a remote exception not otherwise identified.", e);
    }
  }

  private int reportStartFailure(Throwable e, int startId) {
    Intent failureIntent = new Intent(ACTION_SERVICE_START_FAILED);
    // Unwraps one level of cause before sending.
    failureIntent.putExtra(EXTRA_EXCEPTION, e.getCause() != null ? e.getCause() : e);
    getBaseContext().sendBroadcast(failureIntent);
    // stopSelf(startId) stops the service only if no later start request has arrived.
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  /**
   * getAndSet returns the previous id, so listeners are cleared only when the same id is reported
   * twice in a row. For example, ids 5 then 5 clear them, 5 then 6 do not, and the very first call
   * sees null and returns false. The new id is stored in every case.
   */
  private boolean onDuplicateClient(long checkAndUpdateId) {
    boolean disconnected = Objects.equals(lastClientId.getAndSet(checkAndUpdateId), checkAndUpdateId);
    if (disconnected) {
      clearListeners();
    }
    return disconnected;
  }

  protected static void logDebug(String format, Object... args) {
    if (logger == null) {
      Log.w("Garmin Health", "Logger not initialized before messages were sent.");
      Log.d("GarminHealthService", String.format(format, args));
    } else {
      logger.debug(format, args);
    }
  }

  // Debug log tagged for service initialization.
  static void logServiceInit(String format){
    Log.d("ServiceInit", "GarminHealthService::"+format);
  }

  protected static void logException(String format, Throwable throwable, Object... args) {
    if (logger == null) {
      Log.w("Garmin Health", "Logger not initialized before messages were sent.");
      Log.e("GarminHealthService", String.format(format, args), throwable);
    } else {
      if (throwable != null)
        logger.exception(format, throwable, args);
      else
        logger.error(format, args);
    }
  }

  public static synchronized Boolean isServiceAlive(Context caller) {
    return probeServiceAlive(caller, null);
  }

  /**
   * Synchronized together with isServiceAlive, so only one probe runs at a time. Returns true when
   * an answer broadcast arrives, false when the question passes unanswered or the wait times out,
   * and null when the wait timed out while the main thread was blocked. An exception in the
   * receiver fails the future, which then ends in the catch block like a timeout.
   */
  private static synchronized Boolean probeServiceAlive(Context context, final Long aliveWaitInMilliseconds) {
    final SettableFuture<Boolean> answer = SettableFuture.create();
    Context context2 = context.getApplicationContext();
    String applicationPackage = context2.getPackageName();
    // Actions are prefixed with the application package so that only this app's service answers.
    // For example, "com.example.app" gives "com.example.app.GH_SERVICE_ALIVE_ANSWER". The
    // context's own package is used if the application context reports none.
    final String aliveAnswer = (applicationPackage != null ? applicationPackage : context.getPackageName()).concat(aliveAnswerSuffix);
    final String aliveQuestion = (applicationPackage != null ? applicationPackage : context.getPackageName()).concat(aliveQuestionAction);
    IntentFilter filter = new IntentFilter();
    filter.addAction(aliveAnswer);
    filter.addAction(aliveQuestion);
    // Priority 0 is below the service's alive receiver at 1, so in the ordered question broadcast
    // the service's receiver runs first and can set the result code before this receiver sees it.
    filter.setPriority(0);
    // nextInt() keeps its sign under %, so the suffix runs from -999 to 999. It only keeps thread
    // names apart.
    long randomId = new Random().nextInt()%1000;
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override public void onReceive(final Context context, final Intent intent) {
        try {
          if (aliveAnswer.equals(intent.getAction())) {
            if (!answer.isDone()) {
              answer.set(true);
            }
          } else if (!context.getApplicationContext().getPackageName().contains("wellics") && !context.getApplicationContext().getPackageName().contains("iprolepsis") && aliveQuestion.equals(intent.getAction()) && !answer.isDone() && getResultCode() != ALIVE_RESULT_CODE) {
            // The probe's own receiver gets its ordered question last, at priority 0. If no alive
            // receiver at priority 1 has set ALIVE_RESULT_CODE by then, it answers false at once
            // instead of waiting for the timeout; when the package-name condition excludes this,
            // only the timeout can end the wait.
            answer.set(false);
          }
        } catch (Throwable ex) {
          AbstractGarminHealthService.logException("Error processing Service Alive Request..", ex);
          answer.setException(ex);
        }
      }
    };

    // The receiver runs on its own thread, so the answer can arrive while the calling thread is
    // blocked on the future.
    HandlerThread handlerThread = new HandlerThread(aliveAnswerThreadName + randomId);
    handlerThread.start();

    Handler looperHandler = new Handler(handlerThread.getLooper());
    ReceiverRegistrar.register(context2, receiver, filter, null, looperHandler, true);
    context2.sendOrderedBroadcast(new Intent(aliveQuestion), null /*permission*/);
    try {
      // The default wait is 2000 ms. With a debugger attached, any positive wait becomes 30000 ms;
      // a zero or negative wait is left unchanged.
      long amount = aliveWaitInMilliseconds!=null? aliveWaitInMilliseconds : TimeUnit.SECONDS.toMillis(2);
      if(amount>0L && Debug.isDebuggerConnected()){
        amount = TimeUnit.SECONDS.toMillis(30);
      }
      return answer.get(amount, TimeUnit.MILLISECONDS);
    } catch (Throwable throwable) {
      // No answer: the service is not running, unless the main thread is blocked
      if(Looper.getMainLooper().getThread().getState() != Thread.State.BLOCKED) {
        logDebug("Failed to find GH Service, Service is Not Running", throwable);
        return false;
      }
      // null means unknown. Callers that test Boolean.TRUE.equals treat it as not running.
      AbstractGarminHealthService.logException("Garmin Health Service could not be initialized because the main thread was unavailable. Do not wait on the main thread when starting or restarting the Health SDK", throwable);
      return null;
    } finally {
      // Runs on every exit path, so the temporary receiver and its thread never outlive the probe.
      context2.unregisterReceiver(receiver);
      looperHandler.getLooper().quit();
      handlerThread.quit();
    }
  }

  /**
   * Adapts the remote USB delegate. A RemoteException is logged and the call returns false, null
   * or nothing, so callers must accept those values as no answer.
   */
  private static class UsbTransferDelegate implements UsbDelegate {
    private final UsbDelegate2 delegate;

    public UsbTransferDelegate(UsbDelegate2 delegate) {
      this.delegate = delegate;
    }

    @Override public boolean deleteFile(int fileIndex, long sessionId, int sessionFileIndex) {
      try {
        return delegate.deleteFile(fileIndex, sessionId, sessionFileIndex);
      } catch (RemoteException remoteException) {
        logRemoteException(remoteException);
      }
      return false;
    }

    @Override public List<UsbFileInfo> enumerateFiles(long unitId, int fileIndex, DownloadFileDefinition definition) {
      try {
        return delegate.enumerateFiles(unitId, fileIndex, definition);
      } catch (RemoteException remoteException) {
        logRemoteException(remoteException);
      }
      return null;
    }

    @Override public void onDeviceLacksLoggingSupport(long unitId) {
      try {
        delegate.onDeviceLacksLoggingSupport(unitId);
      } catch (RemoteException remoteException) {
        logRemoteException(remoteException);
      }
    }

    @Override public void onTransferComplete(long mDeviceId, boolean success) {
      try {
        delegate.onTransferComplete(mDeviceId, success);
      } catch (RemoteException remoteException) {
        logRemoteException(remoteException);
      }
    }

    @Override public void onTransferFailed(long unitId, Throwable backtrace, UsbError usbError) {
      try {
        // The throwable is wrapped in GHException before it crosses the binder.
        delegate.onTransferFailed(unitId, new GHException(backtrace), usbError);
      } catch (RemoteException remoteException) {
        logRemoteException(remoteException);
      }
    }

    @Override public void onTransferProgress(long deviceInfo, Integer bytesTransferred) {
      try {
        // A null byte count is sent as -1.
        delegate.onTransferProgress(deviceInfo, bytesTransferred != null ? bytesTransferred : -1);
      } catch (RemoteException remoteException) {
        logRemoteException(remoteException);
      }
    }

    @Override public void onTransferStarted(long unitId) {
      try {
        delegate.onTransferStarted(unitId);
      } catch (RemoteException remoteException) {
        logRemoteException(remoteException);
      }
    }

    @Override public UploadHandle queueUploads(long unitId, int fileIndex, UploadFileDefinition definition) {
      try {
        UploadFileHandle mDelegate = delegate.queueUploads(unitId, fileIndex, definition);
        // A null handle from the remote side stays null.
        return mDelegate != null ? new UploadHandleWrapper(mDelegate) : null;
      } catch (RemoteException remoteException) {
        logRemoteException(remoteException);
      }
      return null;
    }

    /**
     * Every call makes a new wrapper with a fresh nanoTime identifier. It is kept locally only if
     * the remote side accepted it, so unregister and clearListeners can find it later.
     */
    @Override public boolean registerConnectionListener(ConnectionListener2 usbConnectionListener) {
      try {
        UsbConnectionListenerStub listenerWrapper = new UsbConnectionListenerStub(usbConnectionListener);
        boolean result = delegate.registerConnectionListener(listenerWrapper);
        if (result) {
          usbConnectionListeners.add(listenerWrapper);
        }
        return result;
      } catch (RemoteException remoteException) {
        logRemoteException(remoteException);
      }
      return false;
    }

    @Override public byte[] transferFile(int mode, int fileType, long sessionId, int sessionFileIndex) {
      try {
        return delegate.transferFile(mode, fileType, sessionId, sessionFileIndex);
      } catch (RemoteException remoteException) {
        logRemoteException(remoteException);
      }
      return null;
    }

    /**
     * Wrappers are matched by identity of the wrapped listener, so a listener registered twice has
     * two wrappers and both are unregistered. The return value is the result for the last match
     * only. Removing from the copy-on-write set while iterating is allowed because iteration walks
     * a snapshot.
     */
    @Override public boolean unregisterConnectionListener(ConnectionListener2 usbConnectionListener) {
      try {
        boolean unregistered = false;
        for (UsbConnectionListenerStub listenerWrapper : usbConnectionListeners) {
          if (listenerWrapper.listener == usbConnectionListener) {
            unregistered = delegate.unregisterConnectionListener(listenerWrapper);
            if (unregistered) {
              usbConnectionListeners.remove(listenerWrapper);
            }
          }
        }
        return unregistered;
      } catch (RemoteException remoteException) {
        logRemoteException(remoteException);
      }
      return false;
    }
  }

  private static class UploadHandleWrapper implements UploadHandle {
    private final UploadFileHandle handle;

    public UploadHandleWrapper(UploadFileHandle handle) {
      this.handle = handle;
    }

    @Override public long uploadFile(long token, String filename) throws Exception {
      // Exceptions from the remote handle, including RemoteException, reach the caller unchanged.
      return handle.uploadFile(token, filename);
    }

    @Override public List<Long> getIds() {
      try {
        long[] longs = handle.getIds();
        // Converted to List<Long>. A null array gives null, and an empty array gives an empty
        // list.
        return longs != null ? Arrays.stream(longs).boxed().collect(Collectors.toList()) : null;
      } catch (RemoteException remoteException) {
        logRemoteException(remoteException);
      }
      return null;
    }

    @Override public String getDescription(long status) {
      try {
        return handle.getFilePath(status);
      } catch (RemoteException remoteException) {
        logRemoteException(remoteException);
      }
      return null;
    }
  }

  /* =================== The service receiver for identifying if the service is alive in a process ====================  */
  private static class ServiceAliveReceiver extends BroadcastReceiver {
    private final Context appContext;
    private final String aliveQuestionAction;
    private final String aliveAnswerAction;

    public ServiceAliveReceiver(Context context) {
      this.appContext = context.getApplicationContext();
      String applicationPackage = appContext.getPackageName();
      this.aliveQuestionAction = (applicationPackage != null ? applicationPackage : context.getPackageName()).concat(AbstractGarminHealthService.aliveQuestionAction);
      this.aliveAnswerAction = (applicationPackage != null ? applicationPackage : context.getPackageName()).concat(AbstractGarminHealthService.aliveAnswerSuffix);
    }

    @Override public void onReceive(final Context context, final Intent intent) {
      try {
        if (aliveQuestionAction.equals(intent.getAction())) {
          final Intent answerIntent = new Intent();

          answerIntent.setAction(aliveAnswerAction);

          // We want to tell the caller that the receiver is alive
          appContext.sendBroadcast(answerIntent);
          // Sets the ordered broadcast's result code, which stops the lower-priority probe
          // receiver from answering false; the actual yes comes through the separate answer
          // broadcast sent above.
          setResultCode(AbstractGarminHealthService.ALIVE_RESULT_CODE);
        }
      } catch (Throwable th) {
        AbstractGarminHealthService.logException("Error processing Service Alive Request...", th);
      }
    }

    /**
     * Any earlier receiver held in the static field is unregistered before the new one replaces
     * it.
     */
    public static void startAliveReceiver(Context applicationContext) {
      ServiceAliveReceiver receiver = new ServiceAliveReceiver(applicationContext);
      if (AbstractGarminHealthService.aliveReceiver != null) {
        applicationContext.unregisterReceiver(AbstractGarminHealthService.aliveReceiver);
      }
      AbstractGarminHealthService.aliveReceiver = receiver;
      IntentFilter filter = receiver.createAliveFilter();
      // Must stay above the probe receiver's priority 0, or the probe would see the question
      // before the result code is set and report the service as not running.
      filter.setPriority(1);
      long randomId = new Random(1000).nextInt();
      AbstractGarminHealthService.aliveHandlerThread = new HandlerThread(serviceAliveThreadName + randomId);
      AbstractGarminHealthService.aliveHandlerThread.start();
      AbstractGarminHealthService.aliveHandler = new Handler(AbstractGarminHealthService.aliveHandlerThread.getLooper());
      ReceiverRegistrar.register(applicationContext, receiver, filter, null, AbstractGarminHealthService.aliveHandler, true);
    }

    /**
     * Each field is set to null before its resource is released.
     */
    public static void stopAliveReceiver(Context applicationContext) {
      // Always force the alive receiver to close
      ServiceAliveReceiver receiver = AbstractGarminHealthService.aliveReceiver;
      AbstractGarminHealthService.aliveReceiver = null;
      if (receiver != null) {
        applicationContext.unregisterReceiver(receiver);
      }
      Handler tHandler = AbstractGarminHealthService.aliveHandler;
      AbstractGarminHealthService.aliveHandler = null;
      if (tHandler != null) {
        tHandler.getLooper().quit();
      }
      HandlerThread tHandlerThread = AbstractGarminHealthService.aliveHandlerThread;
      AbstractGarminHealthService.aliveHandlerThread = null;
      if (tHandlerThread != null) {
        tHandlerThread.quit();
      }
    }

    private IntentFilter createAliveFilter() {
      IntentFilter filter = new IntentFilter();
      filter.addAction(aliveQuestionAction);
      return filter;
    }
  }
  /* =================== End The service receiver for identifying if the service is alive in a process ====================  */

  /* =================== Wrapper Impls ====================  */

  protected static class LoggingSyncAdapter extends SyncListenerAdapter implements LoggingSyncListener {
    public LoggingSyncAdapter(ClientListener listener) {
      super(listener);
    }
  }

  private static class UsbConnectionListenerStub extends UsbConnectionListener.Stub {
    private final ConnectionListener2 listener;
    private final long identifier;

    public UsbConnectionListenerStub(ConnectionListener2 listener) {
      this.listener = listener;
      // the creation time serves as the listener's identifier
      identifier = System.nanoTime();
    }

    @Override public long getIdentifier() throws RemoteException {
      return identifier;
    }

    /**
     * Listener exceptions are logged and reported back as false instead of being sent across the
     * binder.
     */
    @Override public boolean onDisconnect(long unitId, int sessionId) throws RemoteException {
      try {
        return listener.onDisconnect(unitId, sessionId);
      } catch (Exception ex) {
        AbstractGarminHealthService.logException("IUsbConnectionListenerImpl#onDisconnect()", ex);
      }
      return false;
    }

    @Override public boolean onNoReconnect(long unitId, int fileIndex) throws RemoteException {
      try {
        return listener.onNoReconnect(unitId, fileIndex);
      } catch (Exception ex) {
        AbstractGarminHealthService.logException("IUsbConnectionListenerImpl#onNoReconnect()", ex);
      }
      return false;
    }

    @Override public boolean onReconnect(long unitId, int previousId, int recentId) throws RemoteException {
      try {
        return listener.onReconnect(unitId, previousId, recentId);
      } catch (Exception ex) {
        AbstractGarminHealthService.logException("IUsbConnectionListenerImpl#onReconnect()", ex);
      }
      return false;
    }

    @Override public boolean onRegistered(ConnectionStateMap connectionMap) {
      try {
        return listener.onRegistered(connectionMap);
      } catch (Exception ex) {
        AbstractGarminHealthService.logException("IUsbConnectionListenerImpl#onRegistered()", ex);
      }
      return false;
    }

    @Override public boolean onUnregistered() throws RemoteException {
      try {
        return listener.onUnregistered();
      } catch (Exception ex) {
        AbstractGarminHealthService.logException("IUsbConnectionListenerImpl#onUnregister()", ex);
      }
      return false;
    }
  }

  private static class FileSupplierStub extends FileSupplier.Stub {
    private final Callable<File> fileSupplier;

    public FileSupplierStub(Callable<File> supplier) {
      this.fileSupplier = supplier;
    }

    @Override public String getFilePath() throws RemoteException {
      try {
        // A null file from the callable fails at getAbsolutePath. Any exception becomes a
        // RemoteException that carries only the message.
        return fileSupplier.call().getAbsolutePath();
      } catch (Exception ex) {
        throw new RemoteException(ex.getMessage());
      }
    }
  }

  private static class DeviceScannerAdapter extends GarminDeviceScanner {
    private final BleScanner scanner;

    public DeviceScannerAdapter(BleScanner scanner) {
      this.scanner = scanner;
    }

    /**
     * Maps probeMode as 0 to false and 1 to true. -1, any other value and a RemoteException all
     * give null.
     */
    @Override public Boolean getShouldProbeToScan() {
      try {
        int result = scanner.probeMode();
        if (result == -1) {
          return null;
        }
        if (result == 0) {
          return false;
        }
        if (result == 1) {
          return true;
        }
        return null;
      } catch (RemoteException e) {
        logRemoteException(e);
      }
      return null;
    }

    @Override public void onBatchScannedDevices(List<ScannedDevice> scans) {
      // Non-BLE entries are dropped with a log. The batch is forwarded even if that leaves it
      // empty.
      List<ScannedBleDevice> devices = new ArrayList<>();
      for (ScannedDevice scan : scans) {
        if (scan instanceof ScannedBleDevice) {
          devices.add((ScannedBleDevice) scan);
        } else {
          logDebug("Assertion: Instance of ScannedDevice was not actually a ScannedBleDevice");
        }
      }
      try {
        scanner.onBatchScannedDevices(devices);
      } catch (RemoteException e) {
        logRemoteException(e);
      }
    }

    @Override public void onScanFailed(Integer reason) {
      try {
        // A null reason is sent as Integer.MIN_VALUE because the remote call takes an int.
        scanner.onScanFailed(reason != null ? reason : Integer.MIN_VALUE);
      } catch (RemoteException e) {
        logRemoteException(e);
      }
    }

    @Override public void onScannedDevice(ScannedDevice scanned) {
      if (scanned instanceof ScannedBleDevice) {
        try {
          scanner.onScannedDevice((ScannedBleDevice) scanned);
        } catch (RemoteException e) {
          logRemoteException(e);
        }
      } else {
        logDebug("Assertion: Instance of ScannedDevice was not actually a ScannedBleDevice");
      }
    }
  }

  private static class ConnectionStateListenerAdapter implements DeviceConnectionStateListener {
    private final DeviceStateListener listener;

    public ConnectionStateListenerAdapter(DeviceStateListener listener) {
      this.listener = listener;
    }

    @Override public void onDeviceConnected(Device device) {
      try {
        listener.onDeviceConnected(DeviceStub.wrap(device));
      } catch (RemoteException e) {
        logRemoteException(e);
      }
    }

    @Override public void onDeviceConnectionFailed(Device device, FailureCode errorCode) {
      try {
        listener.onDeviceConnectionFailed(DeviceStub.wrap(device), errorCode);
      } catch (RemoteException e) {
        logRemoteException(e);
      }
    }

    @Override public void onDeviceDisconnected(Device device) {
      try {
        listener.onDeviceDisconnected(DeviceStub.wrap(device));
      } catch (RemoteException e) {
        logRemoteException(e);
      }
    }
  }

  protected abstract static class PairedStateListenerAdapter implements DevicePairedStateListener {
    protected final SensorListener listener;

    public PairedStateListenerAdapter(SensorListener listener) {
      this.listener = listener;
    }

    @Override public void onDevicePaired(Device device) {
      try {
        listener.onDevicePaired(DeviceStub.wrap(device));
      } catch (RemoteException e) {
        logRemoteException(e);
      }
    }

    @Override public void onDeviceSetupComplete(Device device) {
      try {
        listener.onDeviceSetupComplete(DeviceStub.wrap(device));
      } catch (RemoteException e) {
        logRemoteException(e);
      }
    }

    @Override public void onDeviceUnpaired(String address) {
      try {
        // Reported before the listener is told, and still reported if forwarding fails.
        AbstractServiceDeviceManager.report(false, "Device Unpaired.");
        listener.onDeviceUnpaired(address);
      } catch (RemoteException e) {
        logRemoteException(e);
      }
    }
  }

  /**
   * Forwards companion device queries to the remote CompanionDeviceDelegate.
   */
  private static class CompanionDelegateAdapter implements CompanionDelegate {

    private final CompanionDeviceDelegate delegate;

    public CompanionDelegateAdapter(CompanionDeviceDelegate delegate) {
      this.delegate = delegate;
    }

    /**
     * A RemoteException counts as false here and in the two queries below.
     */
    @Override public boolean isAddressPaired(String macAddress) {
      try {
        return delegate.isAddressPaired(macAddress);
      } catch (RemoteException t) {
        logRemoteException(t);
      }
      return false;
    }

    @Override public boolean isAddressConnected(String macAddress) {
      try {
        return delegate.isAddressConnected(macAddress);
      } catch (RemoteException t) {
        logRemoteException(t);
      }
      return false;
    }

    @Override public boolean isAddressConnectable(String macAddress) {
      try {
        return delegate.isAddressConnectable(macAddress);
      } catch (RemoteException t) {
        logRemoteException(t);
      }
      return false;
    }
  }

  protected static class PasskeyCallbackStub extends PasskeyCallbackAidl.PasskeyCallbackStub {
    private final AuthCompletion completion;

    public PasskeyCallbackStub(AuthCompletion completion) {
      this.completion = completion;
    }

    @Override public void setPasskey(int code) throws RemoteException {
      completion.setPasskey(code);
    }

    /**
     * The completion times itself out.
     */
    @Override public void onTimeout() {
    }
  }

  /**
   * Wraps each device in a DeviceStub. A RemoteException is logged and stops there instead of
   * reaching the sync caller.
   */
  protected abstract static class SyncListenerAdapter implements AbstractSyncListener {
    protected final ClientListener listener;

    public SyncListenerAdapter(ClientListener listener) {
      this.listener = listener;
    }

    @Override public void onSyncAuditComplete(Device device, boolean successful, Callable<File> callable) {
      try {
        // The Callable is wrapped so the client can ask for the file path across the binder.
        listener.onSyncAuditComplete(DeviceStub.wrap(device), successful, new FileSupplierStub(callable));
      } catch (RemoteException e) {
        logRemoteException(e);
      }
    }

    @Override public void onSyncComplete(Device device) {
      try {
        listener.onSyncComplete(DeviceStub.wrap(device));
      } catch (RemoteException e) {
        logRemoteException(e);
      }
    }

    @Override public void onSyncFailed(Device device, SyncException e) {
      try {
        // The SyncException is wrapped in GHException before it crosses the binder.
        listener.onSyncFailed(DeviceStub.wrap(device), new GHException(e));
      } catch (RemoteException re) {
        logRemoteException(re);
      }
    }

    @Override public void onSyncProgress(Device device, int progress) {
      try {
        listener.onSyncProgress(DeviceStub.wrap(device), progress);
      } catch (RemoteException e) {
        logRemoteException(e);
      }
    }

    @Override public void onSyncStarted(Device device) {
      try {
        listener.onSyncStarted(DeviceStub.wrap(device));
      } catch (RemoteException e) {
        logRemoteException(e);
      }
    }
  }

  /**
   * The default handlers log each callback type as not implemented. Subclasses override the ones
   * they expect.
   */
  public abstract static class ConsumerAdapter extends IConsumer.IConsumerStub {
    protected final String identifier;

    public ConsumerAdapter(String identifier) {
      this.identifier = identifier;
    }

    @Override public void onStringSet(StringSetResult response) {
      logError("IConsumer [identifier=%s] receieved callback on #acceptStringSetResult, not implemented by extension.", identifier);
    }

    @Override public void onFlag(boolean result) {
      logError("IConsumer [identifier=%s] receieved callback on #acceptBoolean, not implemented by extension.", identifier);
    }

    @Override public void onConnectIqItems(ConnectIqItemsResult response) {
      logError("IConsumer [identifier=%s] receieved callback on #acceptConnectIqItems, not implemented by extension.", identifier);
    }

    @Override public void onCount(int result) {
      logError("IConsumer [identifier=%s] receieved callback on #acceptInteger, not implemented by extension.", identifier);
    }


    @Override public void onLoggingConfiguration(LoggingConfiguration configuration) {
      logError("IConsumer [identifier=%s] receieved callback on #acceptLoggingConfiguration, not implemented by extension.", identifier);
    }

    @Override public void onZeroCrossingConfiguration(ZeroCrossingConfiguration configuration) {
      logError("IConsumer [identifier=%s] receieved callback on #acceptZeroCrossingConfiguration, not implemented by extension.", identifier);
    }


    @Override public void onActigraphyConfigurations(List<ActigraphyConfiguration> configuration) {
      logError("IConsumer [identifier=%s] receieved callback on #acceptActigraphyConfiguration, not implemented by extension.", identifier);
    }

    @Override public void onAccelerometerConfiguration(AccelerometerConfiguration configuration) {
      logError("IConsumer [identifier=%s] receieved callback on #acceptAccelerometerConfiguration, not implemented by extension.", identifier);
    }

    @Override public void onLoggingError(LoggingError error) {
      logError("IConsumer [identifier=%s] receieved callback on #acceptLoggingError, not implemented by extension.", identifier);
    }

    @Override public void onLegacyLoggingResult(LegacyLoggingResult result) {
      logError("IConsumer [identifier=%s] receieved callback on #acceptLoggingResult, not implemented by extension.", identifier);
    }
  }

  /**
   * Holds either a device or an error, never both. The error is wrapped in GHException once, at
   * construction.
   */
  protected abstract static class DeviceStub extends IDevice.Stub {
    protected final Device device;
    private final GHException error;

    protected DeviceStub(final Device device) {
      this.device = device;
      this.error = null;
    }

    public DeviceStub(Throwable error) {
      this.device = null;
      this.error = new GHException(error);
    }

    public static DeviceStub wrap(Device device) {
      return new GarminHealthService.DeviceStubImpl(device);
    }

    public static DeviceStub wrapError(Throwable error) {
      return new GarminHealthService.DeviceStubImpl(error);
    }

    @Override public String address() throws RemoteException {
      return device.address();
    }

    /**
     * Requests the actigraphy configurations and returns PENDING_RESULT_CODE at once; the Success
     * value or Failure reason reaches response later. With no device, nothing is requested and no
     * callback is ever made. The configuration methods below follow the same pattern.
     */
    @Override public int addDataListener(final IConsumer response) {
      if (device != null) {
        device.getActigraphyConfigurations(result -> {
          try {
            if (result instanceof Success) {
              response.onActigraphyConfigurations(((Success<List<ActigraphyConfiguration>>) result).getValue());
            } else {
              response.onLoggingError(((Failure<LoggingError>) result).getReason());
            }
          } catch (RemoteException re) {
            logRemoteException(re);
            // replace the failed callback with a no-op
            device.getActigraphyConfigurations(result2 -> null);
          }
          return null;
        });
      }
      return PENDING_RESULT_CODE;
    }

    @Override public SupportStatus batteryPercentageSupportStatus() throws RemoteException {
      return device.batteryPercentageSupportStatus();
    }

    @Override public SupportStatus connectIqLaunchSupportStatus() {
      return device.connectIqLaunchSupportStatus();
    }

    @Override public ConnectionState connectionState() throws RemoteException {
      return device.connectionState();
    }

    @Override public int addConnectionListener(IConsumer response) {
      if (device != null) {
        device.getAccelerometerConfiguration(result -> {
          try {
            if (result instanceof Success) {
              response.onAccelerometerConfiguration(((Success<AccelerometerConfiguration>) result).getValue());
            } else {
              response.onLoggingError(((Failure<LoggingError>) result).getReason());
            }
          } catch (RemoteException re) {
            logRemoteException(re);
            // replace the failed callback with a no-op
            device.getAccelerometerConfiguration(result2 -> null);
          }
          return null;
        });
      }
      return PENDING_RESULT_CODE;
    }

    @Override public SupportStatus dataLoggingSupportStatus() {
      return device.dataLoggingSupportStatus();
    }

    @Override public GHException getLastError() {
      return error;
    }

    @Override public int addLoggingListener(IConsumer response) {
      if (device != null) {
        device.getZeroCrossingConfiguration(result -> {
          try {
            if (result instanceof Success) {
              response.onZeroCrossingConfiguration(((Success<ZeroCrossingConfiguration>) result).getValue());
            } else {
              response.onLoggingError(((Failure<LoggingError>) result).getReason());
            }
          } catch (RemoteException re) {
            logRemoteException(re);
            // replace the failed callback with a no-op
            device.getZeroCrossingConfiguration(result2 -> null);
          }
          return null;
        });
      }
      return PENDING_RESULT_CODE;
    }

    @Override public int firmwareVersion() throws RemoteException {
      return device.firmwareVersion();
    }

    @Override public String friendlyName() throws RemoteException {
      return device.friendlyName();
    }

    /**
     * Any failure yields DISCONNECTED_UNKNOWN instead of an exception.
     */
    @Override public SupportStatus realTimeSupportStatus() throws RemoteException {
      try {
        return device.loggingConfigurationSupportStatus();
      } catch (Throwable th) {
        logException("Error requesting zero crossing support...", th);
      }
      return SupportStatus.DISCONNECTED_UNKNOWN;
    }

    @Override public int image() throws RemoteException {
      return device.image();
    }

    @Override public DeviceModel model() throws RemoteException {
      return device.model();
    }

    @Override public SupportStatus notificationSupportStatus() {
      return device.notificationSupportStatus();
    }

    @Override public SetupState setupState() throws RemoteException {
      return device.setupState();
    }

    /**
     * The set is copied into a list for the binder. null stays null, and the order follows the
     * set's iteration.
     */
    @Override public List<LoggingType> supportedLoggingTypes() {
      Set<LoggingType> supportedTypes = device.supportedLoggingTypes();
      return supportedTypes == null ? null : new ArrayList<>(supportedTypes);
    }

    @Override public long unitId() throws RemoteException {
      return device.unitId();
    }

    @Override public int setDeadband(boolean enable, int deadband, IConsumer response) {
      if (device != null) {
        // deadband is narrowed to short, so values outside -32768..32767 wrap. For example, 40000
        // becomes -25536.
        device.setZeroCrossingConfiguration(enable, (short) deadband, result -> {
          try {
            if (result instanceof Success) {
              response.onZeroCrossingConfiguration(((Success<ZeroCrossingConfiguration>) result).getValue());
            } else {
              response.onLoggingError(((Failure<LoggingError>) result).getReason());
            }
          } catch (RemoteException re) {
            logRemoteException(re);
            // replace the failed callback with a no-op
            device.setZeroCrossingConfiguration(enable, (short) deadband, result2 -> null);
          }
          return null;
        });
      }
      return PENDING_RESULT_CODE;
    }

    /**
     * Requests the launchable Connect IQ apps. A null list is routed to onFailure, so the client
     * gets an exception rather than a result; callbacks run on the background executor.
     */
    @Override public int addStateListener(final IConsumer response) {
      Futures.addCallback(device.getLaunchableConnectIqApps(), new FutureCallback<List<ConnectIqItem>>() {
        @Override public void onSuccess(List<ConnectIqItem> list) {
          try {
            if (list == null) {
              onFailure(new IllegalStateException("Result of getLaunchableConnectIqApps() was null unexpectedly"));
            } else {
              response.onConnectIqItems(new ConnectIqItemsResult(list));
            }
          } catch (RemoteException e) {
            logRemoteException(e);
          }
        }

        @Override public void onFailure(Throwable e) {
          try {
            response.onException(new GHException(e));
          } catch (RemoteException re) {
            logRemoteException(re);
          }
        }
      }, BackgroundExecutors.executor());
      return PENDING_RESULT_CODE;
    }

    @Override public int configureActigraphy(ActigraphyConfiguration x, ActigraphyConfiguration y, ActigraphyConfiguration z, IConsumer response) {
      if (device != null) {
        device.setActigraphyConfigurations(x, y, z, result -> {
          try {
            if (result instanceof Success) {
              response.onActigraphyConfigurations(((Success<List<ActigraphyConfiguration>>) result).getValue());
            } else {
              response.onLoggingError(((Failure<LoggingError>) result).getReason());
            }
          } catch (RemoteException re) {
            logRemoteException(re);
            // replace the failed callback with a no-op
            device.setActigraphyConfigurations(x, y, z, result2 -> null);
          }
          return null;
        });
      }
      return PENDING_RESULT_CODE;
    }

    @Override public int setAllowSleep(boolean enable, IConsumer response) {
      if (device != null) {
        device.setAccelerometerConfiguration(enable, result -> {
          try {
            if (result instanceof Success) {
              response.onAccelerometerConfiguration(((Success<AccelerometerConfiguration>) result).getValue());
            } else {
              response.onLoggingError(((Failure<LoggingError>) result).getReason());
            }
          } catch (RemoteException re) {
            logRemoteException(re);
            // replace the failed callback with a no-op
            device.setAccelerometerConfiguration(enable, result2 -> null);
          }
          return null;
        });
      }
      return PENDING_RESULT_CODE;
    }

    /**
     * A null result is routed to onFailure.
     */
    @Override public int launchConnectIqApp(final IConsumer response, ConnectIqItem item) {
      Futures.addCallback(device.launchConnectIqApp(item), new FutureCallback<Boolean>() {
        @Override public void onSuccess(Boolean aBoolean) {
          try {
            if (aBoolean == null) {
              onFailure(new IllegalStateException("launchConnectIqApp returned null list."));
            } else {
              response.onFlag(aBoolean);
            }
          } catch (RemoteException e) {
            logRemoteException(e);
          }
        }

        @Override public void onFailure(Throwable e) {
          try {
            response.onException(new GHException(e));
          } catch (RemoteException re) {
            logRemoteException(re);
          }
        }
      }, BackgroundExecutors.executor());
      return PENDING_RESULT_CODE;
    }

    /**
     * Requests the battery percentage. A null percentage is sent as Integer.MIN_VALUE.
     */
    @Override public int removeConsumer(final IConsumer response) {
      Futures.addCallback(device.batteryPercentage(), new FutureCallback<Integer>() {
        @Override public void onSuccess(Integer percentage) {
          try {
            if (percentage == null) {
              response.onCount(Integer.MIN_VALUE);
            } else {
              response.onCount(percentage);
            }
          } catch (RemoteException e) {
            logRemoteException(e);
          }
        }

        @Override public void onFailure(Throwable throwable) {
          try {
            response.onException(new GHException(throwable));
          } catch (RemoteException e) {
            logRemoteException(e);
          }
        }
      }, BackgroundExecutors.executor());
      return PENDING_RESULT_CODE;
    }
  }

  /**
   * onBind fills these fields before returning the binder, and remote calls use controlCenter
   * directly.
   */
  protected abstract static class ServiceStub extends RemoteGHService.RemoteGHServiceStub {
    protected ControlCenter controlCenter;
    protected SettableFuture<DeviceProvider2> initFuture;
    protected RequestManager requestManager;
    protected Context context;
    private final Function<Long, Boolean> clientIdUpdater;

    public ServiceStub(Function<Long, Boolean> clientIdUpdater) {
      this.clientIdUpdater = clientIdUpdater;
    }

    public static ServiceStub create(Function<Long, Boolean> clientIdUpdater) {
      return new GarminHealthService.ServiceStubImpl(clientIdUpdater);
    }

    /**
     * Routes to the service's duplicate-client check.
     */
    @Override public boolean disconnectClient(long checkAndUpdateId) throws RemoteException {
      return clientIdUpdater.apply(checkAndUpdateId);
    }

    @Override public RemoteFuture getDeviceConnection(String address) throws RemoteException {
      // Starts forgetting the device and keeps the future in pendingForgets under a nanoTime key
      // until it completes, fails or is cancelled.
      final long identifier = System.nanoTime();
      final ListenableFuture<Void> forgetFuture = controlCenter.getDeviceManager().forget(address);
      // The put comes before the listener is added because a future that is already done runs the
      // listener at once; the other order would remove the entry before it was stored.
      pendingForgets.put(identifier, forgetFuture);
      forgetFuture.addListener(() -> pendingForgets.remove(identifier), BackgroundExecutors.executor());
      return FutureAdapters.toRemoteFuture(identifier, forgetFuture);
    }

    @Override public boolean isInitialized() throws RemoteException {
      return ControlCenter.isInitialized();
    }

    @Override public SensorService getSensorService() throws RemoteException {
      return new SensorService.Stub() {
        @Override public void scanSensors(final List<String> addresses, final SensorCallback callback) throws RemoteException {

        }

        @Override public void release() throws RemoteException {

        }
      };
    }

    private void setControlCenter(ControlCenter control) {
      this.controlCenter = control;
    }

    /**
     * An unknown identifier gives false. The map entry is removed only when the device manager
     * confirms the removal, so a failed removal can be tried again; the other unregister methods
     * follow the same rule.
     */
    @Override public boolean unregisterClient(ClientListener listener) throws RemoteException {
      long listenerId = listener.getIdentifier();

      // Only LoggingSyncAdapter instances are ever put into syncListeners, so the cast holds.
      LoggingSyncAdapter listenerWrapper = (LoggingSyncAdapter) syncListeners.get(listenerId);
      boolean result = false;
      if (listenerWrapper != null) {
        result = controlCenter.getDeviceManager().removeLoggingSyncListener(listenerWrapper);
      }
      if (result) {
        syncListeners.remove(listenerId);
      }

      return result;
    }

    @Override public boolean unregisterDeviceStateListener(DeviceStateListener listener) throws RemoteException {
      long listenerId = listener.getIdentifier();

      ConnectionStateListenerAdapter listenerWrapper = connectionStateListeners.get(listenerId);
      boolean result = false;
      if (listenerWrapper != null) {
        result = controlCenter.getDeviceManager().removeConnectionStateListener(listenerWrapper);
      }
      if (result) {
        connectionStateListeners.remove(listenerId);
      }

      return result;
    }

    @Override public IDevice getBleDevice(String address) throws RemoteException {
      Device device = controlCenter.getDeviceManager().getDevice(address);
      return device == null ? null : DeviceStub.wrap(device);
    }

    /**
     * Each call makes a fresh wrapper, which is stored under the client's identifier only if the
     * device manager accepted it. A later registration with the same identifier replaces the map
     * entry.
     */
    @Override public boolean registerClient(ClientListener listener) throws RemoteException {
      long listenerId = listener.getIdentifier();
      LoggingSyncAdapter listenerWrapper = new LoggingSyncAdapter(listener);
      boolean result = controlCenter.getDeviceManager().addLoggingSyncListener(listenerWrapper);
      if (result) {
        syncListeners.put(listenerId, listenerWrapper);
      }
      return result;
    }

    @Override public boolean registerDeviceStateListener(final DeviceStateListener listener) throws RemoteException {
      long listenerId = listener.getIdentifier();
      ConnectionStateListenerAdapter listenerWrapper = new ConnectionStateListenerAdapter(listener);
      boolean result = controlCenter.getDeviceManager().addConnectionStateListener(listenerWrapper);
      if (result) {
        connectionStateListeners.put(listenerId, listenerWrapper);
      }
      return result;
    }

    @Override public boolean registerSensorListener(SensorListener listener) throws RemoteException {
      long listenerId = listener.getIdentifier();
      PairedStateListenerAdapter listenerWrapper = new GarminHealthService.PairedStateListenerImpl(listener);
      boolean result = controlCenter.getDeviceManager().addPairedStateListener(listenerWrapper);
      if (result) {
        pairedStateListeners.put(listenerId, listenerWrapper);
      }
      return result;
    }

    @Override public boolean registerScanner(BleScanner scanner) throws RemoteException {
      long scannerId = scanner.getIdentifier();
      DeviceScannerAdapter scannerWrapper = new DeviceScannerAdapter(scanner);
      boolean result = controlCenter.getDeviceManager().registerGarminDeviceScanner(scannerWrapper);
      if (result) {
        scanners.put(scannerId, scannerWrapper);
      }
      return result;
    }

    @Override public boolean unregisterScanner(BleScanner scanner) throws RemoteException {
      long scannerId = scanner.getIdentifier();
      DeviceScannerAdapter scannerWrapper = scanners.get(scannerId);
      boolean result = false;
      if (scannerWrapper != null) {
        result = controlCenter.getDeviceManager().unregisterGarminDeviceScanner(scannerWrapper);
      }
      if (result) {
        scanners.remove(scannerId);
      }
      return result;
    }

    @Override public void requestHistoryRange(String address, long start, long end, IConsumer callback) throws RemoteException {
      controlCenter.getDeviceManager().hasLoggedData(address, start, end, (data) -> {
        try {
          // A client that cannot be reached is ignored.
          callback.onFlag(data);
        } catch (RemoteException e) {
          // ignore
        }
      });
    }

    @Override public GHException attachUsbDelegate(UsbDelegate2 delegate, UsbDeviceInfo deviceInfo) {
      UsbDelegate usbDelegate = new UsbTransferDelegate(delegate);
      try {
        controlCenter.getDeviceManager().attemptUsbTransfer(usbDelegate, deviceInfo);
      } catch (Throwable th) {
        // Uses a GarminUsbException found for the throwable, or wraps the throwable with
        // UsbError.OTHER. On success the method returns null.
        GarminUsbException gusbException = GarminUsbException.findUsbException(th);
        if (gusbException == null) {
          gusbException = new GarminUsbException(th, UsbError.OTHER);
        }
        logException("Attempt to do USB Transfer Failed", gusbException);
        return new GHException(gusbException);
      }
      return null;
    }

    @Override public boolean addUsbDevice(UsbDeviceInfo info) throws RemoteException {
      try {
        return controlCenter.getDeviceManager().usbTransferInProgress(info);
      } catch (Exception ex) {
        logException("Attempt to query USB Transfer Failed", ex);
      }
      return false;
    }

    @Override public void setCompanionDelegate(CompanionDeviceDelegate delegate) throws RemoteException {
      CompanionDelegateAdapter adapter = new CompanionDelegateAdapter(delegate);
      try {
        controlCenter.getDeviceManager().registerCompanionDeviceDelegate(adapter);
      } catch (Exception ex) {
        logException("Attempt to register Companion device delegate failed", ex);
      }
    }

    @Override public void requestDeviceData(String address, IConsumer callback) {
      controlCenter.getDeviceManager().hasLoggedData(address, (data) -> {
        try {
          callback.onFlag(data);
        } catch (RemoteException e) {
          // ignore
        }
      });
    }

    @Override public void requestHistory(String address, long start, long end, final IConsumer consumer) throws RemoteException {
      Futures.addCallback(controlCenter.getDeviceManager().getLoggedDataForDevice(address, start, end, loggingResult -> {
        try {
          if (loggingResult != null && loggingResult.hasData()) {

            // The result is split into parts, and the count is sent first so the client knows how
            // many onLegacyLoggingResult calls to expect.
            final List<LegacyLoggingResult> loggingResults = LoggingResultSplitter.split(loggingResult);

            int size = loggingResults.size();
            consumer.onCount(size);
            logDebug("Sending LoggingResult in %d Parts. Estimated size = %d bytes", size, loggingResult.estimateSize());

            for (LegacyLoggingResult result : loggingResults) {
              consumer.onLegacyLoggingResult(result);
            }
            return;
          }
        } catch (RemoteException re) {
          logRemoteException(re);
          // After a RemoteException nothing more is sent to the client.
          return;
        }
        // send this to prevent the service from hanging on non-existant data.
        try {
          // With no data, a count of 0 and a null result are still sent, so a waiting client gets
          // an end marker.
          consumer.onCount(0);
          consumer.onLegacyLoggingResult(null);
        } catch (RemoteException e) {
          // ignore
        }
      }), (BackgroundExecutors.FailureCallback) throwable -> {
        try {
          // A failed fetch reaches the client as an exception instead of a count.
          consumer.onException(new GHException(throwable));
        } catch (RemoteException re) {
          logRemoteException(re);
        }
      }, BackgroundExecutors.executor());
    }

    @Override public boolean isDataAvailable(String address, long tstart, long tend) throws RemoteException {
      return controlCenter.deviceManager.deleteData(address, tstart, tend);
    }

    @Override public List<String> getDeviceAddresses() {
      List<String> addresses = new ArrayList<>();
      Set<Device> devices = controlCenter.getDeviceManager().getPairedDevices();
      // A null set gives an empty, immutable list. Otherwise the result is a new list of addresses
      // in the set's order.
      if (devices == null)
        return Collections.emptyList();
      for (Device device : devices) {
        addresses.add(device.address());
      }
      return addresses;
    }

    @Override public boolean unregisterSensorListener(SensorListener to) throws RemoteException {
      long listenerId = to.getIdentifier();

      PairedStateListenerAdapter listenerWrapper = pairedStateListeners.get(listenerId);
      boolean result = false;
      if (listenerWrapper != null) {
        result = controlCenter.getDeviceManager().removePairedStateListener(listenerWrapper);
      }
      if (result) {
        pairedStateListeners.remove(listenerId);
      }

      return result;
    }

    public void setInitFuture(SettableFuture<DeviceProvider2> initFuture) {
      this.initFuture = initFuture;
    }

    public void setRequestManager(RequestManager requestManager) {
      this.requestManager = requestManager;
    }

    public void setContext(Context context) {
      this.context = context;
    }
  }
}
