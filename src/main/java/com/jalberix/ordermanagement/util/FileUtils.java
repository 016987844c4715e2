/*
 * Static helpers for files and content URIs. correctOrientation reads an image fully into memory,
 * turns its EXIF orientation into degrees, hands both to an ImageCompressor chosen by quality
 * level and writes the output to a temp file. getPath resolves document, content and file URIs to
 * filesystem paths, querying the MediaStore data column through getDataColumn. The cache helpers
 * choose between the external and internal cache directories.
 */
package com.jalberix.ordermanagement.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class provides helper methods for working with file system.
 */
public class FileUtils
{
	/**
	 * Returns a path to a recompressed, orientation-corrected temp copy; on quality outside 1..3,
	 * any IOException or a name too short for a temp file the input path is returned unchanged.
	 */
	public static String correctOrientation( String imagePath, int quality )
	{
		String correctImagePath = imagePath;
		try
		{
			File file = new File( imagePath );
			byte[] imageData;
			try( RandomAccessFile input = new RandomAccessFile( file, "r" ) )
			{
				// The length is cast to int and the buffer holds the entire file, so a large photo
				// costs its full size in heap.
				imageData = new byte[ (int) input.length() ];
				input.readFully( imageData );
			}

			int exifOrientation = getExifOrientation( imagePath );
			ImageCompressor imageCompressor = createCompressor( quality, imageData, exifOrientation );
			if( imageCompressor != null )
			{
				byte[] compressedData = imageCompressor.getCompressedData();
				// Example: 'IMG_1.jpg' gives prefix 'IMG_1.' and suffix '.jpg'; createTempFile
				// throws IllegalArgumentException for a prefix under three characters, as with
				// 'a.jpg', and the catch below then returns the original path.
				String[] split = file.getName().split( "\\." );
				File outputFile = File.createTempFile( split[0] + ".", "." + split[split.length - 1] );
				if( outputFile.exists() )
				{
					outputFile.delete();
				}

				try( FileOutputStream os = new FileOutputStream( outputFile ) )
				{
					os.write( compressedData );
					os.flush();
				}
				correctImagePath = outputFile.getAbsolutePath();
			}
		}
		catch( IOException | IllegalArgumentException e )
		{
			e.printStackTrace();
		}

		return correctImagePath;
	}

	public static File createExternalTempFile( Context context, String name, String ext ) throws IOException
	{
		// Java inserts random characters between name and ext; if getExternalFilesDir returns
		// null, createTempFile falls back to the default temp directory.
		return File.createTempFile( name, ext, context.getExternalFilesDir( null ) );
	}

	/**
	 * Quality 1, 2 and 3 pass progressively smaller limits to ImageCompressor along with the
	 * rotation in degrees; any other value returns null.
	 */
	private static ImageCompressor createCompressor( int quality, byte[] imageData, int exifOrientation )
	{
		ImageCompressor imageCompressor = null;
		switch( quality )
		{
			case 1:
				imageCompressor = new ImageCompressor( imageData, 3000000, 80, 600000, exifOrientation );
				break;

			case 2:
				imageCompressor = new ImageCompressor( imageData, 2000000, 67, 300000, exifOrientation );
				break;

			case 3:
				imageCompressor = new ImageCompressor( imageData, 1000000, 55, 100000, exifOrientation );
				break;

			default:
				break;
		}

		return imageCompressor;
	}

	/**
	 * Projects only the MediaStore DATA column and returns its value from the first row; a null
	 * cursor or no rows gives null, and the finally block closes the cursor on both the return and
	 * an exception.
	 */
	public static String getDataColumn( Context context, Uri uri, String selection, String[] selectionArgs )
	{
		Cursor cursor = null;
		String column = MediaStore.Images.Media.DATA;
		String[] projection = { column };

		try
		{
			cursor = context.getContentResolver().query( uri, projection, selection, selectionArgs, null );
			if( cursor != null && cursor.moveToFirst() )
			{
				int index = cursor.getColumnIndexOrThrow( column );
				return cursor.getString( index );
			}
		}
		finally
		{
			if( cursor != null )
				cursor.close();
		}
		return null;
	}

	private static int getExifOrientation( String imagePath ) throws IOException
	{
		// Turns the EXIF tag into degrees for the compressor; a missing tag defaults to normal,
		// and normal, flipped or transposed orientations all give 0.
		int rotate = 0;
		ExifInterface exifInterface = new ExifInterface( imagePath );
		int orientation = exifInterface.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
		switch( orientation )
		{
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			default:
				break;
		}
		return rotate;
	}

	public static String getLastPathSegment( String imagePath )
	{
		// Example: 'dir/sub/pic.jpg' gives 'pic.jpg'; a path without slashes comes back whole, and
		// since split drops trailing empty strings, 'a/b/' gives 'b'.
		String[] path = imagePath.split( "/" );
		return path[path.length - 1];
	}

	public static String getPath( final Context context, final Uri uri )
	{
		final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

		// DocumentProvider
		if( isKitKat && DocumentsContract.isDocumentUri( context, uri ) )
		{
			// Example: document id 'primary:DCIM/a.jpg' resolves to the external storage directory
			// plus '/DCIM/a.jpg'; other volume types fall through to the final null.
			if( isExternalStorageDocument( uri ) )
			{
				final String docId = DocumentsContract.getDocumentId( uri );
				final String[] split = docId.split( ":" );
				final String type = split[0];

				if( "primary".equalsIgnoreCase( type ) )
				{
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			}
			else if( isDownloadsDocument( uri ) )
			{
				// The downloads document id is parsed as a long row id and appended to the public
				// downloads URI; a non-numeric id throws NumberFormatException.
				final String id = DocumentsContract.getDocumentId( uri );
				final Uri contentUri = ContentUris.withAppendedId(
						Uri.parse( "content://downloads/public_downloads" ), Long.valueOf( id ) );

				return getDataColumn( context, contentUri, null, null );
			}
			else if( isMediaDocument( uri ) )
			{
				final String docId = DocumentsContract.getDocumentId( uri );
				final String[] split = docId.split( ":" );
				final String type = split[0];

				Uri contentUri = null;
				if( "image".equals( type ) )
				{
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				else if( "video".equals( type ) )
				{
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}
				else if( "audio".equals( type ) )
				{
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				final String selection = "_id=?";
				// Example: 'image:42' queries the Images table with _id=42; a type other than
				// image, video or audio leaves contentUri null for the query.
				final String[] selectionArgs = new String[]{ split[1] };

				return getDataColumn( context, contentUri, selection, selectionArgs );
			}
		} // MediaStore (and general)
		else if( "content".equalsIgnoreCase( uri.getScheme() ) )
		{
			return getDataColumn( context, uri, null, null );
		} // File
		else if( "file".equalsIgnoreCase( uri.getScheme() ) )
		{
			// For file URIs the path component is already a filesystem path.
			return uri.getPath();
		}

		return null;
	}

	public static boolean isDownloadsDocument( Uri uri )
	{
		return "com.android.providers.downloads.documents".equals( uri.getAuthority() );
	}

	/**
	 * Check if external storage is mounted.
	 *
	 * @return true if external storage is available for writting.
	 */
	public static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
	}

	public static boolean isExternalStorageDocument( Uri uri )
	{
		return "com.android.externalstorage.documents".equals( uri.getAuthority() );
	}

	public static boolean isMediaDocument( Uri uri )
	{
		return "com.android.providers.media.documents".equals( uri.getAuthority() );
	}

	/**
	 * Get the path of cache directory.
	 *
	 * @param context the context should not be null
	 * @return the cache directory file
	 */
	public static File getCacheDirectory( Context context, String dirname )
	{
		Preconditions.checkNotNull( context, "Context must not be null!" );
		Preconditions.checkNotNull( dirname, "Directory name must not be null!" );

		File cacheDir = isExternalStorageMounted() ? getExternalCacheDirectory( context, dirname )
				: getInternalCacheDirectory( context, dirname );

		// getExternalCacheDir can return null even when storage reports mounted, so this check
		// replaces the first choice with the internal cache.
		if( context.getExternalCacheDir() == null )
		{
			cacheDir = getInternalCacheDirectory( context, dirname );
		}

		return cacheDir;
	}

	/**
	 * Get the path of external cache directory.
	 *
	 * @param context the context should not be null
	 * @return the directory file inside the external cache directory
	 */
	public static File getExternalCacheDirectory( Context context, String dirname )
	{
		Preconditions.checkNotNull( context, "Context must not be null!" );

		return new File( context.getExternalCacheDir(), dirname );
	}

	/**
	 * Get the path of internal cache directory.
	 *
	 * @param context the context should not be null
	 * @return the directory file inside the internal cache directory
	 */
	public static File getInternalCacheDirectory( Context context, String dirname )
	{
		Preconditions.checkNotNull( context, "Context must not be null!" );

		return new File( context.getCacheDir(), dirname );
	}
}
