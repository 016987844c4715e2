/*
 * Configures the shared Universal Image Loader singleton and offers display shortcuts with fixed
 * option sets. init must run first: it installs the configuration from createImageLoaderConfig and
 * fills the three static option fields, which stay null until then. Each display method passes one
 * of those sets, so a view shows that set's placeholder while loading, for an empty URI and on
 * failure.
 */
package com.jalberix.ordermanagement.util;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.jalberix.local_logistics.R;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;

/**
 * Class provides helper methods for using ImageLoader lib.
 */
public class ImageLoaderHelper
{
	/**
	 * One resource serves all three placeholder states; images are cached in memory and on disk,
	 * rotated by EXIF data and downsampled by scaleType.
	 */
	private static DisplayImageOptions buildOptions( int resId, ImageScaleType scaleType )
	{
		return new DisplayImageOptions.Builder()
						.cacheInMemory( true )
						.cacheOnDisk( true )
						.considerExifParams( true )
						.resetViewBeforeLoading( true )
						.showImageOnLoading( resId )
						.showImageForEmptyUri( resId )
						.showImageOnFail( resId )
						.imageScaleType( scaleType )
						.build();
	}

	private static DisplayImageOptions defaultOptions;
	private static DisplayImageOptions carOptions;
	private static DisplayImageOptions grayOptions;

	private static ImageLoaderConfiguration createImageLoaderConfig( Context context )
	{
		final ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
		// The memory cache gets a quarter of the per-app heap class: a 64 MB class gives 64 * 1024
		// * 1024 * 0.25 = 16777216 bytes.
		final int memoryClass = (int) ( activityManager.getMemoryClass() * 1024 * 1024 * 0.25f );
		LruMemoryCache memoryCache = new LruMemoryCache( memoryClass );

		// The disk cache lives in the wl_images folder chosen by FileUtils.getCacheDirectory,
		// created here before the cache opens it.
		final File cacheDir = FileUtils.getCacheDirectory( context, "wl_images" );
		cacheDir.mkdirs();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder( context ).memoryCache( memoryCache );
		try
		{
			// 30 MB disk cache whose file names come from the hash code of each URI.
			builder.diskCache( new LruDiskCache( cacheDir, new HashCodeFileNameGenerator(), 30 * 1024 * 1024 ) );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}

		// If the disk cache constructor threw, the loader's default disk cache is used.
		return builder.build();
	}

	/**
	 * Sets predeined display options for ImageLoader.
	 *
	 * @param imageView the imageView which should display image
	 * @param url       the image url for display
	 */
	public static void displayImage( String url, ImageView imageView )
	{
		// Uses the light gray placeholder.
		ImageLoader.getInstance().displayImage( url, imageView, grayOptions );
	}

	public static void displayImageWithListener( String url, final ImageView imageView, SimpleImageLoadingListener listeners )
	{
		// Same options as displayLocalImage; the caller's listener receives the load events.
		ImageLoader.getInstance().displayImage( url, imageView, defaultOptions, listeners );
	}

	public static void displayLocalImage( final String path, final ImageView imageView )
	{
		ImageLoader.getInstance().displayImage( path, imageView, defaultOptions, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingFailed( String imageUri, View view, FailReason failReason )
			{
				super.onLoadingFailed( imageUri, view, failReason );
				imageView.setImageBitmap( CommonUtils.decodeSampledBitmap( imageView.getContext(), path.substring( 7 ) ) );
			}
		} );
	}

	public static void loadCarImage( String uri, SimpleImageLoadingListener listeners )
	{
		// Loads without a view, so the bitmap reaches the caller only through the listener.
		ImageLoader.getInstance().loadImage( uri, carOptions, listeners );
	}

	/**
	 * Initilizes ImageLoader instance.
	 *
	 * @param context the context should not be null
	 */
	public static void init( Context context )
	{
		ImageLoaderConfiguration imageLoaderConfig = createImageLoaderConfig( context );
		ImageLoader.getInstance().init( imageLoaderConfig );

		ImageScaleType scaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		defaultOptions = buildOptions( R.drawable.nil, scaleType );
		grayOptions = buildOptions( R.color.gray_extra_light, scaleType );
		carOptions = buildOptions( R.drawable.ic_car_default, scaleType );
	}
}
