// Stand-in for Google Play services maps (a program on the device, absent here): a layer of tile
// images on the map. The map loads into it the tiles the camera shows (see GoogleMap);
// getLoadedTiles() reads them back as "zoom/x/y" keys.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private final List<TileOverlay> owner;
    private final Map<String, Tile> tiles = new ConcurrentHashMap<>();

    /**
     * Made by GoogleMap.addTileOverlay; owner is the map's list of overlays.
     */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        this.owner = owner;
        tileProvider = options.getTileProvider();
    }

    public void remove() {
        owner.remove(this);
    }

    public Map<String, Tile> getLoadedTiles() {
        return tiles;
    }

    /**
     * Asks the provider for one tile unless it is already loaded; run off the main thread.
     */
    public void loadTile(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        if (!tiles.containsKey(key) && tileProvider != null) {
            Tile tile = tileProvider.getTile(x, y, zoom);
            if (tile != null && tile != TileProvider.NO_TILE) {
                tiles.put(key, tile);
            }
        }
    }
}
