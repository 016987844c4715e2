/*
 * Reacts to each broadcast it receives by recording in SettingsStore whether the device has no
 * network connection, but only while the user is logged in. Going offline posts one notification
 * on the "offline_mode" channel and shows a toast. Coming back online cancels that notification
 * and starts SyncService, if OrderStorage still holds queued requests and no SyncService is
 * already running. The notification manager is fetched for each broadcast into a field that the
 * private helpers then use, so onReceive must set it before calling them.
 */
package com.jalberix.ordermanagement;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.util.CommonUtils;
import com.jalberix.ordermanagement.util.ToastUtils;
import com.jalberix.ordermanagement.util.ViewUtils;

public class OfflineModeReceiver extends BroadcastReceiver {

    private static final int OFFLINE_NOTIFICATION_ID = 94;

    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logged-out users are ignored entirely: the offline flag is not updated and no
        // notification is posted or cancelled.
        SettingsStore settingsStore = OrderApp.getSettingsStore(context);
        if (!settingsStore.isLoggedIn()) {
            return;
        }
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // CommonUtils.isNetworkConnected decides the state and offline is its negation. The flag
        // is written on every logged-in broadcast, even when it has not changed.
        final boolean offlineMode = !CommonUtils.isNetworkConnected(context);
        settingsStore.setOfflineMode(offlineMode);

        if (offlineMode) {
            showOfflineNotification(context);
        } else {
            // Cancelling by the fixed OFFLINE_NOTIFICATION_ID (94) removes whatever offline
            // notification an earlier broadcast posted.
            notificationManager.cancel(OFFLINE_NOTIFICATION_ID);
            restartSyncIfNeeded(context);
        }
    }

    private void showOfflineNotification(Context context) {
        Bitmap bitmap = ViewUtils.loadBitmap(context, R.drawable.ic_order_manager);
        // From API 26 a notification is shown only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("offline_mode",
                    context.getString(R.string.offline_mode_enabled), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "offline_mode")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.offline_mode_enabled))
                .setContentText(context.getString(R.string.error_no_internet));
        // loadBitmap can yield null. In that case the notification goes out with only the small
        // icon.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        // Posting under the same id replaces an existing offline notification, so repeated offline
        // broadcasts leave one notification, although each one still shows the toast.
        notificationManager.notify(OFFLINE_NOTIFICATION_ID, builder.build());
        ToastUtils.showToast(context,R.string.offline_mode_enabled);
    }

    private void restartSyncIfNeeded(Context context) {
        OrderStorage orderStorage = OrderStorage.getInstance(context);
        // Both conditions must hold: with no queued requests there is nothing to sync, and a
        // SyncService that is already running is not started a second time.
        if (orderStorage.hasRequests() && !isServiceRunning(SyncService.class, context)) {
            SyncService.start(context);
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name over the running-services list. Passing
        // Integer.MAX_VALUE as the limit keeps any entry from being cut off.
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
