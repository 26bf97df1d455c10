package com.garmin.health.service;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.garmin.health.AbstractGarminHealthService;
import com.garmin.health.BleScanner;
import com.garmin.health.CompanionDelegate;
import com.garmin.health.CompanionDeviceDelegate;
import com.garmin.health.ConnectionListener2;
import com.garmin.health.Device;
import com.garmin.health.DeviceConnectionStateListener;
import com.garmin.health.DeviceManager;
import com.garmin.health.DevicePairedStateListener;
import com.garmin.health.DeviceStateListener;
import com.garmin.health.FutureAdapters;
import com.garmin.health.GHException;
import com.garmin.health.GarminDeviceScanner;
import com.garmin.health.IConsumer;
import com.garmin.health.IDevice;
import com.garmin.health.RemoteGHService;
import com.garmin.health.RemoteSyncProxy;
import com.garmin.health.ScannedBleDevice;
import com.garmin.health.ScannedDevice;
import com.garmin.health.SensorListener;
import com.garmin.health.UploadFileHandle;
import com.garmin.health.UploadHandle;
import com.garmin.health.UsbConnectionListener;
import com.garmin.health.UsbDelegate;
import com.garmin.health.UsbDelegate2;
import com.garmin.health.bluetooth.FailureCode;
import com.garmin.health.customlog.LegacyLoggingResult;
import com.garmin.health.customlog.LoggingSyncListener;
import com.garmin.health.internal.DownloadFileDefinition;
import com.garmin.health.internal.InitArgs;
import com.garmin.health.internal.UploadFileDefinition;
import com.garmin.health.internal.UsbDeviceInfo;
import com.garmin.health.internal.UsbFileInfo;
import com.garmin.health.usb.ConnectionStateMap;
import com.garmin.health.usb.GarminUsbException;
import com.garmin.health.usb.UsbError;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * The device manager of a client of the SDK's service: each call goes over the service's binder,
 * listeners are handed over as binders, and what the service calls back reaches them on the main
 * thread with each device as a proxy. While the service is not bound, calls reach an inert
 * service that answers nothing.
 */
public abstract class AbstractServiceDeviceManager extends DeviceManager {
  private static final String TAG = "ServiceDeviceManager";

  protected static final Handler mainHandler = new Handler(Looper.getMainLooper());
  protected static final Set<ListenableFuture<Boolean>> pendingPairings = new CopyOnWriteArraySet<>();
  /**
   * Where the errors the service answers are reported.
   */
  protected static ErrorReporter errorReporter = details -> Log.e(TAG, details);

  private static final Map<DeviceConnectionStateListener, DeviceStateListener> connectionListeners = new ConcurrentHashMap<>();
  private static final Map<DevicePairedStateListener, DevicePairedStateBinder> pairedListeners = new ConcurrentHashMap<>();
  private static final Map<GarminDeviceScanner, BleScanner> scanners = new ConcurrentHashMap<>();
  private static final Map<LoggingSyncListener, RemoteSyncProxy.SyncListenerAdapter> syncListeners = new ConcurrentHashMap<>();

  private final AtomicReference<RemoteGHService> service;

  /**
   * Reports what the service answered.
   */
  public interface ErrorReporter {
    void report(String details);
  }

  protected AbstractServiceDeviceManager(AtomicReference<RemoteGHService> service, SettableFuture<Void> disconnectFuture,
                                         InitArgs initArgs) {
    this.service = service;
  }

  /**
   * Reports an event of the SDK: an error to the error reporter, anything else to the log.
   */
  public static void report(boolean error, String details) {
    if (error) {
      errorReporter.report(details);
    } else {
      Log.i(TAG, details);
    }
  }

  /**
   * The service is gone: the listeners are told, and every listener and open pairing is
   * forgotten.
   */
  protected static void releaseListeners() {
    for (DevicePairedStateListener listener : pairedListeners.keySet()) {
      mainHandler.post(listener::onServiceDisconnected);
    }
    for (LoggingSyncListener listener : syncListeners.keySet()) {
      mainHandler.post(listener::onServiceDisconnected);
    }
    // The open pairings' callbacks hear of the end from ServiceDeviceManagerImpl; their futures,
    // which no gone service can settle, are no longer followed.
    pendingPairings.clear();
    connectionListeners.clear();
    pairedListeners.clear();
    scanners.clear();
    syncListeners.clear();
  }

  /**
   * @return the bound service, or an inert one while none is bound
   */
  protected RemoteGHService getService() {
    RemoteGHService bound = service.get();
    return bound != null ? bound : new RemoteGHService.RemoteGHServiceNoOp();
  }

  private static Device proxy(IDevice device) {
    return device == null ? null : new RemoteSyncProxy(device);
  }

  @Override
  public Set<Device> getPairedDevices() {
    Set<Device> devices = new HashSet<>();
    try {
      List<String> addresses = getService().getDeviceAddresses();
      for (String address : addresses == null ? new ArrayList<String>() : addresses) {
        Device device = proxy(getService().getBleDevice(address));
        if (device != null) {
          devices.add(device);
        }
      }
    } catch (RemoteException e) {
      AbstractGarminHealthService.logRemoteException(e);
    }
    return devices;
  }

  @Override
  public Device getDevice(String macAddress) {
    try {
      return proxy(getService().getBleDevice(macAddress));
    } catch (RemoteException e) {
      AbstractGarminHealthService.logRemoteException(e);
      return null;
    }
  }

  @Override
  public ListenableFuture<Void> forget(String macAddress) {
    try {
      return Futures.transform(FutureAdapters.toBooleanFuture(getService().getDeviceConnection(macAddress)),
          result -> null, MoreExecutors.directExecutor());
    } catch (RemoteException e) {
      AbstractGarminHealthService.logRemoteException(e);
      return Futures.immediateFailedFuture(e);
    }
  }

  /**
   * A registration of a listener's binder with the service.
   */
  private interface Registration<T> {
    boolean register(T binder) throws RemoteException;
  }

  /**
   * Registers the listener's binder, kept while the service holds it.
   *
   * @return false if the listener is already registered or the service refused it
   */
  private static <L, B> boolean add(Map<L, B> binders, L listener, B binder, Registration<B> registration) {
    if (binders.putIfAbsent(listener, binder) != null) {
      return false;
    }
    try {
      if (registration.register(binder)) {
        return true;
      }
    } catch (RemoteException e) {
      AbstractGarminHealthService.logRemoteException(e);
    }
    binders.remove(listener);
    return false;
  }

  /**
   * @return false if the listener was not registered or the service did not hold its binder
   */
  private static <L, B> boolean remove(Map<L, B> binders, L listener, Registration<B> registration) {
    B binder = binders.remove(listener);
    try {
      return binder != null && registration.register(binder);
    } catch (RemoteException e) {
      AbstractGarminHealthService.logRemoteException(e);
      return false;
    }
  }

  @Override
  public boolean addConnectionStateListener(DeviceConnectionStateListener listener) {
    return add(connectionListeners, listener, new DeviceStateListenerBinder(listener), getService()::registerDeviceStateListener);
  }

  @Override
  public boolean removeConnectionStateListener(DeviceConnectionStateListener listener) {
    return remove(connectionListeners, listener, getService()::unregisterDeviceStateListener);
  }

  @Override
  public boolean addPairedStateListener(DevicePairedStateListener listener) {
    return add(pairedListeners, listener, new ServiceDeviceManagerImpl.DevicePairedStateAdapter(listener), getService()::registerSensorListener);
  }

  @Override
  public boolean removePairedStateListener(DevicePairedStateListener listener) {
    return remove(pairedListeners, listener, getService()::unregisterSensorListener);
  }

  @Override
  public boolean registerGarminDeviceScanner(GarminDeviceScanner scanner) {
    return add(scanners, scanner, new ScannerBinder(scanner), getService()::registerScanner);
  }

  @Override
  public boolean unregisterGarminDeviceScanner(GarminDeviceScanner scanner) {
    return remove(scanners, scanner, getService()::unregisterScanner);
  }

  @Override
  public boolean addLoggingSyncListener(LoggingSyncListener listener) {
    return add(syncListeners, listener, new RemoteSyncProxy.SyncListenerAdapter(listener, mainHandler), getService()::registerClient);
  }

  @Override
  public boolean removeLoggingSyncListener(LoggingSyncListener listener) {
    return remove(syncListeners, listener, getService()::unregisterClient);
  }

  @Override
  public void registerCompanionDeviceDelegate(CompanionDelegate delegate) {
    try {
      getService().setCompanionDelegate(new CompanionDeviceDelegate.CompanionDeviceDelegateStub() {
        @Override public boolean isAddressPaired(String macAddress) { return delegate.isAddressPaired(macAddress); }

        @Override public boolean isAddressConnected(String macAddress) { return delegate.isAddressConnected(macAddress); }

        @Override public boolean isAddressConnectable(String macAddress) { return delegate.isAddressConnectable(macAddress); }
      });
    } catch (RemoteException e) {
      AbstractGarminHealthService.logRemoteException(e);
    }
  }

  /**
   * An answer of the service that ends in a flag.
   */
  private static IConsumer flag(String identifier, Consumer<Boolean> callback) {
    return new AbstractGarminHealthService.ConsumerAdapter(identifier) {
      @Override public void onFlag(boolean flag) {
        callback.accept(flag);
      }

      @Override public void onException(GHException e) {
        report(true, e.getDetails());
      }
    };
  }

  @Override
  public void hasLoggedData(String macAddress, Consumer<Boolean> callback) {
    try {
      getService().requestDeviceData(macAddress, flag("hasLoggedData", callback));
    } catch (RemoteException e) {
      AbstractGarminHealthService.logRemoteException(e);
    }
  }

  @Override
  public void hasLoggedData(String macAddress, long startMs, long endMs, Consumer<Boolean> callback) {
    try {
      getService().requestHistoryRange(macAddress, startMs, endMs, flag("hasLoggedDataInRange", callback));
    } catch (RemoteException e) {
      AbstractGarminHealthService.logRemoteException(e);
    }
  }

  /**
   * The service sends the number of parts, then each part; the callback gets them joined, or null
   * when the device logged nothing in the span.
   */
  @Override
  public ListenableFuture<Void> getLoggedDataForDevice(String macAddress, long startMs, long endMs,
                                                      Consumer<LegacyLoggingResult> callback) {
    SettableFuture<Void> done = SettableFuture.create();
    LegacyLoggingResult joined = new LegacyLoggingResult();
    try {
      getService().requestHistory(macAddress, startMs, endMs, new AbstractGarminHealthService.ConsumerAdapter("getLoggedDataForDevice") {
        private int parts = -1;

        @Override public void onCount(int count) {
          parts = count;
        }

        @Override public synchronized void onLegacyLoggingResult(LegacyLoggingResult part) {
          if (part != null) {
            joined.getActigraphyList().addAll(part.getActigraphyList());
            joined.getEnhancedBBIList().addAll(part.getEnhancedBBIList());
          }
          if (--parts <= 0) {
            callback.accept(joined.hasData() ? joined : null);
            done.set(null);
          }
        }

        @Override public void onException(GHException e) {
          done.setException(e.getThrowable());
        }
      });
    } catch (RemoteException e) {
      AbstractGarminHealthService.logRemoteException(e);
      done.setException(e);
    }
    return done;
  }

  @Override
  public boolean deleteData(String macAddress, long startMs, long endMs) {
    try {
      return getService().isDataAvailable(macAddress, startMs, endMs);
    } catch (RemoteException e) {
      AbstractGarminHealthService.logRemoteException(e);
      return false;
    }
  }

  @Override
  public boolean usbTransferInProgress(UsbDeviceInfo deviceInfo) {
    try {
      return getService().addUsbDevice(deviceInfo);
    } catch (RemoteException e) {
      AbstractGarminHealthService.logRemoteException(e);
      return false;
    }
  }

  /**
   * The service runs the transfer through the delegate, which stays in this process.
   */
  @Override
  public void attemptUsbTransfer(UsbDelegate usbDelegate, UsbDeviceInfo deviceInfo) throws GarminUsbException {
    GHException error;
    try {
      error = getService().attachUsbDelegate(new UsbDelegateBinder(usbDelegate), deviceInfo);
    } catch (RemoteException e) {
      throw new GarminUsbException(e, UsbError.OTHER);
    }
    if (error != null) {
      GarminUsbException cause = GarminUsbException.findUsbException(error.getThrowable());
      throw cause != null ? cause : new GarminUsbException(error.getThrowable(), UsbError.OTHER);
    }
  }

  /**
   * A paired-state listener as the service calls it.
   */
  public abstract static class DevicePairedStateBinder extends SensorListener.SensorListenerStub {
    protected final DevicePairedStateListener pairedStateListener;
    private final long identifier = System.nanoTime();

    public DevicePairedStateBinder(DevicePairedStateListener listener) {
      this.pairedStateListener = listener;
    }

    @Override public long getIdentifier() { return identifier; }

    @Override public void onDevicePaired(IDevice device) {
      mainHandler.post(() -> pairedStateListener.onDevicePaired(proxy(device)));
    }

    @Override public void onDeviceSetupComplete(IDevice device) {
      mainHandler.post(() -> pairedStateListener.onDeviceSetupComplete(proxy(device)));
    }

    @Override public void onDeviceUnpaired(String macAddress) {
      mainHandler.post(() -> pairedStateListener.onDeviceUnpaired(macAddress));
    }
  }

  private static class DeviceStateListenerBinder extends DeviceStateListener.DeviceStateListenerStub {
    private final DeviceConnectionStateListener listener;
    private final long identifier = System.nanoTime();

    DeviceStateListenerBinder(DeviceConnectionStateListener listener) {
      this.listener = listener;
    }

    @Override public long getIdentifier() { return identifier; }

    @Override public void onDeviceConnected(IDevice device) {
      mainHandler.post(() -> listener.onDeviceConnected(proxy(device)));
    }

    @Override public void onDeviceConnectionFailed(IDevice device, FailureCode failureCode) {
      mainHandler.post(() -> listener.onDeviceConnectionFailed(proxy(device), failureCode));
    }

    @Override public void onDeviceDisconnected(IDevice device) {
      mainHandler.post(() -> listener.onDeviceDisconnected(proxy(device)));
    }
  }

  private static class ScannerBinder extends BleScanner.BleScannerStub {
    private final GarminDeviceScanner scanner;
    private final long identifier = System.nanoTime();

    ScannerBinder(GarminDeviceScanner scanner) {
      this.scanner = scanner;
    }

    @Override public long getIdentifier() { return identifier; }

    @Override public int probeMode() {
      Boolean probe = scanner.getShouldProbeToScan();
      return probe == null ? -1 : probe ? 1 : 0;
    }

    @Override public void onBatchScannedDevices(List<ScannedBleDevice> devices) {
      mainHandler.post(() -> scanner.onBatchScannedDevices(new ArrayList<ScannedDevice>(devices)));
    }

    @Override public void onScanFailed(int reason) {
      mainHandler.post(() -> scanner.onScanFailed(reason == Integer.MIN_VALUE ? null : reason));
    }

    @Override public void onScannedDevice(ScannedBleDevice device) {
      mainHandler.post(() -> scanner.onScannedDevice(device));
    }
  }

  /**
   * The client's USB delegate as the service's transfer calls it.
   */
  private static class UsbDelegateBinder extends UsbDelegate2.UsbDelegate2Stub {
    private final UsbDelegate delegate;
    private final Map<Long, ConnectionListener2> listeners = new ConcurrentHashMap<>();

    UsbDelegateBinder(UsbDelegate delegate) {
      this.delegate = delegate;
    }

    @Override public List<UsbFileInfo> enumerateFiles(long unitId, int usbId, DownloadFileDefinition definition) {
      return delegate.enumerateFiles(unitId, usbId, definition);
    }

    @Override public byte[] transferFile(int fileId, int expectedLength, long unitId, int usbId) {
      return delegate.transferFile(fileId, expectedLength, unitId, usbId);
    }

    @Override public boolean deleteFile(int fileId, long unitId, int usbId) {
      return delegate.deleteFile(fileId, unitId, usbId);
    }

    @Override public UploadFileHandle queueUploads(long unitId, int usbId, UploadFileDefinition definition) {
      UploadHandle handle = delegate.queueUploads(unitId, usbId, definition);
      return handle == null ? null : new UploadFileHandle.Stub() {
        @Override public long uploadFile(long id, String path) throws RemoteException {
          try {
            return handle.uploadFile(id, path);
          } catch (Exception e) {
            throw new RemoteException(e.getMessage());
          }
        }

        @Override public long[] getIds() {
          return handle.getIds().stream().mapToLong(Long::longValue).toArray();
        }

        @Override public String getFilePath(long id) {
          return handle.getDescription(id);
        }
      };
    }

    /**
     * The service's listener is known by its identifier, so unregistering finds what was
     * registered for it.
     */
    @Override public boolean registerConnectionListener(UsbConnectionListener listener) throws RemoteException {
      ConnectionListener2 local = new ConnectionListener2() {
        @Override public boolean onRegistered(ConnectionStateMap states) { return call(() -> listener.onRegistered(states)); }

        @Override public boolean onDisconnect(long unitId, int usbId) { return call(() -> listener.onDisconnect(unitId, usbId)); }

        @Override public boolean onReconnect(long unitId, int oldUsbId, int newUsbId) { return call(() -> listener.onReconnect(unitId, oldUsbId, newUsbId)); }

        @Override public boolean onNoReconnect(long unitId, int usbId) { return call(() -> listener.onNoReconnect(unitId, usbId)); }

        @Override public boolean onUnregistered() { return call(listener::onUnregistered); }
      };
      listeners.put(listener.getIdentifier(), local);
      return delegate.registerConnectionListener(local);
    }

    @Override public boolean unregisterConnectionListener(UsbConnectionListener listener) throws RemoteException {
      ConnectionListener2 local = listeners.remove(listener.getIdentifier());
      return local != null && delegate.unregisterConnectionListener(local);
    }

    private interface Call {
      boolean call() throws RemoteException;
    }

    private static boolean call(Call call) {
      try {
        return call.call();
      } catch (RemoteException e) {
        AbstractGarminHealthService.logRemoteException(e);
        return false;
      }
    }

    @Override public void onTransferStarted(long unitId) {
      delegate.onTransferStarted(unitId);
    }

    @Override public void onTransferProgress(long unitId, int progress) {
      delegate.onTransferProgress(unitId, progress == -1 ? null : progress);
    }

    @Override public void onTransferComplete(long unitId, boolean shouldCloseDevice) {
      delegate.onTransferComplete(unitId, shouldCloseDevice);
    }

    @Override public void onTransferFailed(long unitId, GHException error, UsbError reason) {
      delegate.onTransferFailed(unitId, error.getThrowable(), reason);
    }

    @Override public void onDeviceLacksLoggingSupport(long unitId) {
      delegate.onDeviceLacksLoggingSupport(unitId);
    }
  }
}
