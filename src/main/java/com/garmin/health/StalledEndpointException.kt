package com.garmin.health

import java.io.IOException

/**
 * IOException thrown when an endpoint seems to be stalled (EPIPE).
 */
class StalledEndpointException : IOException("EPIPE, endpoint seems to be stalled") {
}
