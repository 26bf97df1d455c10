/*
 * A GfdiMessenger that can also be given a maximum and be reset.
 */
package com.garmin.health

internal interface MessengerWithLimit : GfdiMessenger {
    fun setLimit(max: Int)
    fun reset()
}
