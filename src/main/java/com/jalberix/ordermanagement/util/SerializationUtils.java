/*
 * Converts objects to and from Java serialization bytes in memory. serialize and deserialize print
 * the error and return null when the stream fails, and closeQuietly closes a stream, only logging
 * a close failure.
 */
package com.jalberix.ordermanagement.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializationUtils
{
	public static void closeQuietly( Closeable is )
	{
		try
		{
			if( is != null )
			{
				is.close();
			}
		}
		catch( IOException e )
		{
			Log.e( FileUtils.class.getName(), "Error closing closeable source", e );
		}
	}

	public static byte[] serialize( Object source )
	{
		byte[] data = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try
		{
			oos = new ObjectOutputStream( bos );
			oos.writeObject( source );
			// Bytes are copied from the buffer after writeObject; a failure before this line
			// leaves data null.
			data = bos.toByteArray();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		finally
		{
			closeQuietly( bos );
			try
			{
				oos.close();
			}
			catch( IOException ignored )
			{
			}
		}
		return data;
	}

	public static Object deserialize( byte[] data )
	{
		Object obj = null;
		ByteArrayInputStream is = new ByteArrayInputStream( data );

		ObjectInputStream objectInputStream = null;
		try
		{
			objectInputStream = new ObjectInputStream( is );
			// Reads a single object; a missing class, corrupt data or an empty array all end in
			// the catch with a null result.
			obj = objectInputStream.readObject();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		finally
		{
			closeQuietly( is );
			if( objectInputStream != null )
			{
				try
				{
					objectInputStream.close();
				}
				catch( IOException e )
				{
					//ignore
				}
			}
		}

		return obj;
	}
}
