package com.jalberix.ordermanagement.util;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of the map's markers. Order and unit markers all have an empty title, so they get
 * no window of their own: null leaves the map's default, which shows nothing for an empty title.
 */
public class OrderInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
{
	public OrderInfoWindowAdapter( Activity activity )
	{
	}

	@Override
	public View getInfoWindow( Marker marker )
	{
		// Null here makes the map call getInfoContents, and null there too leaves the default
		// window.
		return null;
	}

	@Override
	public View getInfoContents( Marker marker )
	{
		return null;
	}
}
