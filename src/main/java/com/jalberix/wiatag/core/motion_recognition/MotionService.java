/*
 * Long-running host for motion detection. On each start it records the current Wi-Fi state,
 * registers a relay receiver once and has a MotionReceiver start the detectors chosen by the
 * intent's bit mask and arm the repeat alarm. The relay turns any of five detector broadcasts into
 * a single action_motion_occurred broadcast whose motion_key extra names the detector that fired.
 * On destroy the relay is unregistered, all detector services are stopped and the alarm is
 * cancelled through the same MotionReceiver instance that scheduled it.
 */
package com.jalberix.wiatag.core.motion_recognition;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.jalberix.wiatag.core.motion_recognition.utils.MotionPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotionService extends Service {

    private Logger log = LoggerFactory.getLogger(MotionService.class.getSimpleName());

    private MotionReceiver motionReceiver;
    private BroadcastReceiver actionReceiver;

    private void saveWifiState() {
        MotionPreferences.setWifiState(getApplicationContext(), isWifiConnected());
    }

    /**
     * Checks the Wi-Fi network specifically, not whichever network is currently active.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return activeInfo.isConnected();
    }

    private void registerActionReceiver() {
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            // Repeats the filter's action list, so only these five actions are relayed; the
            // original action travels on in motion_key.
            if (intent.getAction().equals("action_activity_recognition") ||
                        intent.getAction().equals("action_accelerometer_recognition") ||
                        intent.getAction().equals("action_wifi_state_change") ||
                        intent.getAction().equals("action_gsm_lacs_data_change") ||
                    intent.getAction().equals("action_sensor_recognition")){
                log.debug("ACTION_MOTION_OCCURRED " + intent.getAction());
                Intent motionIntent = new Intent("action_motion_occurred");
                motionIntent.putExtra("motion_key", intent.getAction());
                sendBroadcast(motionIntent);
            }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_activity_recognition");
        filter.addAction("action_accelerometer_recognition");
        filter.addAction("action_wifi_state_change");
        filter.addAction("action_gsm_lacs_data_change");
        filter.addAction("action_sensor_recognition");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // From API 33 this flag keeps the receiver private to this app.
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 a registered receiver is exported; the signature permission keeps
            // broadcasts from other apps out.
            registerReceiver(actionReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.debug("onCreate");
        // One receiver instance per service, so the alarm it schedules can later be cancelled
        // through that same instance.
        motionReceiver = new MotionReceiver();
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy");
        if (motionReceiver != null) {
            // Teardown order: stop relaying, stop all detector services, then cancel the alarm so
            // no new cycle starts.
            unregisterReceiver(actionReceiver);
            motionReceiver.stopEventMotionServices(getApplicationContext());
            motionReceiver.stopShotMotionServices(getApplicationContext());
            motionReceiver.cancelAlarm();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.debug("onStartCommand");
        // The Wi-Fi state is saved before any detector starts.
        saveWifiState();
        // The relay is registered once per instance; a repeated or redelivered start keeps it.
        if (actionReceiver == null) {
            registerActionReceiver();
        }
        motionReceiver.startEventMotionServices(getApplicationContext(), intent);
        motionReceiver.startShotMotionServices(getApplicationContext(), intent);
        motionReceiver.scheduleAlarm(getApplicationContext(), intent);
        // If the process is killed, the system restarts the service with the last intent, so the
        // detector mask and timeout are restored.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
