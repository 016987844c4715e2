// Stand-in for Google Play services maps (a program on the device, absent here): called on the
// main thread once the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
