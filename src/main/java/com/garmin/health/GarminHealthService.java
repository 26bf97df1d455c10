package com.garmin.health;

import android.content.Intent;
import android.os.RemoteException;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeResult;
import com.garmin.device.realtime.listeners.IRealTimeDataListener;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.health.bluetooth.PairingFailedException;
import com.garmin.health.customlog.LoggingConfiguration;
import com.garmin.health.customlog.LoggingError;
import com.garmin.health.customlog.LoggingType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kotlin.jvm.functions.Function1;

/**
 * The SDK's service. It runs the SDK for clients in other processes, which start it with
 * {@link AbstractGarminHealthService#initialize} and call it through its binder.
 */
public class GarminHealthService extends AbstractGarminHealthService {
  /**
   * The clients' real-time listeners, by their identifiers.
   */
  private static final ConcurrentHashMap<Long, RealTimeListenerAdapter> realTimeListeners = new ConcurrentHashMap<>();

  /**
   * A started service holds the foreground notification, when the start asked for one, from its
   * first command on.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    ForegroundServiceManager.INSTANCE.onServiceStarted(this);
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Removes the clients' real-time listeners from the device manager.
   */
  @Override protected void releaseResources() {
    for (RealTimeListenerAdapter adapter : realTimeListeners.values()) {
      healthControl.getDeviceManager().removeRealTimeDataListener(adapter, EnumSet.allOf(RealTimeDataType.class));
    }
    realTimeListeners.clear();
  }

  /**
   * A callback a client left with the service.
   */
  static class ServiceCallback {
  }

  /**
   * A client's real-time listener as the device manager calls it.
   */
  private static class RealTimeListenerAdapter implements RealTimeDataListener {
    private final IRealTimeDataListener listener;

    RealTimeListenerAdapter(IRealTimeDataListener listener) {
      this.listener = listener;
    }

    @Override public void onDataUpdate(String macAddress, RealTimeDataType dataType, RealTimeResult result) {
      try {
        listener.onDataUpdate(macAddress, dataType, result);
      } catch (RemoteException e) {
        logRemoteException(e);
      }
    }
  }

  static class DeviceStubImpl extends DeviceStub {
    DeviceStubImpl(Device device) {
      super(device);
    }

    DeviceStubImpl(Throwable error) {
      super(error);
    }

    /**
     * Starts the download of the device's logged data.
     */
    @Override public RemoteFuture downloadLoggedData() {
      return FutureAdapters.toRemoteFuture(System.nanoTime(), device.downloadLoggedData());
    }

    @Override public boolean isDownloadingLoggedData() {
      return device.isDownloadingLoggedData();
    }

    @Override public void samplingFrequency(AccelerometerSamplingRate samplingFrequency) {
      device.samplingFrequency(samplingFrequency);
    }

    /**
     * The set as a list; null stays null.
     */
    @Override public List<RealTimeDataType> supportedRealTimeTypes() {
      Set<RealTimeDataType> types = device.supportedRealTimeTypes();
      return types == null ? null : new ArrayList<>(types);
    }

    /**
     * Hands the logging answer to the consumer: the configuration, or why there is none.
     */
    private static Function1 logging(IConsumer response) {
      return result -> {
        try {
          if (result instanceof Success) {
            response.onLoggingConfiguration(((Success<LoggingConfiguration>) result).getValue());
          } else {
            response.onLoggingError(((Failure<LoggingError>) result).getReason());
          }
        } catch (RemoteException re) {
          logRemoteException(re);
        }
        return null;
      };
    }

    @Override public int setLoggingEnabled(LoggingType loggingType, boolean enabled, IConsumer response) {
      ((AbstractDevice) device).setLogging(loggingType, enabled, logging(response));
      return PENDING_RESULT_CODE;
    }

    @Override public int startLoggingWithInterval(LoggingType loggingType, boolean enabled, int interval, IConsumer response) {
      ((AbstractDevice) device).setLoggingWithInterval(loggingType, enabled, interval, logging(response));
      return PENDING_RESULT_CODE;
    }

    /**
     * Asks the device whether it logs the type.
     */
    @Override public int stopLogging(LoggingType loggingType, IConsumer response) {
      ((AbstractDevice) device).getLoggingStatus(loggingType, logging(response));
      return PENDING_RESULT_CODE;
    }
  }

  static class ServiceStubImpl extends ServiceStub {
    ServiceStubImpl(Function<Long, Boolean> clientIdUpdater) {
      super(clientIdUpdater);
    }

    /**
     * Pairs the device for the client, whose callback hears the pairing's events.
     */
    @Override public RemoteFuture connectDevice(BleScanCallback callback, ScannedBleDevice scannedDevice) {
      PairingCallback pairing = new PairingCallback() {
        @Override public void pairingSucceeded(Device device) {
          try {
            callback.pairingSucceeded(DeviceStub.wrap(device));
          } catch (RemoteException e) {
            logRemoteException(e);
          }
        }

        @Override public void pairingFailed(PairingFailedException exception) {
          try {
            callback.pairingFailed(exception);
          } catch (RemoteException e) {
            logRemoteException(e);
          }
        }

        @Override public void authRequested(AuthCompletion completion) {
          try {
            callback.authRequested(new PasskeyCallbackStub(completion));
          } catch (RemoteException e) {
            logRemoteException(e);
          }
        }

        @Override public void authTimeout() {
          try {
            callback.authTimeout();
          } catch (RemoteException e) {
            logRemoteException(e);
          }
        }
      };
      return FutureAdapters.toRemoteFuture(System.nanoTime(), controlCenter.getDeviceManager().pair(scannedDevice, pairing));
    }

    /**
     * Runs a call of the device manager.
     *
     * @return null once it ran, else its error
     */
    private static GHException answer(Runnable call) {
      try {
        call.run();
        return null;
      } catch (RuntimeException e) {
        return new GHException(e);
      }
    }

    @Override public GHException startRealTimeData(IRealTimeDataListener listener, List<RealTimeDataType> dataTypes) throws RemoteException {
      long identifier = listener.getIdentifier();
      return answer(() -> controlCenter.getDeviceManager().addRealTimeDataListener(
          realTimeListeners.computeIfAbsent(identifier, id -> new RealTimeListenerAdapter(listener)), EnumSet.copyOf(dataTypes)));
    }

    @Override public GHException stopRealTimeData(IRealTimeDataListener listener, List<RealTimeDataType> dataTypes) throws RemoteException {
      RealTimeListenerAdapter adapter = realTimeListeners.remove(listener.getIdentifier());
      if (adapter == null) {
        return new GHException(new IllegalArgumentException("The listener was not added"));
      }
      return answer(() -> controlCenter.getDeviceManager().removeRealTimeDataListener(adapter, EnumSet.copyOf(dataTypes)));
    }

    @Override public GHException startRealTimeDataByAddress(String address, List<RealTimeDataType> dataTypes) {
      return answer(() -> controlCenter.getDeviceManager().enableRealTimeData(address, EnumSet.copyOf(dataTypes)));
    }

    @Override public GHException stopRealTimeDataByAddress(String address, List<RealTimeDataType> dataTypes) {
      return answer(() -> controlCenter.getDeviceManager().disableRealTimeData(address, EnumSet.copyOf(dataTypes)));
    }

    /**
     * The service keeps no activity data of its own.
     */
    @Override public ActivityService getActivityService() {
      return null;
    }

    /**
     * The service keeps no storage of its own.
     */
    @Override public StorageService getStorageService() {
      return null;
    }
  }

  /**
   * A client's paired-state listener, which also takes the passkey requests of pairings.
   */
  static class PairedStateListenerImpl extends PairedStateListenerAdapter {
    PairedStateListenerImpl(SensorListener listener) {
      super(listener);
    }

    @Override public boolean onAuthRequested(Device device, AuthCompletion completion) {
      try {
        return listener.onAuthRequested(DeviceStub.wrap(device), new PasskeyCallbackStub(completion));
      } catch (RemoteException e) {
        logRemoteException(e);
        return false;
      }
    }
  }
}
