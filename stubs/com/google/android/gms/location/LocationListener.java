// Stand-in for Google Play services (a program on the device, absent here): receives the fixes of
// FusedLocationProviderApi.requestLocationUpdates on the main thread.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
