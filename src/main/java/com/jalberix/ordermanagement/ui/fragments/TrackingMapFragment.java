/*
 * Draws orders on a Google map together with the position of a tracked unit or of the device. The
 * user can switch between framing all orders, following the unit, and panning freely. The host
 * activity, picked up as TrackingHost, supplies the order list, and showOrders redraws one marker
 * per order at matching indexes in orderMarkers; when the route is new it also decodes a route
 * polyline for every order after the first. The map arrives asynchronously in onMapReady, so
 * several methods check googleMap before drawing. While resumed, a GoogleApiClient feeds device
 * fixes into the unit marker, and loadUnitMarker draws the same marker from a unit entity with a
 * downloaded icon.
 */
package com.jalberix.ordermanagement.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.PolyUtil;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.analytics.EventTracker;
import com.jalberix.ordermanagement.model.UnitEntity;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.ui.HomeNavigator;
import com.jalberix.ordermanagement.ui.TaskFragment;
import com.jalberix.ordermanagement.ui.common.CheckListener;
import com.jalberix.ordermanagement.ui.common.NavigatorProvider;
import com.jalberix.ordermanagement.ui.main.OrdersView;
import com.jalberix.ordermanagement.util.CommonUtils;
import com.jalberix.ordermanagement.util.DialogUtils;
import com.jalberix.ordermanagement.util.ImageLoaderHelper;
import com.jalberix.ordermanagement.util.MapTiles;
import com.jalberix.ordermanagement.util.MapUtils;
import com.jalberix.ordermanagement.util.OrderInfoWindowAdapter;
import com.jalberix.ordermanagement.util.OrderUtils;
import com.jalberix.ordermanagement.util.ViewUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackingMapFragment extends TaskFragment implements OnMapReadyCallback, OrdersView {

    private static final String ORDERS_ARG_KEY = TrackingMapFragment.class.getName() + ".arg_orders";
    private static final String SAME_ROUTE_ARG_KEY = TrackingMapFragment.class.getName() + ".arg_is_same_route";
    private static final String ACTIVE_ROUTE_ARG_KEY = TrackingMapFragment.class.getName() + ".arg_is_sactive_route";
    private static final String CURRENT_POSITION_KEY = TrackingMapFragment.class.getName() + ".current_position";

    /**
     * Holds one marker per order, in the host's list order, so a marker's index is its order's
     * index. Marker clicks, updateMarkerIcon and clearSelection rely on this.
     */
    private List<Marker> orderMarkers;
    /**
     * Holds the polylines added by drawRoute. They are removed only when routes are recreated or
     * orders are cleared, so a same-route redraw keeps them.
     */
    private List<Polyline> routeLines;
    /**
     * ORDERS frames all orders and UNIT keeps the camera on the unit. UNIT_FREE is entered by
     * checkUnitVisible when the unit leaves the central box while in UNIT mode.
     */
    private enum TrackMode {ORDERS, UNIT, UNIT_FREE}

    private TrackMode trackMode = TrackMode.ORDERS;
    private ImageButton trackModeButton;

    private GoogleApiClient apiClient;
    private GoogleMap googleMap;
    private DiskLruCache imageCache;
    /**
     * This pair is handed to MapUtils.refreshMapOverlays as the old overlays and replaced by the
     * array it returns.
     */
    private TileOverlay[] tileOverlays = new TileOverlay[2];

    /**
     * -1 means no selection. Otherwise it is an index into both host.getOrders() and orderMarkers.
     */
    private int selectedIndex = -1;

    private Marker unitMarker;
    private Bitmap unitIcon;
    /**
     * Unit icon size in pixels, set in initViews. loadUnitMarker passes it into the icon URL, so
     * initViews must run first.
     */
    private int iconSizePx;
    /**
     * Written only by CameraChangeListener, and only when the zoom moves by more than 0.5.
     */
    private float lastZoom;
    /**
     * Latest position of the unit or device. It is read by moveCameraToUnit and checkUnitVisible
     * and is null until the first fix or unit arrives.
     */
    private LatLng unitPosition;
    /**
     * Map layer in force at the last refreshMapSettings. onResume compares it with the stored
     * setting to catch a change made while paused.
     */
    private int savedMapLayer;
    private UnitEntity unit;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Implemented by the hosting activity. onAttach takes it only when the context implements it,
     * so host can stay null; onMapReady and onMenuShown check for that.
     */
    public interface TrackingHost {
        List<Order> getOrders();

        void refreshOrderPanel();

        void showOrderPanel();

        void selectOrder(int index, boolean anim);

        boolean hasBadge();
    }

    protected TrackingHost host;

    /**
     * The lists are created here, so they exist before the map is ready and the marker loops never
     * see null.
     */
    public TrackingMapFragment() {
        orderMarkers = new ArrayList<>();
        routeLines = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TrackingHost) {
            host = (TrackingHost) context;
        }
    }

    private void initTrackButton(View view) {
        trackModeButton = (ImageButton) view.findViewById(R.id.trackModeButton);
        trackModeButton.setOnClickListener(new TrackModeClickListener());
        // The tag starts as ORDERS, but later mode changes are kept in trackMode, not in this tag.
        trackModeButton.setTag(TrackMode.ORDERS);
        trackModeButton.setImageDrawable(ViewUtils.getTintedDrawable(getActivity(), R.drawable.ic_my_location));
    }

    /**
     * Runs on every camera change. In UNIT mode it switches to UNIT_FREE once the unit's screen
     * point leaves a central box, so panning away stops the camera from snapping back to the unit.
     */
    private void checkUnitVisible() {
        if (trackMode == TrackMode.UNIT && unitPosition != null && googleMap != null) {
            //check if unit is not in visible region
            Point unitPoint = googleMap.getProjection().toScreenLocation(unitPosition);
            VisibleRegion region = googleMap.getProjection().getVisibleRegion();
            Point southwestPoint = googleMap.getProjection().toScreenLocation(region.latLngBounds.southwest);
            Point northeastPoint = googleMap.getProjection().toScreenLocation(region.latLngBounds.northeast);

            // Screen y grows downward, so the southwest corner gives left and bottom and the
            // northeast corner gives right and top.
            RectF rect = new RectF(southwestPoint.x, northeastPoint.y, northeastPoint.x, southwestPoint.y);
            // The central box keeps 30% of each side. For a 1000×2000 px view the margins are 300
            // and 600, dw is 350 and dh is 700, so the box spans x 350–650 and y 700–1300.
            float marginFraction = 0.3f;

            float marginWidth = rect.width() * marginFraction;
            float marginHeight = rect.height() * marginFraction;

            float dw = (rect.width() - marginWidth) / 2;
            float dh = (rect.height() - marginHeight) / 2;

            RectF smallRect = new RectF(rect.left + dw, rect.top + dh, rect.right - dw, rect.bottom - dh);

            // mapRect replaces the box with the bounding box of its rotation by the camera
            // bearing, so with a nonzero bearing the tested area grows.
            Matrix mat = new Matrix();
            mat.setRotate(googleMap.getCameraPosition().bearing, smallRect.centerX(), smallRect.centerY());
            mat.mapRect(smallRect);

            if (!smallRect.contains(unitPoint.x, unitPoint.y)) {
                // The view is looked up again by the same id as trackModeButton, so this changes
                // the same button's icon.
                ImageButton ib = (ImageButton) getView().findViewById(R.id.trackModeButton);
                ib.setImageDrawable(ViewUtils.getTintedDrawable(getActivity(), R.drawable.ic_back_to_my_location));
                trackMode = TrackMode.UNIT_FREE;

                OrderApp.getEventTracker(getActivity()).trackMapMode(EventTracker.MapModeClick.UNIT_FREE);
            }
        }
    }

    /**
     * Adds one geodesic polyline per non-empty encoded string and skips null or empty input. If
     * PolyUtil.decode throws StringIndexOutOfBoundsException, the error is only logged, so one bad
     * string does not stop the routes drawn after it.
     */
    private void drawRoute(String enc) {
        try {
            if (!TextUtils.isEmpty(enc)) {
                PolylineOptions line = new PolylineOptions()
                        .color(getResources().getColor(R.color.track_line))
                        .width(ViewUtils.dpToPx(8))
                        .geodesic(true)
                        .addAll(PolyUtil.decode(enc));

                Polyline polyline = googleMap.addPolyline(line);
                polyline.setZIndex(1000);
                routeLines.add(polyline);
            }
        } catch (StringIndexOutOfBoundsException ioobe) {
            Log.e(TrackingMapFragment.class.getName(), ioobe.getMessage());
        }
    }

    private void initViews(View view) {
        initTrackButton(view);

        Resources resources = getResources();
        float density = resources.getDisplayMetrics().density;
        // 40dp converted to pixels: at density 2.0 this gives 80 px.
        iconSizePx = (int) (40 * density);

    }

    /**
     * Connects API client to the Google Play Services
     */
    private void connectApiClient() {
        // A client that is connected or connecting is stopped before its reference is replaced, so
        // it no longer delivers fixes.
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(new LocationConnectionCallbacks())
                .addApi(LocationServices.API)
                .build();

        // Connecting is asynchronous; fixes start in LocationConnectionCallbacks.onConnected.
        apiClient.connect();
    }

    /**
     * Disconnects the GoogleApiClient if not null
     */
    private void disconnectApiClient() {
        if (apiClient != null) {
            apiClient.disconnect();
            // The field is cleared because the preference listener connects only when apiClient is
            // null, and onResume reconnects whenever it is not null.
            apiClient = null;
        }
    }

    /**
     * Replaces the unit marker with one at the device fix. Nothing happens when the fragment is
     * detached or the fix is null, as when no last location is known.
     */
    private void showDeviceLocation(final Location lastLocation) {
        if (this.isAdded() && lastLocation != null) {
            unitPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

            // The old marker is removed even before an icon exists. Until loadUnitMarker sets
            // unitIcon, no unit marker is shown, though unitPosition still updates.
            if (unitMarker != null) {
                unitMarker.remove();
            }

            if (unitPosition != null && unitIcon != null) {
                MarkerOptions options = MapUtils.createMarkerOptions(unitPosition, unitIcon);
                // The marker turns with the fix's bearing only when the unit's properties have
                // img_rot equal to 1.
                if (unit != null && unit.getPrp() != null && unit.getPrp().img_rot == 1) {
                    options.rotation(lastLocation.getBearing());
                }

                unitMarker = googleMap.addMarker(options);
                if (trackMode == TrackMode.UNIT) {
                    moveCameraToUnit();
                }
            }
        }
    }

    /**
     * Draws the unit marker from the entity's position, turning it by the entity's course when
     * img_rot is 1. It is reached from the icon-load callbacks after unitIcon is set.
     */
    private void showUnitMarker(final UnitEntity unitEntity) {
        if (this.isAdded()) {
            // unitPosition is overwritten even when the entity has no position; with a null
            // position no marker is drawn.
            unitPosition = unitEntity.getPos();

            if (unitMarker != null) {
                unitMarker.remove();
            }

            if (unitPosition != null && unitIcon != null) {
                MarkerOptions options = MapUtils.createMarkerOptions(unitPosition, unitIcon);
                if (unitEntity.getPrp() != null && unitEntity.getPrp().img_rot == 1) {
                    options.rotation(unitEntity.getCourse());
                }

                unitMarker = googleMap.addMarker(options);
                if (trackMode == TrackMode.UNIT) {
                    moveCameraToUnit();
                }
            }
        }
    }

    /**
     * Keeps the current zoom when it is above 13 and otherwise zooms to 18: at zoom 15 the camera
     * only pans, at zoom 10 it jumps to 18. Any exception, such as one from a map that is not
     * ready yet, is printed and ignored.
     */
    private void moveCameraToUnit() {
        try {
            if (trackMode == TrackMode.UNIT && unitPosition != null) {
                float z = googleMap.getCameraPosition().zoom;
                if (z > 13) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(unitPosition));
                } else {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(unitPosition, 18));
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Removes and re-adds every order marker so that list indexes match order indexes. Route
     * polylines are torn down and redrawn only when recreateRoutesRequired is true; otherwise the
     * existing lines stay.
     */
    protected void redrawOrderMarkers(boolean recreateRoutesRequired) {
        if (googleMap != null) {
            for (Marker marker : orderMarkers) {
                marker.remove();
            }
            orderMarkers.clear();

            if (recreateRoutesRequired) {
                for (Polyline line : routeLines) {
                    line.remove();
                }
                routeLines.clear();
            }
            List<Order> orders = host.getOrders();
            boolean hasBadge = host.hasBadge();
            // Only the order at the active index gets a badge, and only when the host reports that
            // badges are on.
            int badgeIndex = OrderUtils.indexOfActive(orders);
            for (int i = 0; i < orders.size(); i++) {
                Order order = orders.get(i);
                MarkerOptions markerOptions = OrderUtils.createMarkerOptions(
                        getContext(),
                        order,
                        i == selectedIndex,
                        OrderUtils.isWarehouseOrder(orders.get(0)),
                        i,
                        hasBadge && i == badgeIndex);

                Marker marker = googleMap.addMarker(markerOptions);
                // The Boolean tag records the selected state for the long-press hit test. That
                // handler casts the tag, so every order marker must carry one.
                marker.setTag(i == selectedIndex);
                orderMarkers.add(marker);
                // Each order from index 1 on draws its own encoded route; the order at index 0
                // draws none.
                if (recreateRoutesRequired && i > 0) {
                    drawRoute(order.getRp());
                }
            }
        }
    }

    /**
     * Builds the icon URL from the settings host, with one trailing slash stripped, plus the
     * unit's path for iconSizePx and the session id, then loads it. Both success and failure set
     * unitIcon and draw the marker.
     */
    public void loadUnitMarker(final UnitEntity unitEntity) {
        unit = unitEntity;
        String url = OrderApp.getSettingsStore(getActivity()).getHost();
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        url += unitEntity.getUrl(iconSizePx) + "&sid=" + OrderApp.getSettingsStore(getActivity()).getSid();

        ImageLoaderHelper.loadCarImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The success path does not check isAdded here, but showUnitMarker does, so a load
                // that completes after detach draws nothing.
                unitIcon = MapUtils.scaleBitmapToThumbnail(loadedImage);
                showUnitMarker(unitEntity);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // If the image fails to load, the default car drawable is used so the unit marker
                // still shows; once the fragment is detached there is no map to show it on.
                if (!isAdded()) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeResource(TrackingMapFragment.this.getResources(), R.drawable.ic_car_default);
                unitIcon = MapUtils.scaleBitmapToThumbnail(bitmap);
                showUnitMarker(unitEntity);
            }
        });
    }

    /**
     * Must run on the freshly inflated layout: the map fragment is found among child fragments by
     * R.id.map, and the map itself arrives later in onMapReady. The preference listener is only
     * created here and is registered in onResume.
     */
    protected void setupMap(View view) {
        initViews(view);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        preferenceListener = new PreferenceChangeListener();
    }

    /**
     * For a new route, or for the first orders after a clear, this frames all orders and closes an
     * open order info panel through the navigator. The activity must implement NavigatorProvider
     * for the cast to succeed.
     */
    protected void updateAfterOrders(List<Order> orders, boolean isSameRoute, boolean isCurrent) {
        if (!isSameRoute || !ordersLoaded) {
            fitOrdersBounds();
            NavigatorProvider activity = (NavigatorProvider) getActivity();
            if (activity.getNavigator().isOrderInfoVisible()) {
                activity.getNavigator().handleBack(true);
            }
        }
    }

    /**
     * Only the mode field changes; the button icon and the camera stay as they are.
     */
    public void resetTrackMode() {
        trackMode = TrackMode.ORDERS;
    }

    /**
     * Rebuilds one marker's icon from the same badge and warehouse inputs as redrawOrderMarkers.
     * An index of -1, or one past the last marker, is ignored.
     */
    public void updateMarkerIcon(boolean selectedMode, int index) {
        if (index != -1 && orderMarkers.size() > index) {
            Order order = host.getOrders().get(index);
            boolean hasBadge = host.hasBadge();
            int badgeIndex = OrderUtils.indexOfActive(host.getOrders());
            BitmapDescriptor descriptor = OrderUtils.createMarkerIcon(getContext(), order, selectedMode, OrderUtils.isWarehouseOrder(host.getOrders().get(0)), index, hasBadge && index == badgeIndex);
            orderMarkers.get(index).setIcon(descriptor);
        }
    }

    public void setControlsVisible(boolean visible) {
        ViewUtils.setVisible(visible, getView().findViewById(R.id.mapControls));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Maps is initialized before anything else so map factories can be used before onMapReady.
        MapsInitializer.initialize(getActivity());
        super.onCreate(savedInstanceState);
        // Disk cache for map tiles. It is passed to refreshMapOverlays and closed in onDestroy.
        imageCache = MapTiles.createDiskCache(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        setupMap(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageCache != null) {
            IoUtils.closeSilently(imageCache);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The child map fragment is removed together with the view. commitAllowingStateLoss lets
        // the removal run even after state has been saved.
        FragmentManager fm = getChildFragmentManager();
        Fragment mapFragment = fm.findFragmentById(R.id.map);
        fm.beginTransaction().remove(mapFragment).commitAllowingStateLoss();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        final Resources resources = getResources();

        final int paddingTop = resources.getDimensionPixelSize(R.dimen.top_container_height);
        googleMap.setPadding(0, paddingTop, 0, 0);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        googleMap.setInfoWindowAdapter(new OrderInfoWindowAdapter(getActivity()));
        googleMap.setOnMarkerClickListener(new MarkerClickListener());
        googleMap.setOnCameraChangeListener(new CameraChangeListener());
        googleMap.setOnMapClickListener(new MapClickListener());
        // A long press opens navigation to the order marker whose icon contains the press, or else
        // to the pressed point.
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                try {
                    // Tracking failures are swallowed so they cannot block navigation.
                    OrderApp.getEventTracker(getActivity()).trackMapLongTap();
                } catch (Exception e) {
                }
                Projection projection = googleMap.getProjection();
                for (Marker marker : orderMarkers) {
                    Point markerPoint = projection.toScreenLocation(marker.getPosition());
                    Point onClickPoint = projection.toScreenLocation(latLng);

                    float ancorX;
                    float ancorY;
                    // Selected and unselected markers have different icon sizes. Scaled by screen
                    // density, these values give half the icon width and the icon height above the
                    // marker point.
                    if ((Boolean) marker.getTag()) {
                        ancorX = 27.894737f;
                        ancorY = 70.52631f;
                    } else {
                        ancorX = 18.275862f;
                        ancorY = 46.206894f;
                    }

                    float halfWidthPx = Resources.getSystem().getDisplayMetrics().density * ancorX;
                    // The press must lie above the marker point by less than the icon height and
                    // within half a width sideways. At density 2, an unselected marker accepts
                    // presses up to about 92 px above it and 36 px to either side.
                    int heightAbovePx = markerPoint.y - onClickPoint.y;
                    if (heightAbovePx > 0 && heightAbovePx < Resources.getSystem().getDisplayMetrics().density * ancorY && Math.abs(markerPoint.x - onClickPoint.x) < halfWidthPx) {
                        // The first marker in list order that matches wins, and the zoom is passed
                        // truncated to an int.
                        OrderUtils.openNavigation(getActivity(), marker.getPosition().latitude,
                                marker.getPosition().longitude, googleMap != null ? (int) googleMap.getCameraPosition().zoom : 0);
                        return;
                    }
                }
                OrderUtils.openNavigation(getActivity(), latLng.latitude,
                        latLng.longitude, googleMap != null ? (int) googleMap.getCameraPosition().zoom : 0);
            }
        });

        View view = getView();
        if (view != null) {
            view.findViewById(R.id.zoomIn).setOnClickListener(new ZoomClickListener(CameraUpdateFactory.zoomIn()));
            view.findViewById(R.id.zoomOut).setOnClickListener(new ZoomClickListener(CameraUpdateFactory.zoomOut()));
        }

        //invalidate, repaint
        if (isAdded() && host != null) {
            host.refreshOrderPanel();
        }

        refreshMapSettings();
    }

    /**
     * Replaces both tile overlays according to the current settings and records the map layer, so
     * onResume can skip the refresh when the layer has not changed.
     */
    public void refreshMapSettings() {
        tileOverlays = MapUtils.refreshMapOverlays(getActivity(), googleMap, tileOverlays[0], tileOverlays[1], imageCache);
        savedMapLayer = OrderApp.getSettingsStore(getActivity()).getMapLayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is unregistered while paused and registered again in onResume; it also
        // ignores changes when not resumed.
        OrderApp.getSettingsStore(getActivity()).unregisterPreferenceListener(preferenceListener);
        if (apiClient != null) {
            // The client is disconnected but kept, so onResume sees it and connectApiClient builds
            // a fresh one.
            apiClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SettingsStore store = OrderApp.getSettingsStore(getActivity());
        // Applies a layer change made while the listener was unregistered.
        if (savedMapLayer != store.getMapLayer()) {
            refreshMapSettings();
        }
        store.registerPreferenceListener(preferenceListener);
        // Reconnects if a client existed before pausing, or if the wiatag setting is on.
        if (apiClient != null || store.isWiatagStarted()) {
            connectApiClient();
        }
    }

    @Override
    protected void onMenuShown() {
        if (googleMap != null && host != null) {
            host.refreshOrderPanel();
        }
    }

    @Override
    public void selectOrder(int newIndex) {
        selectedIndex = newIndex;
        updateMarkerIcon(true, newIndex);
        googleMap.setPadding(0, getResources().getDimensionPixelSize(R.dimen.top_container_height), 0, 0);
        moveCameraToSelectedOrder();
    }

    /**
     * Works only in ORDERS mode. It builds bounds over every order, using getY as latitude and
     * getX as longitude, and animates to them with 40dp padding after zeroing map padding.
     * Exceptions are ignored, which covers a map that is missing or not yet laid out.
     */
    public void fitOrdersBounds() {
        List<Order> orders = host.getOrders();
        if (orders != null && !orders.isEmpty() && trackMode == TrackMode.ORDERS) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Order order : orders) {
                builder.include(new LatLng(order.getY(), order.getX()));
            }
            LatLngBounds bounds = builder.build();
            try {
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, ViewUtils.dpToPx(getActivity(), 40));
                googleMap.setPadding(0, 0, 0, 0);
                googleMap.animateCamera(update);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses the same zoom rule as moveCameraToUnit but zooms to 16. An index such as -1 throws
     * inside the try, so the camera stays where it is.
     */
    protected void moveCameraToSelectedOrder() {
        try {
            if (trackMode == TrackMode.ORDERS) {
                Order order = host.getOrders().get(selectedIndex);
                LatLng orderPoint = new LatLng(order.getY(), order.getX());
                float z = googleMap.getCameraPosition().zoom;
                if (z > 13) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(orderPoint));
                } else {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(orderPoint, 16));
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void clearOrders() {
        // Only the orders' markers and route lines go; the unit marker and the tile layers stay.
        // The next orders shown count as a first load, so their routes are drawn again.
        if (googleMap != null) {
            for (Marker marker : orderMarkers) {
                marker.remove();
            }
            orderMarkers.clear();
            for (Polyline line : routeLines) {
                line.remove();
            }
            routeLines.clear();
        }
        ordersLoaded = false;
    }

    @Override
    public void showOrders(List<Order> orders, boolean isSameRoute, boolean isCurrent) {
        redrawOrderMarkers(!isSameRoute || !ordersLoaded);
        updateAfterOrders(orders, isSameRoute, isCurrent);
        ordersLoaded = true;
    }

    @Override
    public void clearSelection() {
        // With no selection (-1) this check passes, but updateMarkerIcon ignores -1. An index at
        // or past the marker count leaves selectedIndex unchanged.
        if (orderMarkers.size() > selectedIndex) {
            updateMarkerIcon(false, selectedIndex);
            selectedIndex = -1;
        }
    }

    protected void setSelectedIndex(int newIndex) {
        selectedIndex = newIndex;
    }

    private class TrackModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap moves ORDERS to UNIT and UNIT back to ORDERS. From UNIT_FREE it returns to
            // UNIT and re-centres on the unit.
            switch (trackMode) {
                case ORDERS:
                    setUnitMode();
                    break;
                case UNIT:
                    setOrdersMode();
                    break;
                case UNIT_FREE:
                    setUnitFollowMode();
                    break;
                default:
                    break;
            }
        }

        private void setUnitMode() {
            trackMode = TrackMode.UNIT;
            OrderApp.getEventTracker(getActivity()).trackMapMode(EventTracker.MapModeClick.UNIT);
            trackModeButton.setImageDrawable(ViewUtils.getTintedDrawable(getActivity(), R.drawable.ic_track_all));
            moveCameraToUnit();
        }

        private void setOrdersMode() {
            trackMode = TrackMode.ORDERS;
            OrderApp.getEventTracker(getActivity()).trackMapMode(EventTracker.MapModeClick.ORDERS);
            trackModeButton.setImageDrawable(ViewUtils.getTintedDrawable(getActivity(), R.drawable.ic_my_location));
            fitOrdersBounds();
        }

        private void setUnitFollowMode() {
            trackMode = TrackMode.UNIT;
            OrderApp.getEventTracker(getActivity()).trackMapMode(EventTracker.MapModeClick.UNIT);
            trackModeButton.setImageDrawable(ViewUtils.getTintedDrawable(getActivity(), R.drawable.ic_track_all));
            moveCameraToUnit();
        }
    }

    private class ZoomClickListener implements View.OnClickListener {
        private final CameraUpdate update;

        ZoomClickListener(CameraUpdate update) {
            this.update = update;
        }

        @Override
        public void onClick(View v) {
            if (googleMap != null) {
                googleMap.animateCamera(update);
            }
        }
    }

    private class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Taps on the unit marker are consumed with no effect. Returning true also suppresses
            // the map's default info window and camera move.
            if (unitMarker != null && marker.getId().equals(unitMarker.getId())) {
                return true;
            }
            int index = orderMarkers.indexOf(marker);
            boolean isReclick = index == selectedIndex;
            boolean animate = false;

            // Animation is requested only for a repeat tap on the selected marker, on a phone or
            // in portrait, while zoomed past 13.
            if (CommonUtils.isPhoneOrPortrait(getContext()) && isReclick && selectedIndex != -1 && googleMap.getCameraPosition().zoom > 13) {
                animate = true;
            }
            selectedIndex = index;
            // indexOf gives -1 for a marker not in the list. selectedIndex then becomes -1 and the
            // host is not told.
            if (selectedIndex >= 0) {
                host.selectOrder(selectedIndex, animate);
            }
            return true;
        }
    }

    /**
     * False until the first showOrders and again after clearOrders. It decides whether routes are
     * redrawn and whether the camera refits.
     */
    private boolean ordersLoaded = false;

    /**
     * Once connected, the last known fix is shown and then every update. Nothing is done when the
     * connection is suspended.
     */
    private class LocationConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(Bundle bundle) {
            try {
                Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                showDeviceLocation(location);
                MapUtils.requestLocationUpdates(apiClient, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        showDeviceLocation(location);
                    }
                });
            } catch (Exception e) {
                // Any failure, such as one from missing location permission, is printed and leaves
                // the unit marker as it was.
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }
    }

    /**
     * Responds to settings changes. The traffic and map-layer keys refresh the overlays, the
     * wiatag key connects or drops the location client, and the new-chat-messages key is passed to
     * the activity.
     */
    private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Changes made while not resumed are ignored; onResume catches up on the map layer.
            if (!isResumed()) {
                return;
            }
            SettingsStore store = OrderApp.getSettingsStore(getContext());
            if (store.isGoogleTrafficKey(key) || store.isMapLayerKey(key)) {
                refreshMapSettings();
            }

            if (store.isWiatagStartedKey(key)) {
                boolean enabled = store.isWiatagStarted();
                // Connects only when no client exists and disconnects only when one does, so
                // repeated notifications change nothing.
                if (enabled && apiClient == null) {
                    TrackingMapFragment.this.connectApiClient();
                } else if (!enabled && apiClient != null) {
                    TrackingMapFragment.this.disconnectApiClient();
                }
            }

            if (store.isHasNewChatMessagesKey(key)) {
                // The activity must implement CheckListener to receive the new-messages flag.
                boolean checked = OrderApp.getSettingsStore(getActivity()).getHasNewChatMessages();
                ((CheckListener) TrackingMapFragment.this.getActivity()).onCheckedChanged(checked);
            }
        }
    }

    private class CameraChangeListener implements GoogleMap.OnCameraChangeListener {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // lastZoom follows only changes larger than 0.5: going from 12.0 to 12.4 keeps 12.0,
            // while going to 12.6 records 12.6.
            if (Math.abs(cameraPosition.zoom - lastZoom) > 0.5) {
                lastZoom = cameraPosition.zoom;
            }
            checkUnitVisible();
        }
    }

    private class MapClickListener implements GoogleMap.OnMapClickListener {
        @Override
        public void onMapClick(LatLng latLng) {
            // Map taps act only on tablets in landscape. They show the order panel, first asking
            // about unsaved changes when an open order info has pending attachments.
            if (CommonUtils.isTabletLandscape(getContext())) {
                Runnable showPanel = new Runnable() {
                    @Override
                    public void run() {
                        host.showOrderPanel();
                    }
                };
                NavigatorProvider navigatorProvider = (NavigatorProvider) getActivity();
                HomeNavigator navigator = navigatorProvider.getNavigator();
                if (navigator.isOrderInfoVisible() && navigator.findOrderInfo().hasPendingAttachments()) {
                    DialogUtils.showUnsavedChangesDialog(getContext(), showPanel);
                } else {
                    showPanel.run();
                }
            }
        }
    }

}
