/*
 * Map helpers: marker options and text icons, comparison of order lists by position and route,
 * fused location requests, thumbnail scaling, and refreshMapOverlays, which switches between
 * built-in map types and tile overlays built from MapTiles.
 */
package com.jalberix.ordermanagement.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.model.order.Route;
import com.jakewharton.disklrucache.DiskLruCache;

import java.util.Iterator;
import java.util.List;

public class MapUtils
{
	public static MarkerOptions createMarkerOptions( LatLng latLng, Bitmap markerBitmap )
	{
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position( latLng )
						.icon( BitmapDescriptorFactory.fromBitmap( markerBitmap ) )
						.title( "" );
		return markerOptions;
	}

	public static Bitmap createTextIcon( Drawable drawable, String text, float density, int textColor )
	{
		Bitmap icon = null;
		try
		{
			// Intrinsic size divided by density, e.g. a 96 px drawable at density 2 gives a 48x48
			// bitmap; text is half the height (24), centered, with its baseline at height / 1.7
			// (about 28).
			int w = (int) ( drawable.getIntrinsicWidth() / density );
			int h = (int) ( drawable.getIntrinsicHeight() / density );

			icon = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
			Canvas canvas = new Canvas( icon );

			drawable.setBounds( 0, 0, w, h );
			drawable.draw( canvas );

			Paint paint = new Paint();
			paint.setColor( textColor );
			paint.setAntiAlias( true );
			paint.setTypeface( Typeface.create( Typeface.DEFAULT, Typeface.BOLD ) );
			paint.setTextAlign( Paint.Align.CENTER );
			paint.setTextSize( canvas.getHeight() / 2f );
			canvas.drawText( text, canvas.getWidth() / 2, canvas.getHeight() / 1.7f, paint );
		}
		catch( Exception e )
		{
			// A failure before createBitmap returns null and a later one returns a partly drawn
			// bitmap; a size that rounds to zero makes createBitmap throw and ends up here.
			e.printStackTrace();
		}

		return icon;
	}

	/**
	 * Checks if given lists of orders are equal.
	 * Lists are equal if they have same size and every pair of orders (from both lists with same indices) have
	 * same x, y, route index and route base point.
	 *
	 * @param list1 first order list
	 * @param list2 second order list
	 * @return true if lists are equal, false otherwise
	 */
	public static boolean areOrderListsEqual( List<Order> list1, List<Order> list2 )
	{
		if( list1 == list2 )
		{
			// Same reference: two nulls count as unequal, one list as equal to itself.
			return list1 != null;
		}

		if( list1 == null || list2 == null )
		{
			return false;
		}

		if( list1.size() != list2.size() )
		{
			return false;
		}

		Iterator<Order> iterator1 = list1.iterator();
		Iterator<Order> iterator2 = list2.iterator();

		// Sizes match, so both iterators advance in step and iterator2 never runs out; each
		// order's route is reached through getP().getR().
		while( iterator1.hasNext() )
		{
			Order order1 = iterator1.next();
			Order order2 = iterator2.next();
			Route route1 = order1.getP().getR();
			Route route2 = order2.getP().getR();

			if( order1.getX() != order2.getX() || order1.getY() != order2.getY() ||
							route1.getI() != route2.getI() || !order1.getRp().equals( order2.getRp() ) )
			{
				return false;
			}
		}

		return true;
	}

	public static void requestLocationUpdates( GoogleApiClient apiClient, LocationListener locationListener )
	{
		LocationRequest locationRequest = new LocationRequest();
		// Updates every 2 s and no faster than every 1 s, at high accuracy.
		locationRequest.setInterval( 2000L );
		locationRequest.setFastestInterval( 1000L );
		locationRequest.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );

		LocationServices.FusedLocationApi.requestLocationUpdates( apiClient, locationRequest, locationListener );
	}

	public static Bitmap scaleBitmapToThumbnail( Bitmap bitmap )
	{
		if( bitmap == null )
		{
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Bitmaps taller than 60 px keep their size, others are stretched to 60x60
		float targetWidth = 60f;
		float targetHeight;

		if( height > 60 )
		{
			targetWidth = width;
			targetHeight = height;
		}
		else
		{
			targetHeight = 60f;
		}

		Matrix scaleMatrix = new Matrix();
		// Example: 30x40 scales by 2.0 and 1.5 to 60x60; 100x200 scales by 1 and 1 and is copied
		// at its size.
		scaleMatrix.postScale( targetWidth / width, targetHeight / height );

		return Bitmap.createBitmap(
						bitmap,
						0,
						0,
						bitmap.getWidth(),
						bitmap.getHeight(),
						scaleMatrix,
						true );
	}

	public static TileOverlay[] refreshMapOverlays( Context context, GoogleMap map, TileOverlay baseTileOverlay,
											TileOverlay mapTileOverlay, DiskLruCache cache )
	{
		float density = context.getResources().getDisplayMetrics().density;
		// The overlays added here, for the caller to hand back on the next refresh.
		TileOverlay[] added = new TileOverlay[2];
		if( map != null )
		{
			SettingsStore settingsStore = OrderApp.getSettingsStore( context );

			// Removal happens only when a map exists; with a null map the old overlays stay and an
			// array of two nulls is returned.
			if( baseTileOverlay != null )
			{
				baseTileOverlay.remove();
			}
			if( mapTileOverlay != null )
			{
				mapTileOverlay.remove();
			}

			int mapLayer = OrderApp.getSettingsStore( context ).getMapLayer();
			// Built-in Google types set the map type directly and follow the traffic setting; any
			// other value turns traffic off, hides the base map and draws tiles instead.
			switch( mapLayer )
			{
				case GoogleMap.MAP_TYPE_HYBRID:
				case GoogleMap.MAP_TYPE_SATELLITE:
				case GoogleMap.MAP_TYPE_TERRAIN:
				case GoogleMap.MAP_TYPE_NORMAL:
					map.setMapType( mapLayer );
					map.setTrafficEnabled( settingsStore.isGoogleTraffic() );
					break;
				default:
					map.setTrafficEnabled( false );
					// Tiles are sized in physical pixels, e.g. 512 at density 2.
					int tileSize = (int) ( 256 * density );
					map.setMapType( GoogleMap.MAP_TYPE_NONE );
					TileProvider tileProvider;
					// Layer 12 selects OpenStreetMap, stored in slot 1; slot 0 stays null.
					if( mapLayer == 12 )
					{
						tileProvider = new MapTiles.OpenStreetTileProvider( tileSize );
						if( cache != null )
						{
							tileProvider = new CachedTileProvider( "openstreet", tileProvider, cache );
						}
						added[1] = map.addTileOverlay( new TileOverlayOptions().tileProvider( tileProvider ) );
					}
					else
					{
						String sid = settingsStore.getSid();
						long userId = settingsStore.getUserId();

						// The server layer is two stacked overlays: 256 px tiles at scale 1 in
						// slot 0, then density-sized tiles at getScaleFactor(density) in slot 1;
						// when a cache was opened, each provider is wrapped in CachedTileProvider
						// under its own name.
						tileProvider = new MapTiles.JalberixTileProvider( context, sid, userId, 256, 1 );
						if( cache != null )
						{
							tileProvider = new CachedTileProvider( "preload_jalberix", tileProvider, cache );
						}
						added[0] = map.addTileOverlay( new TileOverlayOptions().tileProvider( tileProvider ) );

						tileProvider = new MapTiles.JalberixTileProvider( context, sid, userId, tileSize, MapTiles.getScaleFactor( density ) );
						if( cache != null )
						{
							tileProvider = new CachedTileProvider( "jalberix", tileProvider, cache );
						}
						added[1] = map.addTileOverlay( new TileOverlayOptions().tileProvider( tileProvider ) );
					}
			}
		}
		return added;
	}
}
