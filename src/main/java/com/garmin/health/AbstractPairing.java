/*
 * Starts device pairing and turns pairing errors into PairingFailedException. startPairing builds
 * a DeviceInfoDTO from a DeviceInfoRecord and passes it to a PairingHandler chosen by the device's
 * product number; that handler gets a callback that ignores every result. toPairingFailure maps
 * any Throwable to a PairingFailedException, giving a numeric code to each known
 * OperationException failure type. The nested policy and name-provider classes give subclasses
 * fixed pairing behaviour: auto-advance, an in-progress flag read from a supplier, and a default
 * device name.
 */
package com.garmin.health;

import android.content.Context;

import com.garmin.device.pairing.devices.DeviceInfoDTO;
import com.garmin.health.bluetooth.PairingFailedException;

import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

public abstract class AbstractPairing {
  /** Maps a {@link Throwable} into a {@link PairingFailedException}. */
  public static PairingFailedException toPairingFailure(Throwable t) {
    // An existing PairingFailedException is returned as it is, so mapping an error twice does not
    // wrap it again.
    if (t instanceof PairingFailedException) {
      return (PairingFailedException) t;
    } else if (t instanceof OperationException) {
      switch (((OperationException) t).getFailureType()) {
        case ABORTED:
          return new PairingFailedException(7, t);
        case DISCONNECTION:
          return new PairingFailedException(2, t);
        // Connection failure, connection timeout and passkey timeout all share one code; failure
        // types not listed here use the cause-only constructor.
        case CONNECTION_FAILURE:
        case CONNECTION_TIMED_OUT:
        case PASSKEY_TIMEOUT:
          return new PairingFailedException(3, t);
        case RESET_FAILURE:
          return new PairingFailedException(5, t);
        case SYNC_FAILURE:
          return new PairingFailedException(11, t);
        case XML_DOWNLOAD_FAILURE:
          return new PairingFailedException(12, t);
        default:
          return new PairingFailedException(t);
      }
    }
    // Throwables that are not OperationException are wrapped with no code.
    return new PairingFailedException(t);
  }

  public void startPairing(
      Context context,
      Set<Integer> configurationFlags,
      DeviceInfoRecord deviceInfo
  ) throws Exception {
    // The literal 1 and the caller's flags go to the factory unchanged; the record supplies every
    // other field.
    DeviceInfoDTO deviceInfoDTO = DeviceInfoFactory.createDeviceInfo(
        deviceInfo.getUnitId(), deviceInfo.getProductNumber(), deviceInfo.getMacAddress(),
        deviceInfo.getDeviceName(), deviceInfo.getSoftwareVersion(),
        1, configurationFlags);
    // Throws NullPointerException when the product number, as a string, has no entry in
    // BY_PRODUCT_NUMBER. No handler is created in that case.
    PairingHandler.createForDevice(
            Objects.requireNonNull(
                DeviceNameMap.BY_PRODUCT_NUMBER.get(String.valueOf(deviceInfo.getProductNumber()))),
            new NoOpPairingCallback())
        .initialize(context, deviceInfoDTO);
  }

  protected static class PairingFlowPolicy extends PairingPolicyBase {
    private final Supplier<Boolean> isInPairingFlow;

    public PairingFlowPolicy(Context context, Supplier<Boolean> isInPairingFlow) {
      super(context);
      this.isInPairingFlow = isInPairingFlow;
    }

    @Override
    public boolean shouldAutoAdvance() {
      // Returns true unconditionally, whatever the pairing state.
      return true;
    }

    @Override
    public boolean isPairingInProgress() {
      // Boolean.TRUE.equals treats a null from the supplier as false instead of failing on
      // unboxing.
      return Boolean.TRUE.equals(isInPairingFlow.get());
    }
  }

  protected static class NameProvider extends NameProviderBase {
    @Override
    public void supplyDeviceName(Callbacks.ResultCallback<String> callback) {
      callback.onResult(DefaultNames.getDefaultName());
    }
  }

  /**
   * Callback given to handlers built by startPairing: it reports no unit as blocked and discards
   * configured-device results, so startPairing gets nothing back through it.
   */
  private static class NoOpPairingCallback implements PairingCallback3 {
    @Override
    public boolean isUnitBlocked(long unitId) {
      return false;
    }

    @Override
    public void onDeviceConfigured(
        DeviceInfoDTO deviceDto, byte[] deviceXml, String deviceSettingsJson) {}
  }
}
