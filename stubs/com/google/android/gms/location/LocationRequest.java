// Stand-in for Google Play services (com.google.android.gms:play-services-*), whose host is not
// here: only the members the app calls, answered from Android's LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval = 3600000, fastest = 600000;
    int priority = 102;

    public LocationRequest setInterval(long ms) { interval = ms; return this; }
    public LocationRequest setFastestInterval(long ms) { fastest = ms; return this; }
    public LocationRequest setPriority(int p) { priority = p; return this; }
}
