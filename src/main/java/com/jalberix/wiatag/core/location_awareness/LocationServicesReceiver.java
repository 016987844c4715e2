/*
 * Starts the location services chosen by the broadcast's extras and, in mode 1, keeps them
 * cycling. Each started service stops itself after 70 seconds, and an alarm rebroadcasts the same
 * intent to this receiver after the configured number of minutes, which starts them again.
 * stopSchedule undoes this by stopping all three service types and cancelling the pending alarm.
 * Positional data arrives as marshalled bytes and is passed on to each service as a Parcelable.
 */
package com.jalberix.wiatag.core.location_awareness;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalberix.wiatag.core.connection.PositionalData;
import com.jalberix.wiatag.core.location_awareness.services.FusedLocationService;
import com.jalberix.wiatag.core.location_awareness.services.GPSLocationService;
import com.jalberix.wiatag.core.location_awareness.services.NetworkLocationService;
import com.jalberix.wiatag.core.util.ParcelableUtil;
import com.jalberix.wiatag.core.util.WakefulBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class LocationServicesReceiver extends WakefulBroadcastReceiver {
    /**
     * Every service type startServices can launch, so stopSchedule can stop whichever one is
     * running.
     */
    static final Class[] locationServices = {
            GPSLocationService.class ,
            FusedLocationService.class,
            NetworkLocationService.class
    };

    private Logger logger = LoggerFactory.getLogger(LocationServicesReceiver.class.getSimpleName());

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    private void startServices(Context context, Intent intent) {
        logger.debug("startLocationServices");
        List<Intent> serviceIntents = new ArrayList<>();

        // Source 0 starts the fused service, 1 GPS, 2 network, and 3 both GPS and network; any
        // other value starts nothing, though mode 1 still schedules the next alarm.
        int locationSource = intent.getIntExtra("key_location_source", 0);
        switch (locationSource) {
            case 0:
                serviceIntents.add(new Intent(context, FusedLocationService.class));
                break;
            case 1:
                serviceIntents.add(new Intent(context, GPSLocationService.class));
                break;
            case 2:
                serviceIntents.add(new Intent(context, NetworkLocationService.class));
                break;
            case 3:
                serviceIntents.add(new Intent(context, GPSLocationService.class));
                serviceIntents.add(new Intent(context, NetworkLocationService.class));
                break;
        }

        // The sender passes positional data as a byte array under the same key the services read;
        // here it is rebuilt and put back as a Parcelable.
        PositionalData positionalData = ParcelableUtil.unmarshall (
                intent.getByteArrayExtra(BaseLocationService.extraPositionData), PositionalData.CREATOR);

        for (Intent serviceIntent : serviceIntents) {
            // Mode 1 makes each service arm its 70-second self-stop; other modes leave services
            // running until stopSchedule.
            serviceIntent.putExtra("key_stop_itself", intent.getIntExtra("key_service_mode", 0) == 1);
            if (positionalData != null)
                serviceIntent.putExtra(BaseLocationService.extraPositionData, positionalData);

            startWakefulService(context, serviceIntent);
        }

        if (intent.getIntExtra("key_service_mode", 0) == 1) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The incoming intent, extras included, is reused as the alarm payload, so the next
            // broadcast repeats the same source, mode and timeout.
            intent.setClass(context, this.getClass());
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            logger.debug("setAlarmManager min=" + intent.getIntExtra("key_service_mode_timeout", 5));

            // Minutes to milliseconds: the default of 5 gives 5 * 60 * 1000 = 300000 ms from now.
            long timeout = intent.getIntExtra("key_service_mode_timeout", 5) * 60 * 1000;
            // setAlarmClock on API 23+ and setExact on 19+ keep the wake-up at the exact time;
            // below 19 plain set is already exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + timeout, alarmIntent), alarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeout, alarmIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeout, alarmIntent);
            }

        }
    }

    public void stopSchedule(Context context) {
        logger.debug("stopSchedule");
        for (Class locationService : locationServices) {
            context.stopService(new Intent(context, locationService));
        }

        // alarmManager is set only when this same receiver instance scheduled in mode 1. Any other
        // instance looks up the alarm another instance set: same request code, action and class.
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        } else {
            PendingIntent scheduled = PendingIntent.getBroadcast(context, 0, new Intent("action_start").setClass(context, getClass()),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (scheduled != null) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(scheduled);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("action_start"))
            startServices(context, intent);
    }
}
