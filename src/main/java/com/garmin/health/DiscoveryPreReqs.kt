package com.garmin.health

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build

/** Where a discovery runs: the activity that resolves its prerequisites. */
interface DiscoveryContext {
    fun getContext(): Context
}

/** A prerequisite of discovery that is not met. */
enum class DiscoveryPreReq { DISCOVERY_PRE_REQS_NOT_MET_BT, DISCOVERY_PRE_REQS_NOT_MET_LOCATION }

/** Where resolving a prerequisite stands after the user answered. */
enum class PreReqResolution(private val failure: DiscoveryPreReq?) {
    RESOLVED(null),
    BLUETOOTH_RESOLVE_IN_PROGRESS(null),
    LOCATION_RESOLVE_IN_PROGRESS(null),
    USER_REJECTED_BLUETOOTH_ENABLE(DiscoveryPreReq.DISCOVERY_PRE_REQS_NOT_MET_BT),
    USER_REJECTED_LOCATION_ENABLE(DiscoveryPreReq.DISCOVERY_PRE_REQS_NOT_MET_LOCATION),
    USER_REJECTED_LOCATION_PERMISSION(DiscoveryPreReq.DISCOVERY_PRE_REQS_NOT_MET_LOCATION),
    USER_DID_NOT_ENABLE_LOCATION_PERMISSION(DiscoveryPreReq.DISCOVERY_PRE_REQS_NOT_MET_LOCATION);

    fun isFailure(): Boolean = failure != null

    fun getFailure(): DiscoveryPreReq? = failure

    companion object {
        /** @return RESOLVED for no failure, else the resolution the user's refusal gives */
        fun fromFailure(failure: DiscoveryPreReq?): PreReqResolution = when (failure) {
            null -> RESOLVED
            DiscoveryPreReq.DISCOVERY_PRE_REQS_NOT_MET_BT -> USER_REJECTED_BLUETOOTH_ENABLE
            DiscoveryPreReq.DISCOVERY_PRE_REQS_NOT_MET_LOCATION -> USER_REJECTED_LOCATION_ENABLE
        }
    }
}

/**
 * Asks the user to meet the prerequisites of discovery, with the request codes of its activity.
 */
interface PreReqListener {
    fun onBluetoothNotEnabled(context: DiscoveryContext)
    fun onLocationPermissionMissing(context: DiscoveryContext)
    fun onLocationNotEnabled(context: DiscoveryContext)

    /** @return true when a new request to turn Bluetooth on is under way */
    fun resolveBluetoothEnable(context: DiscoveryContext): Boolean

    /** @return true when a new request for the location permission is under way */
    fun resolveLocationPermission(context: DiscoveryContext): Boolean

    fun getBluetoothEnableRequestCode(): Int
    fun getBluetoothDeniedRequestCode(): Int
    fun getLocationEnableRequestCode(): Int
    fun getLocationPermissionRequestCode(): Int
    fun getLocationDeniedRequestCode(): Int
}

/** The phone's state that discovery needs. */
object PermissionChecker {
    fun isBluetoothEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    fun hasLocationPermission(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun getSdkVersion(): Int = Build.VERSION.SDK_INT

    fun isLocationEnabled(context: Context): Boolean =
        context.getSystemService(LocationManager::class.java)?.isLocationEnabled == true

    /** @return true when the user refused the permission for good: it may not be asked for again */
    fun isLocationPermissionRejected(context: DiscoveryContext): Boolean {
        val activity = context.getContext() as? Activity ?: return true
        return !activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
