/*
 * Runs the background upload cycle on broadcasts. For the CONNECTION action it starts
 * ConnectionService under a wake lock when the database holds unsent locations, and in periodic
 * mode it reschedules itself with an alarm. stopConnection stops the service and cancels that
 * alarm.
 */
package com.jalberix.wiatag.core.connection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.model.LocationEntity;
import com.jalberix.wiatag.core.util.CoreUtils;
import com.jalberix.wiatag.core.util.RestoreRunningServiceReceiver;
import com.jalberix.wiatag.core.util.WakefulBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;

public class ConnectionReceiver extends WakefulBroadcastReceiver {
    private static Logger logger = LoggerFactory.getLogger(ConnectionReceiver.class.getSimpleName());

    /**
     * The action and request code 7 identify the alarm. Because PendingIntent matching ignores
     * extras, the extras-free intent built in stopConnection cancels the same alarm. The incoming
     * extras are copied so each alarm carries the mode and timeout for the next round.
     */
    private static PendingIntent createPendingIntent(Intent intent, Context context) {
        Intent broadcast = new Intent("com.jalberix.wiatag.CONNECTION");

        if (intent != null) {
            broadcast.putExtras(intent.getExtras());
        }

        return PendingIntent.getBroadcast(context, 7, broadcast, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void handleConnection(final Context context, final Intent intent) {
        if (CoreUtils.isNetworkAvailable(context)) {
            // fetchUnsent answers through a callback, so the service is started from there. With
            // no unsent rows, nothing is started.
            DatabaseManager.getInstance(context)
                           .fetchUnsent(new DatabaseManager.FetchLocationsCallback() {
                               @Override
                               public void onLocations(ArrayList<LocationEntity> locationEntities) {
                                   if (locationEntities.size() > 0) {
                                       logger.debug("startConnectionService");
                                       Intent serviceIntent = new Intent(context,
                                                                         ConnectionService.class);
                                       WakefulBroadcastReceiver.startWakefulService(context, serviceIntent);
                                   } else {
                                       logger.debug("locationEntities.size() = 0 -> do not " +
                                                        "start ConnectionService");
                                   }
                               }
                           });
        } else {
            logger.debug("no network -> do not start ConnectionService");
            // Without network, a BG_ERROR broadcast with bg_connection_error 2 is sent instead.
            // The alarm below is still rearmed, so the check repeats.
            Intent i = new Intent("com.jalberix.wiatag.BG_ERROR");
            i.putExtra("bg_connection_error", 2);
            context.sendBroadcast(i);
        }

        // Mode 1 keeps the cycle going: each handled broadcast cancels the pending alarm and sets
        // a new one key_connect_mode_timeout minutes ahead. The default is 5, which gives 5 * 60 *
        // 1000 = 300000 ms.
        if (intent.getIntExtra("key_connect_mode", 0) == 1) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = createPendingIntent(intent, context);
            logger.debug("setAlarmManager min=" + intent.getIntExtra("key_connect_mode_timeout", 5));

            alarmManager.cancel(pendingIntent);

            long sleep = intent.getIntExtra("key_connect_mode_timeout", 5) * 60 * 1000;

            // Exact alarms are used where the API level offers them. From M on,
            // setExactAndAllowWhileIdle also fires while the device is idle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + sleep, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + sleep, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + sleep, pendingIntent);
            }
        }
    }

    public static void stopConnection(Context context) {
        logger.debug("stopConnectionService");

        context.stopService(new Intent(context, ConnectionService.class));
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(createPendingIntent(null, context));
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // Every received broadcast, whatever its action, first notifies
        // RestoreRunningServiceReceiver.
        context.sendBroadcast(new Intent(context, RestoreRunningServiceReceiver.class));

        if ("com.jalberix.wiatag.CONNECTION".equals(intent.getAction())) {
            logger.debug("### Receive some intent in the on receive method " + intent.getAction() + " " + intent.toString());
            handleConnection(context, intent);
        }
    }
}
