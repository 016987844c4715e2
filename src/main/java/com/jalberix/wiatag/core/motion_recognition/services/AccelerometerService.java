/*
 * Samples the accelerometer for about two seconds and decides whether the device is moving. The
 * vector magnitude of each reading is compared with the previous one, the difference feeds a
 * decaying sum, and readings where that sum exceeds 2 m/s² in either direction count as spikes. On
 * the first reading after the window, a motion broadcast is sent if spikes were frequent enough;
 * the listener is then removed and the service stops, so each start gives one verdict.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.widget.Toast;

import com.jalberix.wiatag.core.util.WakefulService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccelerometerService extends WakefulService implements SensorEventListener {

    private float[] lastValues;

    private Logger log = LoggerFactory.getLogger(AccelerometerService.class.getSimpleName());

    private SensorManager sensorManager;
    private Sensor accelerometer;

    private long startTime;
    private float magnitude;
    private float filteredDelta;
    private int sampleCount;
    private int spikeCount;
    private float previousMagnitude;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public AccelerometerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.debug("onCreate");
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // The decision depends on sample counts, so the SENSOR_DELAY_UI rate shapes the spike
            // ratio.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

            spikeCount = 0;
            sampleCount = 0;
            filteredDelta = 0.0f;
            // Starting at standard gravity makes a device at rest give a first delta near zero.
            previousMagnitude = magnitude = SensorManager.GRAVITY_EARTH;
            // The two-second window is measured from creation, not from the first reading.
            startTime = System.currentTimeMillis();
        } else {
            Toast.makeText(this, "Accelerometer is not found on the device.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy");
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleWakefulIntent(intent);
        log.debug("onStartCommand");
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // Cloned because the framework may reuse the event's values array.
            lastValues = event.values.clone();
            float x = lastValues[0];
            float y = lastValues[1];
            float z = lastValues[2];

            previousMagnitude = magnitude;
            magnitude = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = magnitude - previousMagnitude;
            // Each step keeps 90% of the old value and adds the new delta, so a lone jolt of 3
            // followed by still readings gives 3, 2.7, 2.43, 2.19, 1.97 and counts as a spike four
            // times.
            filteredDelta = filteredDelta * 0.9f + delta;

            sampleCount++;
            if (Math.abs(filteredDelta) > 2.0f) {
                spikeCount++;
            }

            // sample for two seconds before deciding
            if (System.currentTimeMillis() - startTime < 2000) {
                return;
            }

            // Requires at least two spikes and more than one spike per ten readings: 5 spikes in
            // 40 readings (0.125) broadcasts, while 3 in 40 (0.075) does not.
            if (spikeCount > 1 && ((spikeCount * 1.0) / sampleCount) > 0.1) {
                sendBroadcast(new Intent("action_accelerometer_recognition"));
            }
            log.debug("onSensorChanged");
            sensorManager.unregisterListener(this);
            stopSelf();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
