// Stand-in for Google Play services maps (a program on the device, absent here): gives the tile
// images of a tile overlay. The map asks for tiles off the main thread.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /**
     * Returned when there is no tile at a place; null means "not now, ask again later".
     */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
