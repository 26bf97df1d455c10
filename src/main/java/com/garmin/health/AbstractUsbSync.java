/*
 * Runs one USB sync for a single device id: it checks readiness, lists the device's files,
 * downloads each one, hands the bytes to the subclass to persist, deletes the file on the device,
 * has the subclass finish processing, and then may queue and push uploads. Every delegate call
 * first waits on usbIdFuture for the current USB id. The connection-listener callbacks fill, fail
 * or replace that future under the instance lock as the device registers, disconnects and
 * reconnects. Progress goes to a listener as a byte total per phase, then per-file increments, and
 * SyncCompletionCallback turns a finished sync future into one final report after a device
 * finalize step.
 */
package com.garmin.health;

import android.util.Pair;

import com.garmin.health.internal.DownloadFileDefinition;
import com.garmin.health.internal.InitArgs;
import com.garmin.health.internal.UploadFileDefinition;
import com.garmin.health.internal.UsbFileInfo;
import com.garmin.health.sync.SyncException;
import com.garmin.health.usb.ConnectionStateMap;
import com.garmin.health.usb.FileDefinition;
import com.garmin.health.usb.GarminUsbException;
import com.garmin.health.usb.UsbError;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class handles the bulk of Usb Sync's responsibilities, except for the actual consumption of
 * the data on the phone. See subclasses for details about the actual consumption of data.
 */
public abstract class AbstractUsbSync implements ConnectionListener2 {
  /**
   * Phase names passed to the listener's onPhaseStart and onProgress, so each phase's total and
   * its increments are matched by label.
   */
  protected static final String DOWNLOAD_LABEL = "DOWNLOAD",
      UPLOAD_LABEL = "UPLOAD",
      PROCESSING_LABEL = "PROCESSING";

  protected final long deviceId;
  protected final UsbDelegate usbDelegate;
  protected final DeviceProvider deviceProvider;
  protected final long transferLimit;
  protected final File syncDirectory;
  /**
   * Read by isUploadInProgress, which reports an upload only while a future is stored here and is
   * not yet done.
   */
  protected final AtomicReference<ListenableFuture<Void>> uploadFuture = new AtomicReference<>();
  /**
   * Holds the pending or completed future for the device's current USB id. Each delegate call in a
   * sync reads this reference afresh and blocks on get() until a connection callback sets the id.
   * A disconnect between steps therefore makes the next step wait for the id given on reconnect,
   * or fail if the future is completed with an exception.
   */
  protected final AtomicReference<SettableFuture<Integer>> usbIdFuture =
      new AtomicReference<>(SettableFuture.create());

  /**
   * Assigned at the start of runSync, even when the readiness check that follows fails.
   */
  protected SyncProgressListener progress;

  private static final Logger2 LOG = Logger2.getLogger(AbstractUsbSync.class);

  /**
   * Both outcomes first run the finalize callable against the device. Only a success whose
   * finalize returns true calls onComplete, passing whether the device should be closed; every
   * other path calls onError.
   */
  protected static class SyncCompletionCallback implements FutureCallback<Void> {
    private final SyncProgressListener progress;
    private final Callable<Boolean> finalizeWithDevice;
    private final boolean closeDeviceOnComplete;

    protected SyncCompletionCallback(
        SyncProgressListener progress,
        Callable<Boolean> finalizeWithDevice,
        boolean shouldCloseDeviceOnComplete) {
      this.progress = progress;
      this.finalizeWithDevice = finalizeWithDevice;
      closeDeviceOnComplete = shouldCloseDeviceOnComplete;
    }

    @Override
    public void onSuccess(Void result) {
      boolean shouldComplete;
      try {
        // Finalization still runs after a successful transfer. A false result or an exception is
        // reported as SYNC_PROCESSING_FAILED, because the device may be left unfinished even
        // though the data got through.
        shouldComplete = finalizeDevice();
      } catch (Exception e) {
        shouldComplete = false;
        progress.onError(
            new SyncException(
                "Failed to finalize sync with device, with uncaught exception. Sync transfer and processing was likely still successful. "
                    + "Device state may be impacted.",
                e),
            UsbError.SYNC_PROCESSING_FAILED);
      }

      if (shouldComplete) {
        progress.onComplete(closeDeviceOnComplete);
      } else {
        progress.onError(
            new SyncException(
                "Failed to finalize sync with device. Sync transfer and processing was likely still successful. "
                    + "Device state may be impacted."),
            UsbError.SYNC_PROCESSING_FAILED);
      }
    }

    @Override
    public void onFailure(Throwable t) {
      // Looks for a USB exception in the cause chain of t so that its specific UsbError reason
      // reaches the listener; anything else is wrapped with UsbError.OTHER.
      GarminUsbException e = GarminUsbException.findUsbException(t);
      if (e == null) {
        e = new GarminUsbException(t, UsbError.OTHER);
      }

      boolean shouldCompleteActual;
      try {
        // Finalization is tried on failure too, so the device is cleaned up whatever broke. Its
        // outcome never changes the reported reason and only adds suppressed detail.
        shouldCompleteActual = finalizeDevice();
      } catch (Exception e2) {
        shouldCompleteActual = false;
        e.addSuppressed(e2);
        progress.onError(e, e.getReason());
      }

      if (shouldCompleteActual) {
        progress.onError(e, e.getReason());
      } else {
        e.addSuppressed(
            new SyncException("Error occurred while finalizing usb sync, no further logs were given."));
        progress.onError(e, e.getReason());
      }
    }

    private boolean finalizeDevice() throws Exception {
      return finalizeWithDevice.call();
    }
  }

  /**
   * A wrapper class for the UsbDelegate which retries calls that return null up to three times
   * before timing out.
   */
  protected static class RetryingUsbDelegate implements UsbDelegate {
    /**
     * Only delete, enumerate, queue and transfer go through callWithRetry. Listener registration
     * and the transfer event callbacks pass straight to this delegate.
     */
    private final UsbDelegate delegate;

    public RetryingUsbDelegate(UsbDelegate delegate) {
      this.delegate = delegate;
    }

    @Override
    public boolean deleteFile(int fileId, long deviceId, int usbId) {
      return callWithRetry(() -> delegate.deleteFile(fileId, deviceId, usbId), "Delete");
    }

    @Override
    public List<UsbFileInfo> enumerateFiles(
        long mDeviceId, int usbId, DownloadFileDefinition fileDefinition) {
      return callWithRetry(
          () -> delegate.enumerateFiles(mDeviceId, usbId, fileDefinition), "Enumerate");
    }

    @Override
    public void onDeviceLacksLoggingSupport(long mDeviceId) {
      delegate.onDeviceLacksLoggingSupport(mDeviceId);
    }

    @Override
    public void onTransferComplete(long mDeviceId, boolean b) {
      delegate.onTransferComplete(mDeviceId, b);
    }

    @Override
    public void onTransferFailed(long mDeviceId, Throwable throwable, UsbError usbError) {
      delegate.onTransferFailed(mDeviceId, throwable, usbError);
    }

    @Override
    public void onTransferProgress(long mDeviceId, Integer integer) {
      delegate.onTransferProgress(mDeviceId, integer);
    }

    @Override
    public void onTransferStarted(long mDeviceId) {
      delegate.onTransferStarted(mDeviceId);
    }

    @Override
    public UploadHandle queueUploads(long mDeviceId, int usbId, UploadFileDefinition filedef) {
      // Queue and transfer pass nullable=true, so a null from them is returned at once instead of
      // being retried.
      return callWithRetry(() -> delegate.queueUploads(mDeviceId, usbId, filedef), "Queue", true);
    }

    @Override
    public boolean registerConnectionListener(ConnectionListener2 connectionListener) {
      return delegate.registerConnectionListener(connectionListener);
    }

    @Override
    public byte[] transferFile(int mFileId, int mLength, long mDeviceId, int usbId) {
      return callWithRetry(() -> delegate.transferFile(mFileId, mLength, mDeviceId, usbId), "Transfer", true);
    }

    @Override
    public boolean unregisterConnectionListener(ConnectionListener2 connectionListener) {
      return delegate.unregisterConnectionListener(connectionListener);
    }

    /**
     * Makes up to three calls, 200 ms apart, while a non-nullable call keeps returning null, and
     * raises TimeoutException after the third null. Every exception, including that timeout and an
     * interrupted sleep, leaves wrapped in a RuntimeException. Example: null, null, then a list
     * returns the list after about 400 ms of sleeping.
     */
    private <T> T callWithRetry(Callable<T> function, String functionName, boolean nullable) {
      try {
        for (int i = 0; i < 3; i++) {
          T result = function.call();
          if (result == null && !nullable) {
            Thread.sleep(200);
          } else {
            return result;
          }
        }
        throw new TimeoutException(
            String.format(
                "Usb Sync Operation [%s] Timed Out, Delegate is Unresponsive", functionName));
      } catch (Exception e) {
        throw new RuntimeException("Wrapper for UsbDelegate Exception, See Reason", e);
      }
    }

    private <T> T callWithRetry(Callable<T> function, String functionName) {
      return callWithRetry(function, functionName, false);
    }
  }

  /**
   * Pairs the path of a local file that a subclass prepared for upload with the callable that
   * removes it once the device has received all its bytes.
   */
  protected static class UploadedFile {
    private final Callable<Boolean> deleteOperation;
    private final String filePath;

    protected UploadedFile(String filePath, Callable<Boolean> deleteOperation) throws IOException {
      this.filePath = filePath;
      this.deleteOperation = deleteOperation;
    }

    boolean deleteFile() throws Exception {
      return deleteOperation.call();
    }

    String getFilePath() {
      return filePath;
    }
  }

  /**
   * @param deviceId deviceId to apply sync functionality to
   * @param usbDelegate delegate used to communicate with device
   * @param deviceProvider device provider
   * @param args initialization arguments to be used in abstract implementation [and subtypes]
   */
  public AbstractUsbSync(
      long deviceId, UsbDelegate usbDelegate, DeviceProvider deviceProvider, InitArgs args) {
    this.deviceId = deviceId;
    this.usbDelegate = usbDelegate;
    this.deviceProvider = deviceProvider;
    transferLimit = args.getTransferLimit();
    syncDirectory = args.getSyncDirectory();
  }

  /**
   * Called once per upload id from processUploads; the returned file's length is the byte count
   * the upload must match.
   */
  protected abstract UploadedFile prepareUploadFile(UploadHandle upload, long fileId)
      throws IOException;

  /**
   * Called once per downloaded file with its non-empty bytes, before the file is deleted on the
   * device; a throw stops the download loop.
   */
  protected abstract Void persistFile(long mDeviceId, byte[] data) throws Exception;

  /**
   * Runs after all downloads, and also after a failed download so that data already persisted is
   * still processed.
   */
  protected abstract Void finishProcessing(SyncProgressListener listener) throws Exception;

  /**
   * Checked first in runSync; false aborts the sync with SYNC_INITIALIZATION_FAILED before onStart
   * is called.
   */
  protected abstract boolean isDeviceReady();

  protected abstract DownloadFileDefinition createDownloadDefinition();

  /**
   * A null result skips the whole upload phase.
   */
  protected abstract UploadFileDefinition createUploadDefinition();

  protected Void runSync(UsbDelegate usbDelegate, SyncProgressListener progress) throws Exception {
    boolean successfullyInitialized = isDeviceReady();
    // Stored before the readiness check, so the field refers to this run's listener even when that
    // check fails.
    this.progress = progress;

    if (!successfullyInitialized) {
      throw new GarminUsbException(
          "Sync initialization failed. Check logs for additional details.",
          UsbError.SYNC_INITIALIZATION_FAILED);
    }

    progress.onStart();

    List<UsbFileInfo> usbFiles = new ArrayList<>();

    callChecked(
        UsbError.FILE_ENUMERATION_ERROR,
        () -> {
          // Blocks until the USB id is known; a null file list counts as no files rather than an
          // error.
          List<UsbFileInfo> files =
              usbDelegate.enumerateFiles(
                  deviceId, usbIdFuture.get().get(), createDownloadDefinition());
          if (files != null) {
            usbFiles.addAll(files);
          }
          return null;
        });

    // The phase total is the sum of file lengths, with null entries counting 0. For example,
    // lengths 100 and 250 plus a null entry give 350.
    progress.onPhaseStart(
        DOWNLOAD_LABEL,
        usbFiles.stream().mapToInt(fileInfo -> fileInfo == null ? 0 : fileInfo.getLength()).sum());

    // A failure in any download step goes to handleTransferFailure, which still finishes
    // processing and then throws, so the upload phase never runs.
    try {
      downloadFiles(usbFiles, usbDelegate, deviceId, progress);
    } catch (Exception firstException) {
      return handleTransferFailure(firstException, progress);
    }

    finishProcessing(progress);

    UploadFileDefinition uploadFileDefinition = createUploadDefinition();

    if (uploadFileDefinition != null) {
      AtomicReference<UploadHandle> handleRef = new AtomicReference<>(null);
      // Queuing failures are reported under FILE_ENUMERATION_ERROR; a null handle skips the upload
      // phase without an error.
      callChecked(
          UsbError.FILE_ENUMERATION_ERROR,
          () -> {
            handleRef.set(
                usbDelegate.queueUploads(deviceId, usbIdFuture.get().get(), uploadFileDefinition));
            return null;
          });

      if (handleRef.get() != null) {
        // The upload total is the sum of the declared file sizes, with null entries counting 0.
        progress.onPhaseStart(
            UPLOAD_LABEL,
            uploadFileDefinition.getFiles().stream()
                .mapToInt((FileDefinition file) -> file == null ? 0 : file.getSize())
                .sum());
        processUploads(handleRef.get(), progress);
      }
    }

    return null;
  }

  /**
   * Tries every id even after failures, collecting one FILE_UPLOAD_ERROR per failed file. After
   * the loop it throws a single exception that carries them all as suppressed, so one bad file
   * does not stop the others.
   */
  private void processUploads(UploadHandle uploadHandle, SyncProgressListener progress)
      throws Exception {
    Iterable<Long> uploadFileIds = uploadHandle.getIds();
    List<Exception> errors = new ArrayList<>();

    for (Long id : uploadFileIds) {
      try {
        UploadedFile uploadedFile = prepareUploadFile(uploadHandle, id);
        callChecked(
            UsbError.FILE_TRANSFER_FAILED,
            () -> {
              File file = new File(uploadedFile.getFilePath());
              // The length is taken before the upload so the byte count the handle reports can be
              // checked against it. For example, a 4096-byte file must report 4096, or the upload
              // counts as failed.
              long expected = file.length();
              long actual = uploadHandle.uploadFile(id, uploadedFile.getFilePath());

              if (actual != expected) {
                throw new IllegalStateException("File transfer completed did not match byte expected..");
              }

              String description = uploadHandle.getDescription(id);
              LOG.debug(
                  "Successful File Upload [description=%s, size=%d]", description, actual);

              // The local copy is removed only after a full-size transfer; a false from the delete
              // also counts as a failed upload, even though the device already has the data.
              if (!uploadedFile.deleteFile()) {
                throw new IllegalStateException("File could not be deleted after successful transfer");
              }
              // Progress advances by the bytes actually sent, narrowed to int.
              progress.onProgress(UPLOAD_LABEL, (int) actual);

              return null;
            });
      } catch (Throwable e) {
        errors.add(
            new GarminUsbException(
                String.format("Error uploading file [%s]", uploadHandle.getDescription(id)),
                UsbError.FILE_UPLOAD_ERROR));
      }
    }

    if (!errors.isEmpty()) {
      Exception cause =
          new GarminUsbException(
              "Errors occurred during file uploads, individual errors have been suppressed",
              UsbError.FILE_UPLOAD_ERROR);
      for (Exception e : errors) {
        cause.addSuppressed(e);
      }

      throw cause;
    }
  }

  /**
   * Any failing step stops the loop and propagates, so later files stay on the device. Persisting
   * comes before deleting, so a persistence failure leaves the current file on the device, as
   * does a transfer that brings nothing.
   */
  private void downloadFiles(
      List<UsbFileInfo> usbFiles,
      UsbDelegate usbDelegate,
      long ahsUnitId,
      SyncProgressListener progress)
      throws Exception {
    for (UsbFileInfo fileInfo : usbFiles) {
      // The holder lets the lambda hand out its result, since locals captured by a lambda must be
      // effectively final.
      AtomicReference<byte[]> transferredFile = new AtomicReference<>(null);
      callChecked(
          UsbError.FILE_TRANSFER_FAILED,
          () -> {
            transferredFile.set(
                usbDelegate.transferFile(
                    fileInfo.getFileId(), fileInfo.getLength(), ahsUnitId, usbIdFuture.get().get()));
            return null;
          });

      // A null or empty transfer is logged and skipped, with no persisting or deleting, but it
      // still advances progress below.
      if (transferredFile.get() != null && transferredFile.get().length != 0) {
        LOG.debug(
            "Successful File Download [description=%s, size=%d]",
            fileInfo.getDescription(), fileInfo.getLength());
        FitFileParser.writeTestFile(syncDirectory, fileInfo.getDescription(), transferredFile.get());

        // callChecked wraps each failure with the error code of its step, so a persistence failure
        // can be told apart from a deletion failure.
        callChecked(
            UsbError.DATA_PERSISTENCE_ERROR, () -> persistFile(deviceId, transferredFile.get()));
        callChecked(
            UsbError.FILE_DELETION_ERROR,
            () -> usbDelegate.deleteFile(fileInfo.getFileId(), ahsUnitId, usbIdFuture.get().get()));
      } else {
        LOG.error("HSA file transferred over USB was null or empty..");
      }
      // Progress advances by the listed length whether or not bytes arrived, so the download phase
      // still reaches its total when a file comes back empty.
      progress.onProgress(DOWNLOAD_LABEL, fileInfo.getLength());
    }
  }

  /**
   * Keeps the first failure as the cause and attaches a processing failure as suppressed instead
   * of letting it replace the cause; the method always ends by throwing.
   */
  private Void handleTransferFailure(Exception firstException, SyncProgressListener progress)
      throws Exception {
    Exception handleException =
        new SyncException(
            "An error occurred during Usb transfer, some new data may still be processed and stored, processing exceptions will be suppressed.",
            firstException);
    try {
      finishProcessing(progress);
    } catch (Exception e) {
      handleException.addSuppressed(e);
    }
    throw handleException;
  }

  /**
   * Any Throwable, including an Error or an exception that already carries a UsbError, is
   * rewrapped in a new USB exception built with defaultError.
   */
  protected static void callChecked(UsbError defaultError, Callable<?> callable) throws Exception {
    try {
      callable.call();
    } catch (Throwable e) {
      throw new GarminUsbException(e, defaultError);
    }
  }

  /**
   * Other devices are ignored but still get true. A completed SettableFuture cannot be set again,
   * so a done or missing future is replaced with a fresh one before the new id is stored; later
   * reads of usbIdFuture then see that id.
   */
  @Override
  public boolean onReconnect(long mDeviceId, int expiredUsbId, int usbId) {
    synchronized (this) {
      if (deviceId != mDeviceId) {
        return true;
      }

      SettableFuture<Integer> currentFuture = usbIdFuture.get();

      if (currentFuture == null) {
        LOG.error("Assertion, USB id future should never be null.");
        currentFuture = SettableFuture.create();
        usbIdFuture.set(currentFuture);
      } else if (currentFuture.isDone()) {
        LOG.error(
                "Usb device reconnected, but previous connection was not cleared first.");
        currentFuture = SettableFuture.create();
        usbIdFuture.set(currentFuture);
      }

      currentFuture.set(usbId);
      return true;
    }
  }

  @Override
  public synchronized boolean onUnregistered() {
    LOG.info("USB Delegate has disconnected permanently, cancelling all syncs.");
    // Passes usbId -1, which skips the replacement branch in onNoReconnect, so the current future
    // is failed in place and any step waiting on it throws.
    return onNoReconnect(deviceId, -1);
  }

  /**
   * Returns true only when this instance's device id appears in the map. A disconnected state
   * leaves the future pending for a later onReconnect, while a null state, or a connected device
   * with a null id, fails the future.
   */
  @Override
  public boolean onRegistered(ConnectionStateMap connectionStateMap) {
    synchronized (this) {
      for (Long deviceId : connectionStateMap.getDeviceIds()) {
        // The null check comes first because deviceId is a Long here, and comparing it with the
        // long field unboxes it.
        if (deviceId != null && deviceId == this.deviceId) {
          Pair<Integer, Boolean> usbIdAndConnectionState = connectionStateMap.getConnectionState(deviceId);
          SettableFuture<Integer> currentFuture = usbIdFuture.get();
          if (currentFuture == null || currentFuture.isDone()) {
            LOG.error(
                    "Assertion, USB id future should never be null or done when registration occurs.");
            currentFuture = SettableFuture.create();
            usbIdFuture.set(currentFuture);
          }
          
          if (usbIdAndConnectionState != null && usbIdAndConnectionState.second != null) {
            if (usbIdAndConnectionState.second) { // Connection state is true -> connection exists
              if (usbIdAndConnectionState.first != null) {
                currentFuture.set(usbIdAndConnectionState.first);
              } else {
                currentFuture.setException(
                        new IllegalStateException("Connected USB device reported null USB id."));
              }
            } else { // Connection state is false -> disconnection event
              // If we cannot reconnect right now that's okay we can wait for reconnection to occur
              LOG.info("USB Device is Disconnected on Registration. Waiting for reconnection.");
            }
          } else {
            currentFuture.setException(
                    new IllegalStateException("Connection listener registered with null connection state."));
          }
          return true;
        }
      }
      return false;
    }
  }

  @Override
  public boolean onNoReconnect(long mDeviceId, int usbId) {
    synchronized (this) {
      if (deviceId == mDeviceId) {
        SettableFuture<Integer> currentFuture = usbIdFuture.get();
        // Only a positive id replaces a missing or done future before failing it. With any other
        // id the current future is failed as it is, and setException has no effect if that future
        // is already done.
        if (usbId > 0) {
          if (currentFuture == null) {
            LOG.error("Assertion, USB id future should never be null.");
            currentFuture = SettableFuture.create();
            usbIdFuture.set(currentFuture);
          } else if (currentFuture.isDone()) {
            LOG.error(
                    "Usb device reconnected, but previous connection was not cleared first.");
            currentFuture = SettableFuture.create();
            usbIdFuture.set(currentFuture);
          }
        }

        currentFuture.setException(
                new RuntimeException(
                        "Partner app reported that a device reconnection will not occur, cancelling sync."));
      }
      return true;
    }
  }

  @Override
  public boolean onDisconnect(long mDeviceId, int usbId) {
    synchronized (this) {
      if (deviceId == mDeviceId) {
        // A pending future is failed so any step waiting for an id stops instead of hanging. A
        // fresh future is then installed so that the next onReconnect or onRegistered can supply a
        // new id.
        SettableFuture<Integer> currentFuture = usbIdFuture.get();
        if (currentFuture == null) {
          LOG.error("Assertion, USB id future should never be null.");
        } else if (!currentFuture.isDone()){
          currentFuture.setException(
                  new IllegalStateException("Usb Device Disconnected Without Previous USB Id."));
        }
        usbIdFuture.set(SettableFuture.create());
      }
      return true;
    }
  }

  public boolean isUploadInProgress() {
    Future<?> uploadFuture = this.uploadFuture.get();
    return uploadFuture != null && !uploadFuture.isDone();
  }
}
