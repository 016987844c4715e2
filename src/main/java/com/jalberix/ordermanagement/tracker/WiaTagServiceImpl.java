/*
 * Runs the location tracker as an Android foreground service on top of the WiaTagService base
 * class. It supplies that class with connection credentials, fixed positional settings and tuning
 * values. getAuthData reads the unit id, password, host and port from SettingsStore on every call,
 * so changed settings apply on the next call. initDependencies creates the notification channel
 * and promotes the service to the foreground with a notification that opens HomeActivity. Other
 * code starts and stops the service through the static startTracking and stopTracking helpers,
 * which overload the empty instance hooks of the same names.
 */
package com.jalberix.ordermanagement.tracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.ui.main.HomeActivity;
import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.connection.AuthData;
import com.jalberix.wiatag.core.connection.PositionalData;
import com.jalberix.wiatag.core.location_awareness.LocationsFilter;

public class WiaTagServiceImpl extends WiaTagService {
    /**
     * Holds the builder for the foreground notification; it stays null until initDependencies
     * assigns it.
     */
    private NotificationCompat.Builder notificationBuilder;

    @Override
    protected AuthData getAuthData() {
        SettingsStore settingsStore = OrderApp.getSettingsStore(this);
        String unitId = settingsStore.getUnitId();
        String unitPassword = settingsStore.getUnitPassword();
        String deviceHost = settingsStore.getWiatagHost();
        int devicePort = settingsStore.getWiatagPort();
        // Host, port, unit id and password are passed as SettingsStore returns them, with no
        // checks here; the two trailing false flags and the zero are the same for every
        // connection.
        return new AuthData(deviceHost, devicePort, unitId, unitPassword, false, false, 0);
    }

    @Override
    protected PositionalData getPositionalData() {
        // Each call returns a new PositionalData built from the same constant values, independent
        // of any setting.
        return new PositionalData(true, true, true, true, null, null, false, false);
    }

    @Override
    protected void handleMotion(String stopTime) {

    }

    @Override
    protected void initService() {
        // These assignments overwrite the inherited protected tuning fields with fixed values.
        serviceMode = 0;
        connectMode = 0;
        locationSource = 0;
        serviceModeTimeout = 5;
        connectModeTimeout = 5;
        motionDetectors = 31;
        motionTimeout = 1;
        isDataCollecting = false;
        workTimeOverride = 0;
        // 1000 * 30 evaluates to 30000 for the minimum time interval; the other thresholds are
        // distance 500, bearing change 15, speed change 2.777778 and accuracy 30, in whatever
        // units LocationsFilter defines.
        locationsFilter = new LocationsFilter.Builder()
                .setMinTimeInterval(1000 * 30)
                .setMinDistance(500)
                .setMinBearingChange(15)
                .setMinSpeedChange(2.777778F)
                .setMaxAccuracy(30)
                .build();
    }

    @Override
    protected void startTracking() {

    }

    @Override
    protected void stopTracking() {

    }

    @Override
    protected void initDependencies() {
        Context context = getApplicationContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "start_service";
        if (notificationManager != null) {
            // Notification channels exist only on API 26 and later; on older versions
            // NotificationCompat ignores the channel id given to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(
                        channelId, name, importance);
                notificationManager.createNotificationChannel(channel);
            }
        }
        // Android 12+ requires FLAG_IMMUTABLE or FLAG_MUTABLE on every PendingIntent.
        final int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, pendingFlags);

        notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.tracker_run))
                .setColor(getResources().getColor(R.color.wl_primary))
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        // Assigning rather than OR-ing replaces every flag that build() set with
        // FLAG_FOREGROUND_SERVICE alone.
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;

        // The string resource id is reused as the notification id; startForeground needs a
        // non-zero id, and resource ids are non-zero.
        final int serviceId = R.string.app_name;
        // On API 26 and later, a service launched with startForegroundService must call
        // startForeground promptly or the system stops it, so this call is what the static
        // startTracking path depends on.
        startForeground(serviceId, notification);
    }

    @Override
    protected boolean hasFailedSendingAttempt() {
        // Always reports that no send attempt has failed.
        return false;
    }

    /**
     * Uses startForegroundService on API 26 and later, where background starts of plain services
     * are restricted, and startService on older versions.
     */
    public static void startTracking(Context context) {
        Intent serviceIntent = new Intent(context, WiaTagServiceImpl.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public static void stopTracking(Context context) {
        Intent serviceIntent = new Intent(context, WiaTagServiceImpl.class);
        // Started services are not reference-counted, so one stopService call ends the service
        // however many times startTracking ran.
        context.stopService(serviceIntent);
    }
}
