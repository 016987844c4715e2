/*
 * Uploads an order's attachment files in a foreground service, one file at a time, through the
 * shared OrderApi. start packs the order and the file paths into an Intent, and onStartCommand
 * uploads the file at index uploadedCount. Each success moves the index on and uploads the next
 * file until all are done. A failure replaces the progress notification with one offering repeat
 * and cancel actions, which come back as in-app broadcasts to RepeatCancelReceiver and either
 * retry the same index or stop the service. All three notifications share id 2, so each replaces
 * the one before.
 */
package com.jalberix.ordermanagement;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.api.OrderApi;
import com.jalberix.ordermanagement.model.OrderAttachment;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.request.UpdateOrderFileRequest;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.task.RequestCallback;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.util.ViewUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilesUploadService extends Service {
    /**
     * The extra keys carry the class name as a prefix so they stay distinct from other extras.
     */
    private static final String ARG_ORDER = FilesUploadService.class.getName() + ".arg_order";
    private static final String ARG_ATTACHES = FilesUploadService.class.getName() + ".arg_attaches";
    private static final String ARG_IS_DONE = FilesUploadService.class.getName() + ".arg_is_done";
    private static final String ARG_COUNTER = FilesUploadService.class.getName() + ".arg_counter";

    private RequestCallback uploadListener;
    private OrderApi uploader;
    private Order order;
    private String[] filePaths;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private BroadcastReceiver actionReceiver;

    private int uploadedCount;
    private Intent intent;
    private boolean done;
    /**
     * Holds the request ids this service issued, because the shared uploader reports results for
     * every request and the others must be ignored.
     */
    private Set<Integer> pendingRequestIds = new HashSet<>();

    private void showProgressNotification() {
        Bitmap icon = ViewUtils.loadBitmap(this, R.drawable.ic_order_manager);

        // The channel id must match the one registered in createNotificationChannel.
        notificationBuilder = new NotificationCompat.Builder(this, "files_upload_service")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.upload_files))
                .setContentText(getString(R.string.uploaded_count, String.valueOf(uploadedCount), String.valueOf(filePaths.length)))
                .setProgress(filePaths.length, uploadedCount, true);

        if (icon != null) {
            notificationBuilder.setLargeIcon(icon);
        }

        // On API 26+ this call is what satisfies the startForegroundService contract. It is also
        // the call that puts the repeat action back into foreground progress mode.
        startForeground(2, notificationBuilder.build());
    }

    private void createNotificationChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and registering the same id again does not add a second
        // channel.
        if (mNotificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            String name = getString(R.string.upload_files);

            NotificationChannel mChannel =
                    new NotificationChannel("files_upload_service", name, NotificationManager.IMPORTANCE_HIGH);

            // Register the channel with the system.

            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    public static void start(Context context, Order order, List<OrderAttachment> attachments, boolean done) {
        // With nothing to upload no foreground service is started, as it would never call
        // startForeground.
        if (order == null || attachments.isEmpty()) {
            return;
        }
        String[] filePaths = new String[attachments.size()];
        for (int i = 0; i < attachments.size(); i++) {
            // Each attachment URL is later opened as a local File, so it must be a file path on
            // the device.
            filePaths[i] = attachments.get(i).getUrl();
        }

        Intent starter = new Intent(context, FilesUploadService.class)
                .putExtra(ARG_ORDER, order)
                .putExtra(ARG_ATTACHES, filePaths)
                .putExtra(ARG_IS_DONE, done);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(starter);
        } else {
            context.startService(starter);
        }
    }

    /**
     * This reuses the current builder and posts it under the same id, which updates the
     * notification in place.
     */
    private void updateProgress(int uploadedCount) {
        notificationBuilder
                .setContentText(getString(R.string.uploaded_count, String.valueOf(uploadedCount), String.valueOf(filePaths.length)))
                .setProgress(filePaths.length, uploadedCount, true);

        notificationManager.notify(2, notificationBuilder.build());
    }

    private void showErrorNotification() {
        Bitmap icon = ViewUtils.loadBitmap(this, R.drawable.ic_order_manager);

        // Both PendingIntents use request code 101 but have different actions, so they stay
        // separate, and setPackage limits delivery to this app.
        PendingIntent repeatActionPendingIntent = PendingIntent.getBroadcast(
                this, 101, new Intent("repeat").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent rejectActionPendingIntent = PendingIntent.getBroadcast(
                this, 101, new Intent("cancel").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder = new NotificationCompat.Builder(this, "files_upload_service")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.error_uploading_file))
                .setContentText(getString(R.string.ask_repeat))
                .addAction(R.drawable.ic_repeat_compat, getString(R.string.repeat), repeatActionPendingIntent)
                .addAction(R.drawable.ic_reject_order_compat, getString(R.string.cancel), rejectActionPendingIntent);

        if (icon != null) {
            notificationBuilder.setLargeIcon(icon);
        }

        notificationManager.notify(2, notificationBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver lives as long as the service: it is registered here and unregistered in
        // onDestroy.
        actionReceiver = new RepeatCancelReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("repeat");
        filter.addAction("cancel");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 a registered receiver is exported; the signature permission keeps
            // broadcasts from other apps out.
            registerReceiver(actionReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the callback keeps the shared uploader from calling into a stopped service.
        uploader.removeCallback(uploadListener);
        unregisterReceiver(actionReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY without redelivery can restart the service with a null intent; it is read as
        // an empty start.
        if (intent == null) {
            intent = new Intent();
        }
        this.intent = intent;
        uploader = OrderApp.getSessionManager(this);
        // A new listener is registered on each start, and the field keeps the latest one for
        // removal in onDestroy.
        uploader.addCallback(uploadListener = new UploadTaskListener());
        order = (Order) intent.getSerializableExtra(ARG_ORDER);
        filePaths = intent.getStringArrayExtra(ARG_ATTACHES);
        done = intent.getBooleanExtra(ARG_IS_DONE, true);

        if (order != null && filePaths != null && filePaths.length > 0) {
            createNotificationChannel();
            // start never sets ARG_COUNTER, so a new start begins at index 0. The counter only
            // grows through onSuccess writing into the stored intent.
            uploadedCount = this.intent.getIntExtra(ARG_COUNTER, 0);
            showProgressNotification();
            pendingRequestIds.add(uploader.updateOrderFile(order.getId(), new File(filePaths[uploadedCount])));
        } else {
            // An invalid or empty start has nothing to upload.
            stopSelf(startId);
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class UploadTaskListener implements RequestCallback {
        @Override
        public void onSuccess(RequestTask requestTask, int requestId, Object responseData) {
            // The id check drops results of other requests, including this service's earlier
            // requests that were already resolved.
            if (requestTask.isRequest(UpdateOrderFileRequest.class) && pendingRequestIds.contains(requestId)) {
                pendingRequestIds.remove(requestId);
                uploadedCount++;
                // The progress is mirrored into the stored start intent under ARG_COUNTER.
                FilesUploadService.this.intent.putExtra(ARG_COUNTER, uploadedCount);

                // For example, with 3 files the successes raise the count to 1 and 2, which
                // uploads files 1 and 2. The third success reaches 3, which ends the service.
                if (uploadedCount < filePaths.length) {
                    updateProgress(uploadedCount);
                    pendingRequestIds.add(uploader.updateOrderFile(order.getId(), new File(filePaths[uploadedCount])));
                } else {
                    FilesUploadService.this.intent.putExtra(ARG_COUNTER, 0);
                    FilesUploadService.this.stopForeground(true);
                    stopSelf();
                }
            }
        }

        @Override
        public void onCancelled(RequestTask requestTask, int requestId) {

        }

        @Override
        public void onError(RequestTask requestTask, int requestId, ErrorWithReason error) {
            // uploadedCount is left unchanged, so a later repeat retries the same file. Nothing
            // more is uploaded until a notification action arrives.
            if (requestTask.isRequest(UpdateOrderFileRequest.class) && pendingRequestIds.contains(requestId)) {
                pendingRequestIds.remove(requestId);
                showErrorNotification();
            }
        }
    }

    public class RepeatCancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "repeat":
                    // The error notification is swapped back for progress mode before the failed
                    // file at the same index is requested again.
                    showProgressNotification();
                    pendingRequestIds.add(uploader.updateOrderFile(order.getId(), new File(filePaths[uploadedCount])));
                    break;
                case "cancel":
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }
    }
}
