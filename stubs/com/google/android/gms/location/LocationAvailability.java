// Stand-in for Google Play services (com.google.android.gms:play-services-*), whose host is not
// here: only the members the app calls, answered from Android's LocationManager.
package com.google.android.gms.location;

public class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) { this.available = available; }

    public boolean isLocationAvailable() { return available; }
}
