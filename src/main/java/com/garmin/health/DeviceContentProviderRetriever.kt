/*
 * Queries another app's devices ContentProvider and turns each qualifying row into a
 * SharedDeviceInfo. getKnownDevices first checks that the companion package is installed. It then
 * picks a provider path: a product-number filter when device types are given, otherwise the full
 * device list. readDevices walks the resulting cursor by fixed column index and drops rows with an
 * empty unpairedAt value or an unrequested connection type. Connection info updates are accepted
 * but have no effect here.
 */
package com.garmin.health

import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.garmin.device.sharing.management.dtos.ConnectionInfoDto
import com.garmin.device.sharing.management.dtos.SharedDeviceInfo

/**
 * Reads known devices from the companion app's device ContentProvider.
 */
class DeviceContentProviderRetriever(private val context: Context) :
    DeviceInfoRetriever {
    companion object {
        private const val PRODUCT_NBRS_PATH = "devices/product_nbrs/"
        private val logger = org.slf4j.LoggerFactory.getLogger("DM#ContentProviderRetriever")
        private val CONTENT_URI = Uri.parse(
            "content://com.garmin.android.apps.connectmobile" +
                    ".contentprovider" + ".devices"
        )
        private const val DEVICES_PATH = "devices"
    }

    /**
     * Has no body, so callers get neither a write nor an error.
     */
    override fun updateConnectionInfo(deviceId: Long, connInfo: ConnectionInfoDto) {
        // connection info is not written back to the content provider
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun getKnownDevices(
        deviceTypes: Collection<String?>,
        connectionTypes: Collection<Int>
    ): Collection<SharedDeviceInfo> {
        // An empty connectionTypes would reject every row in readDevices, so the query is skipped
        // entirely.
        if (connectionTypes.isEmpty()) {
            logger.warn("getKnownDevices called without supplying types")
            return emptySet()
        }
        // Throws NameNotFoundException when the companion package is missing. Because this call
        // sits before the try block, that exception reaches the caller instead of being logged and
        // turned into an empty set.
        context.packageManager.getPackageInfo(CompanionApp.GCM.packageName, 0)

        var cursor: Cursor? = null
        try {
            val productNumbers = joinProductNumbers(deviceTypes)
            // Example: types ["100","200"] give the path "devices/product_nbrs/100,200,", while an
            // empty collection gives "devices".
            val contentProviderPath = if (deviceTypes.isNotEmpty()) {
                PRODUCT_NBRS_PATH + productNumbers
            } else {
                DEVICES_PATH
            }
            val uri = Uri.withAppendedPath(CONTENT_URI, contentProviderPath)
            cursor = context.contentResolver.query(uri, null, null, null, null)
            // A null cursor or one with zero rows falls through to the empty set. The finally
            // block still closes any non-null cursor, including after the early return from
            // readDevices.
            if (null != cursor && cursor.count != 0) {
                return readDevices(cursor, connectionTypes)
            } else {
                logger.debug("getKnownDevices content provider cursor empty")
            }
        } catch (e: Exception) {
            logger.error("getKnownDevices failed", e)
        } finally {
            cursor?.close()
        }
        return emptySet()
    }

    /**
     * Each entry is followed by a comma, so a non-empty result always ends with a trailing comma,
     * and a null entry is written as the text "null".
     */
    private fun joinProductNumbers(supportedProducts: Collection<String?>): String {
        val builder = StringBuilder()
        supportedProducts.forEach { productNbr ->
            builder.append(productNbr).append(",")
        }
        return builder.toString()
    }

    private fun readDevices(
        cursor: Cursor,
        connectionTypes: Collection<Int>
    ): List<SharedDeviceInfo> {
        // The row count is only an upper bound on capacity, since skipped rows are never added.
        val deviceList = ArrayList<SharedDeviceInfo>(cursor.count)
        while (cursor.moveToNext()) {
            // Columns are read by position rather than by name, so the provider's column order
            // must match the 0 to 13 indexes used in this loop.
            val unpairedAt = cursor.getString(7)
            val unitId = cursor.getLong(0)
            val displayName = cursor.getString(6)
            // TextUtils.isEmpty treats both null and an empty string as empty, so either one skips
            // the row before any builder work.
            if (TextUtils.isEmpty(unpairedAt)) {
                logger.warn(
                    "loopCursor: skipping unpaired unitID [$unitId], productDisplayName [$displayName]"
                )
                continue
            }
            val deviceInfo = SharedDeviceInfo.Builder()
            deviceInfo.unitId = unitId
            deviceInfo.macAddress = cursor.getString(1)
            deviceInfo.productNbr = cursor.getString(2)
            deviceInfo.softwareVersion = cursor.getString(3)
            deviceInfo.imagePrefix = cursor.getString(4)
            deviceInfo.partNumber = cursor.getString(5)
            deviceInfo.displayName = displayName
            deviceInfo.unpairedAt = unpairedAt
            // "ble" maps to 1, anything else to 2
            val connectionType = if ("ble" == cursor.getString(8))
                1 else 2
            // This filter runs after the builder is partly filled; a rejected row's builder is
            // simply dropped.
            if (!connectionTypes.contains(connectionType)) {
                logger.warn(
                    "loopCursor: skipping non-queried connection type [$connectionType], unitID [$unitId]," +
                            " productDisplayName [$displayName]"
                )
                continue
            }
            deviceInfo.connectionType = connectionType
            // The three auth values come from columns 9, 10 and 11, in that order.
            deviceInfo.setAuthInfo(
                cursor.getString(9),
                cursor.getString(10),
                cursor.getString(11)
            )
            deviceInfo.setFriendlyName(cursor.getString(12))
            deviceInfo.imagePath = cursor.getString(13)
            val deviceDeviceInfo = deviceInfo.build()
            deviceList.add(deviceDeviceInfo)
            logger.debug("loopCursor:\n$deviceDeviceInfo")
        }
        return deviceList
    }
}
