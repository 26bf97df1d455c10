/*
 * Client-side device manager that forwards real-time data and pairing requests to a remote service
 * over binder calls, and relays the service's callbacks to the caller's listeners on the main
 * thread. Binder wrappers for real-time listeners and pairing callbacks are kept in static sets.
 * When the disconnect future completes, releaseListeners uses these sets to fail pairings still in
 * flight, tell real-time listeners the service is gone and cancel pending futures. Errors returned
 * by the service go to errorReporter, and RemoteExceptions are logged rather than rethrown.
 */
package com.garmin.health.service;

import android.os.RemoteException;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeResult;
import com.garmin.device.realtime.listeners.IRealTimeDataListener;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.health.AbstractGarminHealthService;
import com.garmin.health.BackgroundExecutors;
import com.garmin.health.DevicePairedStateListener;
import com.garmin.health.FutureAdapters;
import com.garmin.health.GHException;
import com.garmin.health.IDevice;
import com.garmin.health.AuthCompletionImpl;
import com.garmin.health.BleScanCallback;
import com.garmin.health.PairingCallback;
import com.garmin.health.PasskeyCallbackAidl;
import com.garmin.health.RealTimeDataManager;
import com.garmin.health.RemoteGHService;
import com.garmin.health.RemoteSyncProxy;
import com.garmin.health.ScannedBleDevice;
import com.garmin.health.ScannedDevice;
import com.garmin.health.bluetooth.PairingFailedException;
import com.garmin.health.internal.InitArgs;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ServiceDeviceManagerImpl extends AbstractServiceDeviceManager {

  /**
   * Static sets shared by all instances; copy-on-write, so a loop works on a snapshot while other
   * threads add or remove entries.
   */
  private static final CopyOnWriteArraySet<RealTimeListenerBinder> realTimeListeners = new CopyOnWriteArraySet<>();
  private static final CopyOnWriteArraySet<PairingCallbackBinder> pairingCallbacks = new CopyOnWriteArraySet<>();
  /**
   * Makes the actual service calls for the public real-time methods below. A null GHException from
   * the service means the call succeeded.
   */
  private RealTimeDataManager realTimeHandler = new RealTimeDataManager() {
    @Override
    public void addListeners(RealTimeDataListener listener, Set<RealTimeDataType> dataTypes) {
      try {
        RealTimeListenerBinder binder = new RealTimeListenerBinder(listener);
        // The binder is kept only when the service accepts it, so a rejected listener is never
        // notified on disconnect.
        GHException result = getService().startRealTimeData(binder, new ArrayList<>(dataTypes));
        if (result == null) {
          realTimeListeners.add(binder);
        }
        if (result != null) {
          errorReporter.report(result.getDetails());
        }
      } catch (RemoteException e) {
        AbstractGarminHealthService.logRemoteException(e);
      }
    }

    @Override
    public void removeListeners(RealTimeDataListener listener, Set<RealTimeDataType> dataTypes) {
      try {
        GHException result = null;
        // Listeners are matched by identity, not equals. Every binder wrapping this listener is
        // stopped for the given types, and only the result of the last matching binder is
        // reported.
        for (RealTimeListenerBinder binder : realTimeListeners) {
          if (binder.listener == listener) {
            result = getService().stopRealTimeData(binder, new ArrayList<>(dataTypes));
            if (result == null) {
              realTimeListeners.remove(binder);
            }
          }
        }
        if (result != null) {
          errorReporter.report(result.getDetails());
        }
      } catch (RemoteException e) {
        AbstractGarminHealthService.logRemoteException(e);
      }
    }

    @Override
    public void enableRealTimeData2(String mac, Set<RealTimeDataType> dataTypes) {
      try {
        // Works on a device address and does not change realTimeListeners.
        GHException result = getService().startRealTimeDataByAddress(mac, new ArrayList<>(dataTypes));
        if (result != null) {
          errorReporter.report(result.getDetails());
        }
      } catch (RemoteException e) {
        AbstractGarminHealthService.logRemoteException(e);
      }
    }

    @Override
    public void disableRealTimeData(String mac, Set<RealTimeDataType> dataTypes) {
      try {
        GHException result = getService().stopRealTimeDataByAddress(mac, new ArrayList<>(dataTypes));
        if (result != null) {
          errorReporter.report(result.getDetails());
        }
      } catch (RemoteException e) {
        AbstractGarminHealthService.logRemoteException(e);
      }
    }
  };

  public ServiceDeviceManagerImpl(
      AtomicReference<RemoteGHService> service,
      SettableFuture<Void> disconnectFuture,
      InitArgs initArgs) {
    super(service, disconnectFuture, initArgs);

    // Whether the disconnect future succeeds, fails or is cancelled, releaseListeners runs on the
    // background executor.
    disconnectFuture.addListener(ServiceDeviceManagerImpl::releaseListeners, BackgroundExecutors.getExecutor());
  }

  protected static void releaseListeners() {
    AbstractServiceDeviceManager.releaseListeners();

    for (PairingCallbackBinder binder : pairingCallbacks) {
      // Each pairing still in flight is failed with code 8. Any failure that was already reported
      // is dropped by the binder's failureReported guard.
      mainHandler.post(() -> {
        try {
          binder.pairingFailed(new PairingFailedException(8));
        } catch (RemoteException ignored) {
        }
      });
    }
    // Cleared after the loop; removals made by pairingFailed do not disturb the snapshot being
    // iterated.
    pairingCallbacks.clear();

    for (RealTimeListenerBinder binder : realTimeListeners) {
      // notifyDisconnected posts again, so the listener runs after two hops through the main
      // handler.
      mainHandler.post(binder::notifyDisconnected);
    }
    realTimeListeners.clear();

    for (ListenableFuture<Void> future : pendingFutures) {
      // Cancellation with interruption runs on the background executor, not on the thread doing
      // the release.
      BackgroundExecutors.getExecutor().execute(() -> future.cancel(true));
    }
    pendingFutures.clear();
  }

  /**
   * Futures cancelled and dropped by releaseListeners when the service disconnects.
   */
  public static CopyOnWriteArraySet<ListenableFuture<Void>> pendingFutures = new CopyOnWriteArraySet<>();

  @Override
  public void addRealTimeDataListener(RealTimeDataListener listener,
      Set<RealTimeDataType> dataTypes) {
    realTimeHandler.addListeners(listener, dataTypes);
  }

  @Override
  public void disableRealTimeData(String mac, Set<RealTimeDataType> dataTypes) {
    realTimeHandler.disableRealTimeData(mac, dataTypes);
  }

  @Override
  public void enableRealTimeData(String mac, Set<RealTimeDataType> dataTypes) {
    realTimeHandler.enableRealTimeData2(mac, dataTypes);
  }

  @Override
  public ListenableFuture<Void> pair(ScannedDevice scannedDevice, PairingCallback callback) {
    // The constructor registers the binder in pairingCallbacks, so a disconnect can fail this
    // pairing.
    PairingCallbackBinder binder = new PairingCallbackBinder(callback);
    try {
      // A ScannedDevice that is not a ScannedBleDevice throws ClassCastException here; the catch
      // below handles it.
      ListenableFuture<Boolean> future =
          FutureAdapters.toBooleanFuture(getService().connectDevice(binder,
              (ScannedBleDevice) scannedDevice));

      // The future stays tracked until it completes either way.
      pendingPairings.add(future);

      Futures.addCallback(future, new FutureCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean result) {
          pendingPairings.remove(future);
        }

        @Override
        public void onFailure(Throwable t) {
          // Failure reaches the caller's callback on the main thread, unless the service reported
          // it already, and the future stops being tracked.
          try {
            binder.pairingFailed(t instanceof PairingFailedException ? (PairingFailedException) t : new PairingFailedException(t));
          } catch (RemoteException ignored) {
          }
          pendingPairings.remove(future);
        }
      }, BackgroundExecutors.getExecutor());

      // Maps the Boolean result to a Void future; failures pass through unchanged.
      return Futures.transform(future, result -> null, BackgroundExecutors.getExecutor());
    } catch (Exception e) {
      try {
        binder.pairingFailed(new PairingFailedException(e));
      } catch (RemoteException ignored) {
      }
      return Futures.immediateFailedFuture(e);
    }
  }

  @Override
  public void removeRealTimeDataListener(RealTimeDataListener listener,
      Set<RealTimeDataType> dataTypes) {
    realTimeHandler.removeListeners(listener, dataTypes);
  }

  private static class RealTimeListenerBinder extends IRealTimeDataListener.Stub {

    private final RealTimeDataListener listener;
    private final long identifier;

    public RealTimeListenerBinder(RealTimeDataListener listener) {
      this.listener = listener;
      // nanoTime gives each binder a distinct value that the service can read through
      // getIdentifier.
      this.identifier = System.nanoTime();
    }

    @Override
    public long getIdentifier() throws RemoteException {
      return identifier;
    }

    @Override
    public void onDataUpdate(String mac, RealTimeDataType type, RealTimeResult result) throws
        RemoteException {
      // Binder callbacks arrive on a binder thread, so data is reposted to the main thread before
      // it reaches the listener.
      mainHandler.post(() -> listener.onDataUpdate(mac, type, result));
    }

    public void notifyDisconnected() {
      mainHandler.post(listener::onServiceDisconnected);
    }
  }

  static class PairingCallbackBinder extends BleScanCallback.Stub {

    /**
     * Ensures that at most one failure reaches the callback, whether it comes from the service, a
     * failed future or a disconnect.
     */
    private AtomicBoolean failureReported = new AtomicBoolean(false);
    private final PairingCallback callback;

    public PairingCallbackBinder(PairingCallback callback) {
      this.callback = callback;
      pairingCallbacks.add(this);
    }

    @Override
    public void authTimeout() throws RemoteException {
      mainHandler.post(callback::authTimeout);
    }

    @Override
    public void pairingSucceeded(IDevice remoteDeviceProxy) throws RemoteException {
      mainHandler.post(() -> callback.pairingSucceeded(new RemoteSyncProxy(remoteDeviceProxy)));
      // Removed after success so that a later disconnect does not report this pairing as failed.
      pairingCallbacks.remove(this);
    }

    @Override
    public void pairingFailed(PairingFailedException exception) throws RemoteException {
      if (!failureReported.compareAndSet(false, true)) {
        return;
      }
      mainHandler.post(() -> callback.pairingFailed(exception));
      pairingCallbacks.remove(this);
    }

    @Override
    public void authRequested(
        PasskeyCallbackAidl authCompletionCallback) throws RemoteException {
      mainHandler.post(() -> callback.authRequested(
          new AuthCompletionImpl(authCompletionCallback)));
    }
  }

  public static class DevicePairedStateAdapter extends DevicePairedStateBinder {

    public DevicePairedStateAdapter(DevicePairedStateListener listener) {
      super(listener);
    }

    @Override
    public boolean onAuthRequested(IDevice device, PasskeyCallbackAidl
        authCompletionCallback) throws RemoteException {
      // Blocks the calling binder thread until the listener answers on the main thread, then
      // returns that answer to the service.
      SettableFuture<Boolean> authFuture = SettableFuture.create();
      mainHandler.post(() -> authFuture.set(pairedStateListener.onAuthRequested(new RemoteSyncProxy(device),
          new AuthCompletionImpl(authCompletionCallback))));
      try {
        // Waits with no timeout; if the listener throws, the future never completes and the call
        // does not return. Any exception from the wait makes the method return false.
        return Futures.getChecked(authFuture, Exception.class);
      } catch (Exception ignored) {
      }
      return false;
    }
  }
}
