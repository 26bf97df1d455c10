// Stand-in for Google Play services (com.google.android.gms:play-services-*), whose host is not
// here: only the members the app calls, answered from Android's LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) { }
    public void onLocationAvailability(LocationAvailability availability) { }
}
