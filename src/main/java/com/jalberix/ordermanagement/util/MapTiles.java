/*
 * Supplies map tile sources: a disk LRU cache for tiles, a mapping from screen density to a server
 * scale factor, and two UrlTileProvider subclasses that fill URL templates, one for the app's GIS
 * render server and one for OpenStreetMap. Both providers return no tile above zoom 18.
 */
package com.jalberix.ordermanagement.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.UrlTileProvider;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class MapTiles
{
	public static DiskLruCache createDiskCache( Context context )
	{
		File cacheDir = new File( context.getExternalCacheDir(), "tiles" );

		try
		{
			// Opens a 100 MB cache in the tiles folder of the external cache, with app version 1
			// and three values per entry; any failure returns null.
			return DiskLruCache.open( cacheDir, 1, 3, 1024 * 1024 * 100 );
		}
		catch( Exception e )
		{
			Log.e( "TAG", "Couldn't open disk cache." );
		}

		return null;
	}

	public static int getScaleFactor( float density )
	{
		// Example: density 1.5 gives 2, 2.5 gives 4, and anything above 4 falls back to 1.
		if( density <= 1 )
		{
			return 1;
		}
		else if( density <= 1.5 )
		{
			return 2;
		}
		else if( density <= 2 )
		{
			return 3;
		}
		else if( density <= 3 )
		{
			return 4;
		}
		else if( density <= 4 )
		{
			return 5;
		}

		return 1;
	}

	public static class JalberixTileProvider extends UrlTileProvider
	{
		private String tileUrl;

		public JalberixTileProvider( Context context, String sid, long userId, int tileSize, int scaleFactor )
		{
			super( tileSize, tileSize );
			String host;
			boolean isUrlEmpty = AppCompatibilityChecker.isServerUrlEmpty();
			SettingsStore settingsStore = OrderApp.getSettingsStore( context );

			// The stored host is used when AppConfig.serverUrl is empty, otherwise the GIS render
			// URL; a trailing slash is added if missing.
			if( isUrlEmpty )
			{
				host = settingsStore.getHost();
			}
			else
			{
				host = settingsStore.getGisRenderUrl();
			}
			if( !host.endsWith( "/" ) )
			{
				host += "/";
			}
			tileUrl = host + "gis_render/%d_%d_%d/" +
							userId + "/tile.png?density=" + scaleFactor + "&sid=" + sid;
		}

		@Override
		public URL getTileUrl( int x, int y, int zoom )
		{
			if( zoom > 18 )
			{
				return null;
			}

			// The template's three %d slots take x, y and 17 minus zoom, e.g. zoom 15 gives 2 as
			// the third value.
			String url = String.format( Locale.US, tileUrl, x, y, 17 - zoom );

			try
			{
				return new URL( url );
			}
			catch( MalformedURLException e )
			{
				throw new AssertionError( e );
			}
		}
	}

	public static class OpenStreetTileProvider extends UrlTileProvider
	{
		private final String urlTemplate = "http://a.tile.openstreetmap.org/%d/%d/%d.png";

		public OpenStreetTileProvider( int tileSize )
		{
			super( tileSize, tileSize );
		}

		@Override
		public URL getTileUrl( int x, int y, int zoom )
		{
			if( zoom > 18 )
			{
				return null;
			}

			// OpenStreetMap puts zoom before x and y.
			String url = String.format( Locale.US, urlTemplate, zoom, x, y );

			try
			{
				return new URL( url );
			}
			catch( MalformedURLException e )
			{
				throw new AssertionError( e );
			}
		}
	}
}
