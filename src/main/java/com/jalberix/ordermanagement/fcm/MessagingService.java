package com.jalberix.ordermanagement.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.ui.main.HomeActivity;
import com.jalberix.ordermanagement.util.CommonUtils;
import com.jalberix.ordermanagement.util.MessageParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The push endpoint of this install. A push carries "t" (its type, none for a chat message) and
 * "p" (JSON with nid, oid, rid). A chat message marks the chat as having news and its
 * notification opens the chat; any other known type gets a notification that opens the home
 * screen with the matching action.
 */
public class MessagingService extends FirebaseMessagingService {

    /**
     * Android keeps a channel's user settings under its id, so changing this id creates a separate
     * channel.
     */
    private static final String CHANNEL_ID = "push_messages";

    /** The uid the driver's "apps" entry carries: this install's push token. */
    public static UidProvider uidProvider = context -> FirebaseMessaging.getInstance().getToken();

    public interface UidProvider {
        String getUid(Context context);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MessageParams params = parseParams(remoteMessage.getData());
        // A push whose p is not valid JSON is dropped without a notification.
        if (params == null) {
            return;
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A data-only push has no notification part, so title and body are null then.
        String body = notification == null ? null : notification.getBody();
        MessageType type = new StringToMessageTypeConverter().convert(params.getType());
        if (type == MessageType.NEW_MESSAGE) {
            OrderApp.getSettingsStore(this).setHasNewChatMessages(true);
            // An open chat reads the new messages (a missing or true is_push keeps what it shows).
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("com.jalberix.ordermanagement.ACTION_SYNC_MESSAGES").putExtra("is_push", true));
            CommonUtils.showNewMessageNotification(this, 0, body);
        } else if (type != null) {
            // Reached only for a non-null type other than NEW_MESSAGE. When the converter gives
            // null, nothing is shown.
            showNotification(params, notification == null ? null : notification.getTitle(), body);
        }
    }

    private static MessageParams parseParams(Map<String, String> data) {
        try {
            // JSONObject.put with a null value leaves the key out, so a missing t gives an object
            // without t.
            JSONObject json = new JSONObject().put("t", data.get("t"));
            if (data.get("p") != null) {
                // p must hold JSON object text; any other text throws JSONException and the push
                // is dropped.
                json.put("p", new JSONObject(data.get("p")));
            }
            return MessageParser.parseMessageParams(json.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    private void showNotification(MessageParams params, String title, String body) {
        String nid = params.getNotificationId();
        // Pushes with the same nid share an id, so a later one replaces the notification. With
        // FLAG_UPDATE_CURRENT it also replaces the extras of its intent. Every push without a nid
        // shares id 0.
        int id = nid == null ? 0 : nid.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, HomeActivity.Companion.messageIntent(this, params),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This runs for every notification. Creating a channel that already exists leaves the
        // user's settings as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.push_messages), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title != null ? title : getString(R.string.app_name))
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        notificationManager.notify(id, builder.build());
    }
}
