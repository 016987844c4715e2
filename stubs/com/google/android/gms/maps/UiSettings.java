// Stand-in for Google Play services maps (a program on the device, absent here): which built-in
// controls and gestures the map offers. The stand-in draws none, so it keeps no choice.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
