/*
 * Drives periodic motion checks. Each cycle reads a detector bit mask and a timeout from an
 * intent, starts the matching detector services and arms an exact wake-up alarm that broadcasts
 * back to this receiver with the same extras. When the alarm fires, onReceive repeats the cycle,
 * so the checks form a self-renewing chain until the alarm is cancelled. In onReceive, event
 * detectors (bits 1 and 16) start only while WiaTagService is not collecting data, whereas shot
 * detectors (bits 2, 4 and 8) start on every cycle. The alarm manager and pending intent are kept
 * in fields so that cancelAlarm on the same instance can end the chain.
 */
package com.jalberix.wiatag.core.motion_recognition;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.motion_recognition.services.AccelerometerService;
import com.jalberix.wiatag.core.motion_recognition.services.ActivityRecognitionService;
import com.jalberix.wiatag.core.motion_recognition.services.CollectCellsInfoService;
import com.jalberix.wiatag.core.motion_recognition.services.SignificantSensorService;
import com.jalberix.wiatag.core.motion_recognition.services.TelephonyService;
import com.jalberix.wiatag.core.motion_recognition.services.WifiStateService;
import com.jalberix.wiatag.core.motion_recognition.utils.MotionPreferences;
import com.jalberix.wiatag.core.util.WakefulBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotionReceiver extends WakefulBroadcastReceiver {

    /**
     * Kept so cancelAlarm can cancel the exact pending intent this instance scheduled.
     */
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    private Logger log = LoggerFactory.getLogger(MotionReceiver.class.getSimpleName());
    /**
     * Minutes between cycles; 0 means it has not yet been read from an intent.
     */
    private int timeoutMinutes = 0;

    public MotionReceiver() {
    }

    public void scheduleAlarm(Context context, Intent intent) {
        // The timeout comes from the first intent that carries a non-zero value and is then kept
        // for this instance, while the extras forwarded below always come from the current intent.
        if (timeoutMinutes == 0) {
            timeoutMinutes = intent.getIntExtra("key_motion_timeout", 0);
        }
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent inMotion = new Intent(context, MotionReceiver.class);
        inMotion.putExtra("key_motion_detectors", intent.getIntExtra("key_motion_detectors", 0));
        inMotion.putExtra("key_motion_timeout", intent.getIntExtra("key_motion_timeout", 0));
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call target the same pending intent
        // and only refresh its extras.
        alarmIntent = PendingIntent.getBroadcast(context, 0, inMotion, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        log.debug("setAlarmManager min=" + timeoutMinutes);
        // Example: a timeout of 5 gives 5 * 60 * 1000 = 300000 ms after the current wall-clock
        // time.
        long timeMillis = timeoutMinutes * 60 * 1000;
        // Cancelling first leaves at most one pending alarm for this intent.
        alarmManager.cancel(alarmIntent);
        // From API 23, setExactAndAllowWhileIdle still fires in Doze; from API 19, setExact keeps
        // exact timing; older releases are exact with plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeMillis, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeMillis, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeMillis, alarmIntent);
        }
    }

    /**
     * Bit 1 starts activity recognition and bit 16 the significant-motion service, the latter only
     * on API 18+.
     */
    public void startEventMotionServices(Context context, Intent intent) {
        log.debug("startEventMotionServices");
        int motionDetectors = intent.getIntExtra("key_motion_detectors", 0);
        if ((motionDetectors & 1) == 1) {
            Intent service = new Intent(context, ActivityRecognitionService.class);
            startWakefulService(context, service);
        }
        if ((motionDetectors & 16) == 16) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent service = new Intent(context, SignificantSensorService.class);
                startWakefulService(context, service);
            }
        }
    }

    public void startShotMotionServices(Context context, Intent intent) {
        log.debug("startShotMotionServices");
        // Example: a mask of 6 starts the accelerometer and Wi-Fi services but not the cell check.
        int motionDetectors = intent.getIntExtra("key_motion_detectors", 0);
        if ((motionDetectors & 2) == 2) {
            Intent service = new Intent(context, AccelerometerService.class);
            startWakefulService(context, service);
        }
        if ((motionDetectors & 4) == 4) {
            Intent service = new Intent(context, WifiStateService.class);
            startWakefulService(context, service);
        }
        if ((motionDetectors & 8) == 8) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    // getCellLocation needs location permission and throws SecurityException
                    // without it, which is caught below; a null result starts nothing.
                    if (telephonyManager.getCellLocation() != null) {
                        // no known cells yet: collect them first
                        if (MotionPreferences.getCells(context).size() == 0) {
                            Intent service = new Intent(context, CollectCellsInfoService.class);
                            startWakefulService(context, service);
                        } else {
                            Intent service = new Intent(context, TelephonyService.class);
                            startWakefulService(context, service);
                        }
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Has an effect only on the instance that called scheduleAlarm; a fresh instance has no alarm
     * manager and does nothing.
     */
    public void cancelAlarm() {
        log.debug("stopAlarm");
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
    }

    /**
     * Stops the activity-recognition, accelerometer and significant-motion services whether or not
     * they were started.
     */
    public void stopEventMotionServices(Context context) {
        log.debug("stopEventMotionServices");
        Intent service = new Intent(context, ActivityRecognitionService.class);
        context.stopService(service);
        service = new Intent(context, AccelerometerService.class);
        context.stopService(service);
        service = new Intent(context, SignificantSensorService.class);
        context.stopService(service);
    }

    /**
     * Stops the Wi-Fi, cell-collection and telephony services; the accelerometer is stopped by
     * stopEventMotionServices instead.
     */
    public void stopShotMotionServices(Context context) {
        log.debug("stopShotMotionServices");
        Intent service = new Intent(context, WifiStateService.class);
        context.stopService(service);
        service = new Intent(context, CollectCellsInfoService.class);
        context.stopService(service);
        service = new Intent(context, TelephonyService.class);
        context.stopService(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log.debug("onReceive");
        if (!WiaTagService.isDataCollecting) {
            startEventMotionServices(context, intent);
        }
        startShotMotionServices(context, intent);
        // Rescheduling here keeps the cycle going after each alarm.
        scheduleAlarm(context, intent);
    }
}
