/*
 * Callback that receives a DeviceEvent through its single onResponse method.
 */
package com.garmin.health;

public interface ResponseListener {
	public void onResponse(DeviceEvent deviceEvent);
}
