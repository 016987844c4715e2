package com.jalberix.wiatag.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalberix.wiatag.core.AppInterface;
import com.jalberix.wiatag.core.WiaTagService;

/**
 * Pinged by the tracker's receivers and services; starts the app's tracker service again, marked
 * as restored, when it should be running (it was not stopped) but this process no longer runs it.
 */
public class RestoreRunningServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (WiaTagService.isServiceMustBeRunning(context) && !WiaTagService.isServiceRunning(context)) {
            Intent service = new Intent(context,
                    ((AppInterface) context.getApplicationContext()).getServiceClass());
            // Lets the started service tell a restore apart from a normal start.
            service.putExtra("is_service_restored_key", true);
            // From Android 8 a background start must be a foreground service start, and the
            // service then has to call startForeground promptly or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
    }
}
