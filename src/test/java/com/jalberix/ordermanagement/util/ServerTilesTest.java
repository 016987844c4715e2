package com.jalberix.ordermanagement.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.stubs.LogisticsServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerTilesTest {

    @Test
    public void serverLayerLoadsTilesFromTheServerIntoTheDiskCache() throws Exception {
        LogisticsServer server = LogisticsServer.start();
        try {
            FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
            SupportMapFragment mapFragment = new SupportMapFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commitNow();
            GoogleMap[] map = new GoogleMap[1];
            mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
            shadowOf(Looper.getMainLooper()).idle();

            SettingsStore store = OrderApp.getSettingsStore(activity);
            store.setHost(server.getBaseUrl());
            store.setUserId(5001);
            store.setSid(login(server, "a7f3c2d94e1b4f0c9d2e7a6b5c4d3e2f"));
            store.setMapLayer(0);
            DiskLruCache cache = MapTiles.createDiskCache(activity);
            assertNotNull(cache);

            TileOverlay[] overlays = MapUtils.refreshMapOverlays(activity, map[0], null, null, cache);

            assertEquals(GoogleMap.MAP_TYPE_NONE, map[0].getMapType());
            assertEquals(2, map[0].getTileOverlays().size());
            long deadline = System.currentTimeMillis() + 10000;
            while (overlays[1].getLoadedTiles().isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            Tile tile = overlays[1].getLoadedTiles().values().iterator().next();
            assertEquals((byte) 0x89, tile.data[0]);
            assertEquals('P', tile.data[1]);
            assertTrue(cache.size() > 0);

            // A Google layer takes the server tiles off the map.
            store.setMapLayer(GoogleMap.MAP_TYPE_SATELLITE);
            MapUtils.refreshMapOverlays(activity, map[0], overlays[0], overlays[1], cache);
            assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
            assertFalse(map[0].getTileOverlays().iterator().hasNext());
        } finally {
            server.stop();
        }
    }

    /** A session of the server stand-in for the unit that holds the token. */
    private static String login(LogisticsServer server, String token) throws Exception {
        URL url = new URL(server.getBaseUrl() + "wialon/ajax.html?svc=token/login&params="
                + URLEncoder.encode("{\"token\":\"" + token + "\"}", "UTF-8"));
        try (InputStream in = url.openStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return JsonParser.parseString(reply).getAsJsonObject().get("eid").getAsString();
        }
    }
}
