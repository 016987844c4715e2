// Stand-in for Google Play services (a program on the device, absent here): the fused location
// provider. It hands on the fixes of the platform LocationManager (GPS for high accuracy, else the
// network provider) to the caller's PendingIntent, which receives each fix under the platform's
// extra key LocationManager.KEY_LOCATION_CHANGED ("location").
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       PendingIntent callbackIntent) {
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Only the request's priority and interval are used, and the minimum distance is always 0,
        // unlike the fused provider, which also honours the fastest interval and displacement.
        locationManager(client).requestLocationUpdates(provider, request.getInterval(), 0,
                callbackIntent);
    }

    /**
     * Hands each fix to the listener on the main thread while the client stays connected; the
     * first fix after a disconnect ends the updates instead, as disconnecting does on a device.
     */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationManager(client).requestLocationUpdates(provider, request.getInterval(), 0,
                new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (client.isConnected()) {
                            listener.onLocationChanged(location);
                        } else {
                            locationManager(client).removeUpdates(this);
                        }
                    }
                }, Looper.getMainLooper());
    }

    /**
     * The newest last-known fix of the platform providers, or null when there is none.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        locationManager(client).removeUpdates(callbackIntent);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
