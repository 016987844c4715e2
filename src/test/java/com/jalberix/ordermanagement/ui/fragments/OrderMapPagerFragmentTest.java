/*
 * Tests OrderMapPagerFragment inside a small host activity that holds three orders parsed from
 * JSON. The map is taken from the child SupportMapFragment before any order is shown. Setup shows
 * the orders once, and each test then reads markers, polylines, camera and tile overlays back from
 * the map. Tests that use the network start their own LogisticsServer and stop it in finally.
 * Background loads are awaited by polling the main looper until something is posted to it, for at
 * most 10 s.
 */
package com.jalberix.ordermanagement.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.AppTestSupport;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.model.UnitEntity;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.stubs.LogisticsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's map screen: the route's orders as pins with the route line, order cards over the map
 * that select an order when swiped, and the server's tile layer.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderMapPagerFragmentTest {

    /** Hosts the map the way the home screen does, with a fixed route of three orders. */
    public static class HostActivity extends FragmentActivity implements TrackingMapFragment.TrackingHost {
        /**
         * orders is the list the fragment reads through getOrders. selected holds the last index
         * passed to selectOrder and stays -1 until the first call.
         */
        final List<Order> orders = new ArrayList<>();
        int selected = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, so views inflated after it resolve the app's
            // attributes.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public List<Order> getOrders() {
            return orders;
        }

        @Override
        public void refreshOrderPanel() {
        }

        @Override
        public void showOrderPanel() {
        }

        @Override
        public void selectOrder(int index, boolean anim) {
            selected = index;
        }

        @Override
        public boolean hasBadge() {
            return true;
        }
    }

    /**
     * One encoded route per order. The first one is empty, so the first stop draws no route line.
     * POINTS holds each order's latitude and longitude, written into the JSON as y and x.
     */
    private static final String[] ROUTES = {"", "opkyHn`VoK_q@wQgw@", "wolyHfvRg^wcA"};
    private static final double[][] POINTS = {{51.51, -0.118}, {51.515, -0.101}, {51.52, -0.09}};

    private HostActivity activity;
    private OrderMapPagerFragment fragment;
    private GoogleMap map;

    @Before
    public void showMap() throws Exception {
        AppTestSupport.resetApp();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            // Builds orders with ids 5001 to 5003 on route 9001 at indices 0 to 2; only the first
            // has s set to 1.
            activity.orders.add(new Gson().fromJson("{id:" + (5001 + i) + ",n:'Stop " + i + "',s:" + (i == 0 ? 1 : 0)
                    + ",rp:'" + ROUTES[i] + "',y:" + POINTS[i][0] + ",x:" + POINTS[i][1] + ",tf:'1700000000',tt:'1700007200'"
                    + ",p:{a:'Street " + i + "',n:'Stop " + i + "',r:{id:9001,i:" + i + ",vt:1700001800}}}", Order.class));
        }
        fragment = new OrderMapPagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
        // getMapAsync hands the map over through the main looper, so map is non-null only after
        // the idle below.
        mapFragment.getMapAsync(googleMap -> map = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(map);

        fragment.showOrders(activity.orders, false, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void routeOrdersAreShownAsPinsInOrderWithTheRouteLine() {
        List<Marker> markers = map.getMarkers();
        assertEquals(3, markers.size());
        for (int i = 0; i < 3; i++) {
            // The expected coordinates go through float, so the assert passes only if the pins
            // carry those same float-rounded positions.
            assertEquals(new LatLng((float) POINTS[i][0], (float) POINTS[i][1]), markers.get(i).getPosition());
            assertNotNull(markers.get(i).getIcon().getBitmap());
        }
        // One line for each leg after the first stop, along the decoded route.
        List<Polyline> lines = map.getPolylines();
        // Three orders give two lines, because the first route is empty. The first line has three
        // points, and the second line's second point is the third order's location, 51.52, -0.09.
        assertEquals(2, lines.size());
        assertEquals(3, lines.get(0).getPoints().size());
        LatLng end = lines.get(1).getPoints().get(1);
        assertEquals(51.52, end.latitude, 1e-6);
        assertEquals(-0.09, end.longitude, 1e-6);
    }

    @Test
    public void ordersShownAgainAfterTheRoutesWereClearedGetTheirPinsAndRouteLine() {
        // clearOrders removes the pins, and showing the same list again has to rebuild both the
        // pins and the lines.
        fragment.clearOrders();
        assertTrue(map.getMarkers().isEmpty());

        fragment.showOrders(activity.orders, true, true);
        assertEquals(3, map.getMarkers().size());
        assertEquals(2, map.getPolylines().size());
    }

    @Test
    public void swipingToTheNextCardSelectsThatOrderAndMovesTheCamera() {
        ViewPager pager = fragment.getView().findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        // idleFor moves the looper clock 250 ms, which lets the page change and the camera move
        // posted by the swipe run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        assertEquals(new LatLng((float) POINTS[1][0], (float) POINTS[1][1]), map.getCameraPosition().target);
        // Marker tags carry the selection: TRUE on the pin of the selected order and FALSE on the
        // others.
        assertEquals(Boolean.TRUE, map.getMarkers().get(1).getTag());
        assertEquals(Boolean.FALSE, map.getMarkers().get(0).getTag());
        assertTrue(map.getCameraPosition().zoom > 13);
    }

    @Test
    public void serverTilesLayerLoadsTilesFromTheServer() throws Exception {
        LogisticsServer server = LogisticsServer.start();
        try {
            // Host, user id and a sid from a real token login are set before the layer is chosen,
            // since the tiles are requested from this server.
            SettingsStore store = OrderApp.getSettingsStore(activity);
            store.setHost(server.getBaseUrl());
            store.setUserId(5001);
            store.setSid(login(server, "a7f3c2d94e1b4f0c9d2e7a6b5c4d3e2f"));

            // Choosing the server tiles in the settings: a preview layer and a sharp layer.
            store.setMapLayer(0);
            assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
            List<TileOverlay> overlays = map.getTileOverlays();
            assertEquals(2, overlays.size());
            // Tiles load off the main thread, so the loop polls for up to 10 s for the sharp layer
            // to hold one. On a timeout, next() below throws instead of the assert failing.
            long deadline = System.currentTimeMillis() + 10000;
            while (overlays.get(1).getLoadedTiles().isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            Tile tile = overlays.get(1).getLoadedTiles().values().iterator().next();
            // Bytes 1 to 3 of a PNG file are the ASCII letters PNG, so this checks that the
            // server's reply is a PNG image.
            assertEquals("PNG", new String(tile.data, 1, 3, StandardCharsets.US_ASCII));

            // A Google layer takes the server tiles off the map.
            store.setMapLayer(GoogleMap.MAP_TYPE_SATELLITE);
            assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
            assertTrue(map.getTileOverlays().isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void carImageThatCannotBeLoadedShowsTheDefaultCarAndNothingOnceTheMapIsLeft() throws Exception {
        LogisticsServer server = LogisticsServer.start();
        try {
            OrderApp.getSettingsStore(activity).setHost(server.getBaseUrl());
            UnitEntity unit = new Gson().fromJson("{id:101,nm:'Van 7',uri:'/avl_unit_image/101.png',"
                    + "pos:{x:-0.1276,y:51.5072,c:90}}", UnitEntity.class);

            // The server has no image for the unit: the default car marks it on the map.
            fragment.loadUnitMarker(unit);
            // The image load runs off the main thread; once it has posted, the idle adds the
            // default car as a fourth marker after the three order pins.
            awaitMainLooperTask();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(4, map.getMarkers().size());
            assertEquals(new LatLng(51.5072, -0.1276), map.getMarkers().get(3).getPosition());

            // The next load fails after the driver has left the map.
            fragment.loadUnitMarker(unit);
            awaitMainLooperTask();
            // The fragment is removed after the failed load has posted but before that post runs.
            // The idle then delivers it to a removed fragment, and the test passes if nothing
            // throws.
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
    }

    /** Waits until a background task has posted its answer to the main thread. */
    private static void awaitMainLooperTask() throws InterruptedException {
        // Loops while the main looper has nothing queued and ends when a task arrives. It also
        // ends after 10 s, without failing.
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    /** A session of the server stand-in for the unit that holds the token. */
    private static String login(LogisticsServer server, String token) throws Exception {
        // Calls the server's token login over HTTP, with the token sent as URL-encoded JSON in the
        // params value. It returns the eid field of the JSON reply as the session id.
        URL url = new URL(server.getBaseUrl() + "wialon/ajax.html?svc=token/login&params="
                + URLEncoder.encode("{\"token\":\"" + token + "\"}", "UTF-8"));
        try (InputStream in = url.openStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return JsonParser.parseString(reply).getAsJsonObject().get("eid").getAsString();
        }
    }
}
