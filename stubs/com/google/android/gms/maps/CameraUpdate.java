// Stand-in for Google Play services maps (a program on the device, absent here): a camera move,
// made by CameraUpdateFactory and applied by GoogleMap.animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /**
     * The camera position this move leads to from the map's current one.
     */
    abstract CameraPosition apply(GoogleMap map);
}
