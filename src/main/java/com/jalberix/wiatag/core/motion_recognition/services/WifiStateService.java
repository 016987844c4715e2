/*
 * Tracks whether Wi-Fi is connected and compares the result with the value stored in motion
 * preferences. When the value changes, it broadcasts "action_wifi_state_change" with the new value
 * under "key_is_connected". The check is skipped while Wi-Fi is disabled, so the stored state is
 * not updated then. It runs only while the inherited started flag is false, and the service stops
 * itself one second later.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;

import com.jalberix.wiatag.core.motion_recognition.utils.MotionPreferences;
import com.jalberix.wiatag.core.util.WakefulService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiStateService extends WakefulService {
    private Logger log;

    public WifiStateService() {
        super();
        log = LoggerFactory.getLogger(WifiStateService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.debug("onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.debug("onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.debug("onStartCommand");
        handleWakefulIntent(intent);
        if (! started) {
            started = true;

            if (isWifiEnabled()) {
                boolean currentState = isWifiConnected();
                boolean lastState = MotionPreferences.getWifiState(getApplicationContext());
                // With nothing stored yet, the last state reads false, so the first check
                // broadcasts only if Wi-Fi is connected.
                boolean stateChanged = (lastState != currentState);

                // Stored with a synchronous commit before the broadcast, so the preference already
                // holds the value being announced.
                MotionPreferences.setWifiState(getApplicationContext(), currentState);
                if (stateChanged) {
                    Intent local = new Intent("action_wifi_state_change");
                    local.putExtra("key_is_connected", currentState);
                    sendBroadcast(local);
                }
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 1000);
        }

        return START_STICKY;
    }

    /**
     * Connected means the Wi-Fi network reports isConnected, not merely that the radio is on;
     * isWifiEnabled covers the radio.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo.isConnected();
    }

    public boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }
}
