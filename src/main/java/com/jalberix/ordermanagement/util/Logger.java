/*
 * log and logError go to print and logDebug goes to printDebug, all tagged with OrderApp's simple
 * name; filling in those two bodies enables every entry point.
 */
package com.jalberix.ordermanagement.util;

import com.jalberix.ordermanagement.OrderApp;

/**
 * Class provides logging entry points; output is disabled.
 */
public class Logger
{
	private static final String TAG = OrderApp.class.getSimpleName();

	public static void log( String text )
	{
		print( TAG, text, null );
	}

	public static void logError( String text, Throwable error )
	{
		print( TAG, text, error );
	}

	public static void logDebug( String text )
	{
		printDebug( TAG, text );
	}

	public static void print( String tag, String text, Throwable exception )
	{
	}

	public static void printDebug( String tag, String text )
	{
	}
}
