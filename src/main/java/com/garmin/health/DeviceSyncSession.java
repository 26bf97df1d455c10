/*
 * Sync source for one device. It holds a single MAC address and exposes a fixed handler list, a
 * ConnectionMonitor and a RequestRouter, only for that address and only while not paused. The
 * router's listener sends requested file types back through setDownloadFileTypes, which forwards
 * them to the SettingsSyncHandler created in startSync. Requests that arrive before startSync runs
 * are dropped. pause cannot be undone, since nothing here sets the flag back.
 */
package com.garmin.health;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class DeviceSyncSession implements DeviceSyncSource, SyncListener {

  private final List<SyncHandler> handlers = new ArrayList<>();
  private final String macAddress;
  private final PairingDelegate pairingDelegate;
  private SettingsSyncHandler syncTask;
  private boolean paused = false;

  public DeviceSyncSession(String macAddress, PairingDelegate pairingDelegate) {
    this.macAddress = macAddress;
    this.pairingDelegate = pairingDelegate;

    RequestRouter router = new RequestRouter();
    router.setListener((connection, id, remainingIds, syncListener) ->
        setDownloadFileTypes(connection.getConnectionId(), remainingIds));
    handlers.add(new ConnectionMonitor());
    handlers.add(router);
  }

  public String getMacAddress() {
    return macAddress;
  }

  @Override
  public List<PendingTransfer> getPendingTransfers(String macAddress, long unitId) {
    return Collections.emptyList();
  }

  @Override
  public List<SyncHandler> getHandlers(
      String macAddress, long unitId, int productNumber) {
    // A paused session or a different address gets an empty list; otherwise the live handlers list
    // itself is returned.
    return paused ? Collections.emptyList() : this.macAddress.equals(macAddress) ? handlers : Collections.emptyList();
  }

  @Override
  public void setDownloadFileTypes(String macAddress, Set<Integer> downloadFileTypes) {
    if (syncTask != null && macAddress.equals(this.macAddress)) {
      syncTask.handleSyncRequest(downloadFileTypes);
    }
  }

  @Override
  public void startSync(
      Context context,
      FileRecorder syncListener,
      String macAddress,
      long unitId,
      Consumer<Boolean> onFirstSyncFinished) {
    // Replaces any earlier sync handler; the delegate is both the factory and one of its
    // arguments.
    syncTask = pairingDelegate.createSyncHandler(context, syncListener, macAddress, unitId,
            onFirstSyncFinished, pairingDelegate);
    syncTask.start();
  }

  @Override
  public void pause() {
    paused = true;
  }
}
