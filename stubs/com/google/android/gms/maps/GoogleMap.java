// Stand-in for Google Play services maps (a program on the device, absent here). It draws nothing:
// it keeps what the app puts on the map (markers, lines, tile overlays, map type, padding,
// camera, camera listener) so the app runs and a test can read it back (getMarkers,
// getPolylines, getTileOverlays). Like the real map it loads the tiles of its tile overlays that
// the camera shows, off the main thread, whenever an overlay is added or the camera moves.
// Camera moves take effect at once and then call the OnCameraChangeListener.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private ExecutorService tileLoader;
    private int nextId;
    private int mapType = MAP_TYPE_NORMAL;
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0, 0);
    private OnCameraChangeListener onCameraChangeListener;

    /**
     * Made by SupportMapFragment for its view, whose size the projection uses.
     */
    GoogleMap(View view) {
        this.view = view;
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    /**
     * Width and height of the map view less the padding.
     */
    int[] paddedSize() {
        return new int[]{view.getWidth() - padding[0] - padding[2], view.getHeight() - padding[1] - padding[3]};
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays);
        tileOverlays.add(overlay);
        loadVisibleTiles(overlay);
        return overlay;
    }

    /**
     * Removes every marker, line and tile overlay.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
        tileOverlays.clear();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * The flag is ignored, unlike the real map, which shows traffic.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), padding, density());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(this);
        for (TileOverlay overlay : tileOverlays) {
            loadVisibleTiles(overlay);
        }
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    /**
     * The stand-in does not animate: the camera moves at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    /**
     * The listener is dropped, so marker taps never reach the app as on the real map.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * Dropped too: no map click or long click is ever reported.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    /**
     * Queues the tiles at the camera's whole zoom level that cover the map view (the one under the
     * camera target while the view has no size yet).
     */
    private void loadVisibleTiles(final TileOverlay overlay) {
        final int zoom = (int) camera.zoom;
        int count = 1 << zoom;
        int minX, maxX, minY, maxY;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            LatLngBounds region = getProjection().getVisibleRegion().latLngBounds;
            minX = tileIndex(Projection.mercatorX(region.southwest.longitude), count);
            maxX = tileIndex(Projection.mercatorX(region.northeast.longitude), count);
            minY = tileIndex(Projection.mercatorY(region.northeast.latitude), count);
            maxY = tileIndex(Projection.mercatorY(region.southwest.latitude), count);
        } else {
            minX = maxX = tileIndex(Projection.mercatorX(camera.target.longitude), count);
            minY = maxY = tileIndex(Projection.mercatorY(camera.target.latitude), count);
        }
        if (tileLoader == null) {
            tileLoader = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "map-tiles");
                thread.setDaemon(true);
                return thread;
            });
        }
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                final int tileX = x;
                final int tileY = y;
                tileLoader.execute(() -> overlay.loadTile(tileX, tileY, zoom));
            }
        }
    }

    private static int tileIndex(double fraction, int count) {
        return Math.max(0, Math.min(count - 1, (int) Math.floor(fraction * count)));
    }
}
