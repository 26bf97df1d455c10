// Stand-in for Google Play services (com.google.android.gms:play-services-*), whose host is not
// here: only the members the app calls, answered from Android's LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Fused location over LocationManager: the GPS provider when it is enabled, else the network one.
 */
@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
    private final Context ctx;
    private final LocationManager lm;

    FusedLocationProviderClient(Context ctx) {
        this.ctx = ctx.getApplicationContext();
        lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    private String provider() {
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    public Task<Location> getLastLocation() {
        Task<Location> t = new Task<>();
        Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER), net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        t.complete(gps == null || (net != null && net.getTime() > gps.getTime()) ? net : gps);
        return t;
    }

    /** A fresh fix, or a recent last one; null when none comes. */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        Task<Location> t = new Task<>();
        if (!lm.isProviderEnabled(provider())) { t.complete(null); return t; }
        lm.getCurrentLocation(provider(), null, ctx.getMainExecutor(), t::complete);
        return t;
    }

    public Task<Void> requestLocationUpdates(LocationRequest req, LocationCallback cb, Looper looper) {
        removeLocationUpdates(cb);
        LocationListener l = new LocationListener() {
            @Override public void onLocationChanged(Location loc) { cb.onLocationResult(new LocationResult(loc)); }
            @Override public void onProviderEnabled(String p) { cb.onLocationAvailability(new LocationAvailability(true)); }
            @Override public void onProviderDisabled(String p) { cb.onLocationAvailability(new LocationAvailability(false)); }
        };
        synchronized (listeners) { listeners.put(cb, l); }
        lm.requestLocationUpdates(provider(), req.fastest, 0f, l, looper == null ? Looper.getMainLooper() : looper);
        Task<Void> t = new Task<>();
        t.complete(null);
        return t;
    }

    public Task<Void> removeLocationUpdates(LocationCallback cb) {
        LocationListener l;
        synchronized (listeners) { l = listeners.remove(cb); }
        if (l != null) lm.removeUpdates(l);
        Task<Void> t = new Task<>();
        t.complete(null);
        return t;
    }
}
