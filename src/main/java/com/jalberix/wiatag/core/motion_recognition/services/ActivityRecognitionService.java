/*
 * Connects a Google Play services client for activity recognition and, once connected, requests
 * activity updates every two seconds, delivered to ActivityRecognitionIntentService through a
 * pending intent. Outside data collection the service stops itself ten seconds after its first
 * start, and its onDestroy then removes the updates. During collection no stop timer is set, so
 * the service runs until something else stops it. Connection failures are only logged.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.util.WakefulService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityRecognitionService extends WakefulService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient apiClient;
    private Logger log = LoggerFactory.getLogger(ActivityRecognitionService.class.getSimpleName());
    private PendingIntent activityIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        log.debug("onConnected");
        // FLAG_MUTABLE is needed because Play services adds the recognition result to this intent
        // when it delivers it.
        activityIntent = PendingIntent.getService(
                this, 0, new Intent(this, ActivityRecognitionIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // 2000 is the requested interval in milliseconds; the platform may deliver results more or
        // less often.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(apiClient, 2000, activityIntent);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        log.debug("onConnectionFailed");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.debug("onCreate");
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        if (apiClient != null) {
            // Connecting is asynchronous; updates are requested only later, in onConnected.
            apiClient.connect();
        } else {
            Toast.makeText(this, "ActivityRecognition.API is missing", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy");
        // Updates are removed only while the client is connected; a client that never connected
        // has nothing registered, and one still connecting is disconnected so it never requests.
        if (apiClient != null && apiClient.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, activityIntent);
            apiClient.disconnect();
        } else if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.debug("onStartCommand");
        handleWakefulIntent(intent);
        // The stop timer is armed only on the first start command, so repeated wakeful starts do
        // not stack timers.
        if (!started) {
            started = true;
            if (!WiaTagService.isDataCollecting) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                    }
                }, 10 * 1000);
            }
        }
        // START_STICKY asks the system to recreate the service after a kill, without redelivering
        // the original intent.
        return START_STICKY;
    }
}
