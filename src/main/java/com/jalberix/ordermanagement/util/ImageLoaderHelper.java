package com.jalberix.ordermanagement.util;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.jalberix.local_logistics.R;

import java.io.File;
import java.io.IOException;

/**
 * Class provides helper methods for using ImageLoader lib.
 */
public class ImageLoaderHelper
{
	private static c.d.a.b.c_2 buildOptions( int resId, c.d.a.b.j.d_2 default_SCALE_FLAGS )
	{
		return new c.d.a.b.c_2.b_2()
						.z( true )
						.x( true )
						.u( true )
						.v( true )
						.A( resId )
						.B( resId )
						.C( resId )
						.y( default_SCALE_FLAGS )
						.t();
	}

	private static c.d.a.b.c_2 defaultOptions;
	private static c.d.a.b.c_2 carOptions;
	private static c.d.a.b.c_2 grayOptions;

	private static c.d.a.b.e_2 createImageLoaderConfig( Context context )
	{
		final ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
		// A quarter of the memory class in bytes, e.g. 128 MB gives 32 MB of memory cache.
		final int memoryClass = (int) ( activityManager.getMemoryClass() * 1024 * 1024 * 0.25f );
		c.d.a.a.b.d.c_2 memoryCache = new c.d.a.a.b.d.c_2( memoryClass );

		final File cacheDir = FileUtils.getCacheDirectory( context, "wl_images" );
		// The disk cache needs its directory created before construction.
		cacheDir.mkdirs();
		c.d.a.b.e_2.b_2 builder = null;
		try
		{
			builder = new c.d.a.b.e_2.b_2( context ).w( memoryCache )
							.u( new c.d.a.a.a.b.c.b_2( cacheDir, new c.d.a.a.a.c.b_2(), 30 * 1024 * 1024 ) );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}

		// If the disk cache constructor threw, builder is still null at this point.
		return builder.t();
	}

	/**
	 * Sets predeined display options for ImageLoader.
	 *
	 * @param imageView the imageView which should display image
	 * @param url       the image url for display
	 */
	public static void displayImage( String url, ImageView imageView )
	{
		c.d.a.b.d_2.h().c( url, imageView, grayOptions );
	}

	public static void displayImageWithListener( String url, final ImageView imageView, c.d.a.b.o.c_2 listeners )
	{
		c.d.a.b.d_2.h().d( url, imageView, defaultOptions, listeners );
	}

	public static void displayLocalImage( final String path, final ImageView imageView )
	{
		c.d.a.b.d_2.h().d( path, imageView, defaultOptions, new c.d.a.b.o.c_2()
		{
			@Override
			public void c( String imageUri, View view, c.d.a.b.j.b_2 failReason )
			{
				super.c( imageUri, view, failReason );
				imageView.setImageBitmap( CommonUtils.decodeSampledBitmap( imageView.getContext(), path.substring( 7 ) ) );
			}
		} );
	}

	public static void loadCarImage( String uri, c.d.a.b.o.c_2 listeners )
	{
		c.d.a.b.d_2.h().j( uri, carOptions, listeners );
	}

	/**
	 * Initilizes ImageLoader instance.
	 *
	 * @param context the context should not be null
	 */
	public static void init( Context context )
	{
		// init must run before any display or load call, since the option fields stay null until
		// then.
		c.d.a.b.e_2 imageLoaderConfig = createImageLoaderConfig( context );
		c.d.a.b.d_2.h().i( imageLoaderConfig );

		c.d.a.b.j.d_2 default_SCALE_FLAGS = c.d.a.b.j.d_2.IN_SAMPLE_POWER_OF_2;
		defaultOptions = buildOptions( R.drawable.nil, default_SCALE_FLAGS );
		grayOptions = buildOptions( R.color.gray_extra_light, default_SCALE_FLAGS );
		carOptions = buildOptions( R.drawable.ic_car_default, default_SCALE_FLAGS );
	}
}
