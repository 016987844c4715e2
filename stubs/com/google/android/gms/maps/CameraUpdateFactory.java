// Stand-in for Google Play services maps (a program on the device, absent here): makes camera
// moves. Zoom levels follow the web Mercator tiling (a 256 dp world at zoom 0), clamped to 2..21.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition now = map.getCameraPosition();
                return new CameraPosition(latLng, now.zoom, now.tilt, now.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition now = map.getCameraPosition();
                return new CameraPosition(latLng, clampZoom(zoom), now.tilt, now.bearing);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition now = map.getCameraPosition();
                return new CameraPosition(now.target, clampZoom(now.zoom + amount), now.tilt, now.bearing);
            }
        };
    }

    /**
     * The highest zoom at which the bounds fit the map (less its padding and this padding in px).
     * Like the real map, it throws IllegalStateException while the map has no size yet.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                int[] area = map.paddedSize();
                double width = area[0] - 2.0 * padding;
                double height = area[1] - 2.0 * padding;
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                double west = Projection.mercatorX(bounds.southwest.longitude);
                double east = Projection.mercatorX(bounds.northeast.longitude);
                if (east < west) {
                    east += 1;
                }
                double north = Projection.mercatorY(bounds.northeast.latitude);
                double south = Projection.mercatorY(bounds.southwest.latitude);
                double tile = Projection.TILE_DP * map.density();
                double zoomX = east > west ? log2(width / (tile * (east - west))) : MAX_ZOOM;
                double zoomY = south > north ? log2(height / (tile * (south - north))) : MAX_ZOOM;
                LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
                CameraPosition now = map.getCameraPosition();
                // The new position keeps the camera's current tilt and bearing, unlike the real
                // factory, whose bounds update always gives a tilt and bearing of 0.
                return new CameraPosition(center, clampZoom((float) Math.min(zoomX, zoomY)), now.tilt, now.bearing);
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
