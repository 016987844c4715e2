/*
 * Looks a tile up in the disk cache first and asks the wrapped provider only on a miss, storing
 * any real tile it returns. Read and write errors are logged and treated as a miss or a skipped
 * write, so the map still gets the provider's tile.
 */
package com.jalberix.ordermanagement.util;

import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the tiles of another provider in a disk cache opened with three values per entry:
 * the image bytes, the width and the height. The key tells apart the layers sharing the cache.
 */
public class CachedTileProvider implements TileProvider
{
	private static final int DATA = 0;
	private static final int WIDTH = 1;
	private static final int HEIGHT = 2;

	private final String key;
	private final TileProvider tileProvider;
	private final DiskLruCache cache;

	public CachedTileProvider( String key, TileProvider tileProvider, DiskLruCache cache )
	{
		this.key = key;
		this.tileProvider = tileProvider;
		this.cache = cache;
	}

	@Override
	public Tile getTile( int x, int y, int zoom )
	{
		// For example, key base at zoom 12, x 5, y 7 gives base_12_5_7.
		String entryKey = key + "_" + zoom + "_" + x + "_" + y;
		Tile tile = readTile( entryKey );
		if( tile != null )
		{
			return tile;
		}

		tile = tileProvider.getTile( x, y, zoom );
		// NO_TILE and tiles without bytes are not cached, so they are requested again next time.
		if( tile != null && tile != NO_TILE && tile.data != null )
		{
			writeTile( entryKey, tile );
		}
		return tile;
	}

	private Tile readTile( String entryKey )
	{
		try
		{
			DiskLruCache.Snapshot snapshot = cache.get( entryKey );
			if( snapshot == null )
			{
				return null;
			}
			try
			{
				// A read may return fewer bytes than asked for, so the loop keeps reading until
				// the array is full. An early end of stream counts as a miss.
				byte[] data = new byte[(int) snapshot.getLength( DATA )];
				InputStream in = snapshot.getInputStream( DATA );
				int read = 0;
				while( read < data.length )
				{
					int n = in.read( data, read, data.length - read );
					if( n < 0 )
					{
						return null;
					}
					read += n;
				}
				return new Tile( Integer.parseInt( snapshot.getString( WIDTH ) ),
								 Integer.parseInt( snapshot.getString( HEIGHT ) ), data );
			}
			finally
			{
				snapshot.close();
			}
		}
		catch( IOException | IllegalStateException | NumberFormatException e )
		{
			Log.w( "CachedTileProvider", "Couldn't read tile " + entryKey, e );
			return null;
		}
	}

	private void writeTile( String entryKey, Tile tile )
	{
		DiskLruCache.Editor editor = null;
		try
		{
			editor = cache.edit( entryKey );
			if( editor == null )
			{
				// Another thread is writing this entry.
				return;
			}
			OutputStream out = editor.newOutputStream( DATA );
			out.write( tile.data );
			out.close();
			editor.set( WIDTH, String.valueOf( tile.width ) );
			editor.set( HEIGHT, String.valueOf( tile.height ) );
			editor.commit();
			// Flushing after each commit writes the journal at once, so the entry is still found
			// after the process restarts.
			cache.flush();
		}
		catch( IOException | IllegalStateException e )
		{
			Log.w( "CachedTileProvider", "Couldn't cache tile " + entryKey, e );
			if( editor != null )
			{
				// Releases an entry whose write failed before commit, so a later edit can take it.
				editor.abortUnlessCommitted();
			}
		}
	}
}
