/*
 * Setup operation whose setup step does no work of its own: runSetup calls the base class's
 * completeSetup directly.
 */
package com.garmin.health;

import android.content.Context;

import com.garmin.device.pairing.PairingState;

public class PairingSetupTask extends BaseDeviceOperation {

  public PairingSetupTask(
      Context context,
      PairingState pairingState,
      DeviceSetupListener deviceSetupListener,
      String tag) {
    super(context, pairingState, deviceSetupListener, tag);
  }

  @Override
  protected void runSetup() throws OperationException {
    completeSetup();
  }
}
