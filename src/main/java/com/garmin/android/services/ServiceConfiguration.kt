package com.garmin.android.services

/**
 * How a service runs in the foreground: its foreground service types (ServiceInfo flags).
 */
class ServiceConfiguration(val foregroundServiceType: Int)
