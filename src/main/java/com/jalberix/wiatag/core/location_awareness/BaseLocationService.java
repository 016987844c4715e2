/*
 * Shared base for the location services. On creation it builds a PendingIntent aimed at
 * LocationHandlerIntentService, which subclasses register with a location provider. On each start
 * it keeps the positional data passed in and, when asked, arms a 70-second self-stop, which
 * onDestroy cancels.
 */
package com.jalberix.wiatag.core.location_awareness;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.jalberix.wiatag.core.connection.PositionalData;
import com.jalberix.wiatag.core.location_awareness.services.LocationHandlerIntentService;
import com.jalberix.wiatag.core.util.WakefulService;

public abstract class BaseLocationService extends WakefulService {
    public static String extraPositionData = BaseLocationService.class.getName() +".extra_position_data";

    protected PendingIntent locationIntent;
    protected PositionalData positionalData;

    private Handler stopHandler;
    /**
     * Stops the service, which runs onDestroy and the subclass's update removal, then drops the
     * handler reference.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            BaseLocationService.this.stopSelf();
            stopHandler = null;
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // FLAG_MUTABLE lets the provider add the fix to the intent as an extra; every subclass
        // builds an equal PendingIntent, since target and request code match.
        locationIntent = PendingIntent.getService(this, 0, new Intent(this, LocationHandlerIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stopHandler != null)
            stopHandler.removeCallbacks(stopRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleWakefulIntent(intent);

        positionalData = intent.getParcelableExtra(extraPositionData);

        if (intent.getBooleanExtra("key_stop_itself", false)) {
            stopHandler = new Handler();
            //stop service in 70 sec anyway
            stopHandler.postDelayed(stopRunnable, 70000);
        }

        // START_REDELIVER_INTENT makes the system redeliver the last intent after a kill, so
        // positional data and the stop timer are set up again.
        return START_REDELIVER_INTENT;
    }

}
