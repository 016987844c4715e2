/*
 * Wraps an explicit Intent aimed at one Activity class: the constructor builds it, the put methods
 * add extras and return the same builder for chaining, and a start method launches it. The builder
 * keeps the same Intent object, so extras added after a start call only affect later launches.
 */
package com.jalberix.ordermanagement.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.base.Preconditions;

import androidx.fragment.app.Fragment;

/**
 * Activity intent wrapper which provides methods for intent configuring.
 */
public class ActivityIntentBuilder
{
	private Context context;
	private Intent intent;

	public ActivityIntentBuilder( Context context, Class<? extends Activity> activityClass )
	{
		Preconditions.checkNotNull( context, "Context must be not null!" );
		Preconditions.checkNotNull( activityClass, "Activity class must be not null!" );

		this.intent = new Intent( context, activityClass );
		this.context = context;
	}

	public ActivityIntentBuilder putBundleExtra( String name, Bundle args )
	{
		intent.putExtra( name, args );
		return this;
	}

	public ActivityIntentBuilder putStringExtra( String name, String value )
	{
		intent.putExtra( name, value );
		return this;
	}

	public void start()
	{
		context.startActivity( intent );
	}

	/**
	 * The given context is cast to Activity, so an application or service context throws
	 * ClassCastException; the result comes back to that activity with requestCode.
	 */
	public void startForResult( Context context, int requestCode )
	{
		( (Activity) context ).startActivityForResult( intent, requestCode );
	}

	public void startForResultFromFragment( Fragment fragment, int requestCode )
	{
		fragment.startActivityForResult( intent, requestCode );
	}
}
