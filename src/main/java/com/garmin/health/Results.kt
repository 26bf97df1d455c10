package com.garmin.health

/** The outcome of setting a layout on a device. */
class LayoutResult

/** The outcome of an operation. */
class OperationResult

/** The outcome of a FIT file operation. */
class FitStatus

/** The outcome of a device request. */
class DeviceResult

/** An event of a sync session. */
class SessionEvent

/** An event of a device. */
class DeviceEvent

/** An event of an update. */
class UpdateEvent

/** The outcome of a software update. */
class SoftwareUpdateResult

/** A device probed during pairing. */
class ProbedDevice
