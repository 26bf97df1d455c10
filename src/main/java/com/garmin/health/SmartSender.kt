/*
 * Suspending contract for sending a Smart protobuf message that may fail with
 * SmartMessageException.
 */
package com.garmin.health

import com.garmin.proto.generated.GDISmartProto

interface SmartSender {

    @Throws(SmartMessageException::class)
    suspend fun sendSmart(smart: GDISmartProto.Smart)

}
