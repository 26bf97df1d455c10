package com.garmin.health

import android.os.Build
import ch.qos.logback.classic.Logger

internal class DiscoveryPreReqChecker(private val callback: PreReqListener) {
    /**
     * Checks Bluetooth, then the location permission, then location services. The first unmet one
     * is sent to the PreReqListener and returned, and later checks are skipped. Returns null when
     * all pass.
     */
    fun checkPreRequirements(context: DiscoveryContext): DiscoveryPreReq? {
        val permissionChecker = PermissionChecker

        if (!permissionChecker.isBluetoothEnabled()) {
            logger.error("BT not enabled")
            callback.onBluetoothNotEnabled(context)
            return DiscoveryPreReq.DISCOVERY_PRE_REQS_NOT_MET_BT
        }

        if (!permissionChecker.hasLocationPermission(context.getContext())) {
            callback.onLocationPermissionMissing(context)
            return DiscoveryPreReq.DISCOVERY_PRE_REQS_NOT_MET_LOCATION
        }

        // Location services are only required from Android M onward.
        if (permissionChecker.getSdkVersion() >= Build.VERSION_CODES.M &&
            !permissionChecker.isLocationEnabled(context.getContext())
        ) {
            logger.error("Location not enabled")
            callback.onLocationNotEnabled(context)
            return DiscoveryPreReq.DISCOVERY_PRE_REQS_NOT_MET_LOCATION
        }

        return null
    }

    /**
     * Goes through the first overload, so the PreReqListener callbacks also fire before this
     * callback is told.
     */
    fun checkPreRequirements(context: DiscoveryContext, callback: PreReqCallback) {
        val failure = checkPreRequirements(context)
        if (failure == null) {
            callback.onSuccess()
        } else {
            callback.onFailure(failure)
        }
    }

    /**
     * Handles interpreting permission request callback results.
     *
     * @param requestCode  The permission request code that was used.
     * @param callback     The [PreReqCallback] in which to send back the result.
     *
     * @return True if the callback code is handled here, false otherwise.
     */
    fun handleActivityResult(
        context: DiscoveryContext,
        requestCode: Int,
        callback: PreReqCallback
    ): Boolean {
        // RESOLVED goes to onSuccess and a failure goes to onFailure. Any other resolution, such
        // as a resolve still in progress, goes to onResolutionStatus. Unknown request codes return
        // false and touch no callback.
        val resolution = resolveActivityResult(context, requestCode)
        if (resolution == null) {
            return false
        } else if (resolution === PreReqResolution.RESOLVED) {
            callback.onSuccess()
        } else if (resolution.isFailure()) {
            // Relies on isFailure() implying a non-null getFailure().
            val failure = resolution.getFailure()!!
            callback.onFailure(failure)
        } else {
            callback.onResolutionStatus(resolution)
        }
        return true
    }


    /**
     * Handles interpreting permission request callback results.
     *
     * @param requestCode  The permission request code that was used.
     *
     * @return The resulting [PreReqResolution], or null if the request code is not handled here.
     */
    fun resolveActivityResult(context: DiscoveryContext, requestCode: Int): PreReqResolution? {
        // Request codes are compared in this order, so if two codes are equal the earlier branch
        // handles the result.
        if (requestCode != callback.getBluetoothEnableRequestCode()) {
            if (requestCode != callback.getBluetoothDeniedRequestCode()) {
                if (requestCode != callback.getLocationEnableRequestCode()) {
                    if (requestCode != callback.getLocationPermissionRequestCode()) {
                        if (requestCode != callback.getLocationDeniedRequestCode()) {
                            return null
                        }
                        // Result from the location denied request
                        if (!PermissionChecker.hasLocationPermission(context.getContext())) {
                            logger.error("handleLocationDeniedResult: Location permission still not enabled")
                            return PreReqResolution.USER_DID_NOT_ENABLE_LOCATION_PERMISSION
                        }
                    } else {
                        // Result from the location permission request
                        val permissionChecker = PermissionChecker
                        if (!permissionChecker.hasLocationPermission(context.getContext())) {
                            // The permission is still missing but not rejected, so the callback
                            // may ask again. True means a new request is under way.
                            if (!permissionChecker.isLocationPermissionRejected(context)) {
                                return if (callback.resolveLocationPermission(context)) {
                                    PreReqResolution.LOCATION_RESOLVE_IN_PROGRESS
                                } else {
                                    PreReqResolution.USER_DID_NOT_ENABLE_LOCATION_PERMISSION
                                }
                            } else {
                                logger.error("handleLocationPermissionResult: Location permission wasn't enabled")
                                return PreReqResolution.USER_REJECTED_LOCATION_PERMISSION
                            }
                        }
                        // If permission is now enabled, fall through to the default behavior below.
                    }
                } else {
                    // Result from the location enable request
                    if (!PermissionChecker.isLocationEnabled(context.getContext())) {
                        logger.error("handleLocationEnableResult: Location still not enabled")
                        return PreReqResolution.USER_REJECTED_LOCATION_ENABLE
                    }
                    // If location is now enabled, fall through to the default behavior below.
                }
            } else {
                // Result from the Bluetooth denied request
                if (!PermissionChecker.isBluetoothEnabled()) {
                    logger.error("handleBluetoothDeniedResult: BT still not enabled")
                    return PreReqResolution.USER_REJECTED_BLUETOOTH_ENABLE
                }
                // If BT is now enabled, fall through to the default behavior below.
            }
        } else {
            // Result from the Bluetooth enable request
            if (!PermissionChecker.isBluetoothEnabled()) {
                logger.error("handleBluetoothEnableResult: BT still not enabled")
                // Unlike the denied request code, the enable request code gets one more resolve
                // attempt through the callback.
                return if (callback.resolveBluetoothEnable(context)) {
                    PreReqResolution.BLUETOOTH_RESOLVE_IN_PROGRESS
                } else {
                    PreReqResolution.USER_REJECTED_BLUETOOTH_ENABLE
                }
            }
            // If BT is now enabled, fall through to the default behavior below.
        }

        // Even after the specific issue is fixed, every check runs again, so another unmet
        // prerequisite is still reported and its PreReqListener callback fires.
        return PreReqResolution.fromFailure(checkPreRequirements(context))
    }

    companion object {
        private val logger: Logger = AppLogger.getLogger("DISC#PreReqChecker")
    }

    interface PreReqCallback {
        fun onSuccess()

        /**
         * The default does nothing, so an implementer that keeps it silently ignores failures.
         */
        fun onFailure(failure: DiscoveryPreReq) {}

        fun onResolutionStatus(status: PreReqResolution?)
    }
}
