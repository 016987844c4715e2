package com.jalberix.ordermanagement.fcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

/**
 * The push endpoint of this install. No push service is reachable here, so the uid that the
 * driver's "apps" entry carries is the device's Android id.
 */
public class MessagingService extends Service {

    public static UidProvider uidProvider = context ->
            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    public interface UidProvider {
        String getUid(Context context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
