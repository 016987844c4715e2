// Stand-in for Google Play services maps (a program on the device, absent here): the part of the
// map the camera shows. Only the bounds the callers read.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
