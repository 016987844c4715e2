/*
 * Arms the one-shot significant-motion sensor, broadcasts action_sensor_recognition when it fires,
 * and then stops. Outside data collection the trigger stays armed for at most ten seconds before
 * the service stops itself; during collection it waits until the sensor fires or the service is
 * stopped. On devices without the sensor a toast is shown and the service stops on its start
 * command.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.util.WakefulService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Requires API 18, matching the version check MotionReceiver makes before starting this service.
 */
@TargetApi(VERSION_CODES.JELLY_BEAN_MR2)
public class SignificantSensorService extends WakefulService {

    private Logger log = LoggerFactory.getLogger(SignificantSensorService.class.getSimpleName());

    private SensorManager sensorManager;
    private Sensor significantSensor;
    private TriggerListener triggerListener;

    public SignificantSensorService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.debug("onCreate");
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            significantSensor = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
            if (significantSensor == null) {
                // Without this sensor, onStartCommand never arms a trigger and stops the service.
                Toast.makeText(getApplicationContext(), "Significant Motion Sensor is not found on the device.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy");
        if (sensorManager != null && significantSensor != null) {
            // Disarms a trigger that has not fired yet, so the listener is not called after the
            // service is gone.
            sensorManager.cancelTriggerSensor(triggerListener, significantSensor);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.debug("onStartCommand");
        handleWakefulIntent(intent);
        if (!started) {
            // started is set only when a trigger is armed, so without the sensor every start stops
            // the service again.
            if (sensorManager != null && significantSensor != null) {
                started = true;
                triggerListener = new TriggerListener();
                // A trigger sensor fires at most once per request and then disarms itself.
                sensorManager.requestTriggerSensor(triggerListener, significantSensor);
                if (!WiaTagService.isDataCollecting) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf();
                        }
                    }, 10 * 1000);
                }
            } else {
                stopSelf();
            }
        }

        return START_STICKY;
    }

    private class TriggerListener extends TriggerEventListener {
        @Override
        public void onTrigger(TriggerEvent triggerEvent) {
            Intent intent = new Intent("action_sensor_recognition");
            sendBroadcast(intent);
            // There is no re-arm, so one detected motion ends the service.
            stopSelf();
        }
    }
}
