/*
 * Static Android helpers covering device form factor and orientation, camera, file-chooser, help,
 * login and download flows, chat notifications, and small string and byte conversions. isTablet
 * and isPortrait feed the orientation, dialog-width and combined form-factor checks.
 * getFileExtension supplies the MIME lookup for downloads, and hexToBytes feeds xorDecrypt.
 * takePhoto calls grantUriPermissions before handing its file URI to the camera. No mutable state
 * is shared between calls, and the private constructor keeps the class from being instantiated.
 */
package com.jalberix.ordermanagement.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.common.base.Preconditions;
import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.Constants;
import com.jalberix.ordermanagement.model.OrderAttachment;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.ui.LoginActivity;
import com.jalberix.ordermanagement.ui.main.HomeActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

private final static String     logTag          = "com.jalberix.ordermanagement.j.a";
private final static AtomicInteger requestCounter = new AtomicInteger (1);

/**
 * Entries keep their leading dot, so isImageFile matches ".png" rather than any bare "png" in a
 * name; they are compared against a lowercased path, so they must stay lowercase.
 */
private final static String[] imageExtensions = {
        ".jpg", ".jpeg",
        ".png",
        ".webp",
        ".gif",
        ".bmp"
};

private CommonUtils () {

}

/**
 * Always returns true.
 */
public static boolean isFeatureEnabled () {
    return true;
}

public static boolean isLegacyMode () {
    return false;
}

public static void downloadAttachment (Context context, Order order, OrderAttachment attachment) {
    ToastUtils.showToast (context, R.string.download_file_path);
    // The URL is built from the order id and the attachment name, and the same name is reused
    // below for the MIME lookup and the saved file name.
    String downloadUrl = OrderUtils.buildAttachmentUrl (context, order.getId (), attachment.getName ());
    DownloadManager downloadManager = (DownloadManager) context.getSystemService (context.DOWNLOAD_SERVICE);
    DownloadManager.Request request = new DownloadManager.Request (Uri.parse (downloadUrl));

    // The MIME type comes from the bare extension, e.g. "report.pdf" gives "pdf" and then
    // "application/pdf". The file is saved in the public Downloads folder under the attachment's
    // own name, over Wi-Fi or mobile data but not while roaming, with a system notification once
    // it completes.
    request.setAllowedNetworkTypes (DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
           .setNotificationVisibility (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
           .setAllowedOverRoaming (false)
           .setMimeType (MimeTypeMap.getSingleton ().getMimeTypeFromExtension (getFileExtension (attachment.getName ())))
           .setDestinationInExternalPublicDir (Environment.DIRECTORY_DOWNLOADS, attachment.getName ());

    // enqueue hands the work to the system DownloadManager and returns at once; progress and
    // completion reach the user only through its notification, not through this method.
    downloadManager.enqueue (request);
}

public static void openLoginScreen (Context context) {
    // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK wipes the existing
    // task so Back cannot return to screens behind the login.
    context.startActivity (
            new Intent (context, LoginActivity.class)
                    .setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
}

public static void cancelNotification (Context context, int notificationId) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService (context.NOTIFICATION_SERVICE);
    notificationManager.cancel (notificationId);
}

public static void checkRequiredArguments (Bundle args, String... argumentKeys) {
    // A null bundle throws NullPointerException, and the first missing key throws
    // IllegalArgumentException naming that key; with no keys given, only the null check applies.
    Preconditions.checkNotNull (args, "Bundle must be not null!");
    for (String key : argumentKeys) {
        Preconditions.checkArgument (args.containsKey (key), "Bundle doesn't contain required argument '%s'", key);
    }
}

/**
 * Decodes the photo subsampled according to the attached item width
 *
 * @param context   context to read dimensions from
 * @param photoPath path to the photo file
 * @return decoded bitmap
 */
public static Bitmap decodeSampledBitmap (Context context, String photoPath) {

    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options bmpOptions = new BitmapFactory.Options ();
    bmpOptions.inJustDecodeBounds = true;

    // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates no
    // pixels, so the second call is the only real decode.
    BitmapFactory.decodeFile (photoPath, bmpOptions);
    int width = bmpOptions.outWidth;
    int maxWidth = context.getResources ().getDimensionPixelSize (R.dimen.attached_item_width);
    // Integer division: a 2000 px wide photo with a 300 px item width gives 6, which BitmapFactory
    // rounds down to the power of two 4 (500 px wide). A photo narrower than the item gives 0,
    // which BitmapFactory treats as 1, meaning full size.
    int inSampleSize = width / maxWidth;

    // Decode bitmap with inSampleSize set
    bmpOptions.inJustDecodeBounds = false;
    bmpOptions.inSampleSize = inSampleSize;

    return BitmapFactory.decodeFile (photoPath, bmpOptions);
}

/**
 * Decrypts string data using specified key
 *
 * @param hexString data to decrypt in hex format
 * @param keyString key to use
 * @return decrypted data
 */
public synchronized static String xorDecrypt (String hexString, String keyString) {
    byte[] hexData = hexToBytes (hexString);
    // Key bytes use the platform default charset, as does the String built from the result.
    byte[] keyData = keyString.getBytes ();
    byte[] resultData = new byte[hexData.length];

    // i walks the data while j cycles through the key, e.g. with a 3-byte key, data byte 4 is
    // XORed with key byte 1.
    for (int i = 0, j = 0; i < hexData.length; i++, j++) {
        if (j >= keyData.length) {
            j = 0;
        }
        resultData[i] = (byte) (hexData[i] ^ keyData[j]);
    }

    return new String (resultData);
}

/**
 * Extracts file extension from path
 *
 * @param filePath Absolute or relative path to a file
 * @return extracted extension or empty string
 */
public static String getFileExtension (String filePath) {
    String extension = "";
    // Captures the text after the last dot, without the dot, up to the end: "a/b.tar.gz" gives
    // "gz", and a path with no dot gives "". Only dots are excluded, so a dot that appears only in
    // a directory, as in "dir.v1/file", yields "v1/file".
    String extensionMask = "\\.([^\\.]+)$";

    Matcher matcher = Pattern.compile (extensionMask).matcher (filePath);
    if (matcher.find ()) {
        extension = matcher.group (1);
    }

    return extension;
}

/**
 * Extracts name from url
 *
 * @param url Absolute url to a file
 * @return extracted name or empty string
 */
public static String getNameFromUrl (String url) {
    String name = "";
    // group(1) is the whole name value, e.g. "name=photo.v2.jpg&x" gives "photo.v2.jpg".
    String nameMask = "name=([\\w_]+\\.[\\w.]+)($|&)";

    // find takes the first match; \w admits no hyphen, so "name=my-file.jpg" finds nothing and ""
    // is returned.
    Matcher matcher = Pattern.compile (nameMask).matcher (url);
    if (matcher.find ()) {
        name = matcher.group (1);
    }

    return name;
}

public static int getScreenOrientation (Activity activity) {
    // Tablets follow the device freely, while phones stay in portrait but may be turned upside
    // down by the sensor.
    return isTablet (activity) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
}

public static int getDialogWidth (Activity activity) {
    Display display = activity.getWindowManager ().getDefaultDisplay ();
    Point point = new Point ();
    display.getSize (point);
    float percent = 0.0f;
    boolean tablet = isTablet (activity);
    boolean portrait = isPortrait (activity);

    // Tablets use 60% of the screen width in portrait and about 38% in landscape, phones 75% and
    // 60%; e.g. a phone 1080 px wide in portrait gets 810 px.
    if (tablet) {
        percent = portrait ? 0.6f : 0.3846f;
    } else {
        percent = portrait ? 0.75f : 0.6f;
    }

    return (int) (point.x * percent);
}

/**
 * Converts hex string to byte array
 *
 * @param hexString string of hex digit pairs
 * @return Byte array of specified string
 */
public static byte[] hexToBytes (String hexString) {
    int len = hexString.length ();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
        // Each pair of hex digits is parsed as 0..255 and narrowed to a byte, so "0aff" gives {10,
        // -1}. An odd-length string throws at its lone last digit, and a non-hex pair throws
        // NumberFormatException.
        data[i / 2] = (Integer.valueOf (hexString.substring (i, i + 2), 16)).byteValue ();
    }
    return data;
}

public static void lockOrientation (Activity activity) {
    // Keeps whichever orientation the activity has now, while still letting the sensor flip it by
    // 180 degrees.
    activity.setRequestedOrientation (
            isPortrait (activity)
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
}

/**
 * Checks for collections for null and/or empty state
 *
 * @param collection to check
 * @param <T>        type of collection elements
 */
public static <T> boolean isNullOrEmpty (Collection<T> collection) {
    return collection == null || collection.isEmpty ();
}

public static boolean isNetworkConnected (Context context) {
    NetworkInfo networkInfo =
            ((ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo ();
    // getActiveNetworkInfo returns null when no network is active, which counts as not connected.
    return networkInfo != null && networkInfo.isConnected ();
}

public static boolean isImageFile (String filePath) {
    for (String extension : imageExtensions) {
        // contains rather than endsWith, so the extension may appear anywhere in the path;
        // "photo.JPG" and "img.png?x=1" both count.
        if (filePath.toLowerCase ().contains (extension)) {
            return true;
        }
    }

    return false;
}

public static boolean isPortrait (Context context) {
    return context.getResources ().getConfiguration ().orientation == Configuration.ORIENTATION_PORTRAIT;
}

public static boolean isServiceRunning (Context context, Class<? extends Service> serviceClass) {
    ActivityManager activityManager =
            (ActivityManager) context.getSystemService (context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningServiceInfo> services =
            activityManager.getRunningServices (Integer.MAX_VALUE);

    for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
        if (runningServiceInfo.service.getClassName ().equals (serviceClass.getName ())) {
            return true;
        }
    }
    return false;
}

public static boolean isTablet (Context context) {
    int sizeFlags = context.getResources ().getConfiguration ().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    // Anything other than small or normal (large, xlarge or an undefined size) counts as a tablet.
    return sizeFlags != Configuration.SCREENLAYOUT_SIZE_SMALL && sizeFlags != Configuration.SCREENLAYOUT_SIZE_NORMAL;
}

public static boolean isTabletLandscape (Context context) {
    // isTabletLandscape and isPhoneOrPortrait are exact complements of each other.
    return isTablet (context) && !isPortrait (context);
}

public static boolean isPhoneOrPortrait (Context context) {
    return !isTablet (context) || isPortrait (context);
}

/**
 * Grant permissions for app to access saved uri,
 * we need to explicitly allow applications write to the file
 *
 * @param context      context used to grant permissions
 * @param targetIntent intent which receives the uri
 * @param uri          Photo location
 */
private static void grantUriPermissions (Context context, Intent targetIntent, Uri uri) {
    // From Lollipop on, the platform copies an image-capture intent's EXTRA_OUTPUT URI into its
    // ClipData, so the flag alone covers it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        targetIntent.addFlags (Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        // Jelly Bean through KitKat need the URI placed in ClipData explicitly, otherwise the
        // grant flag has no URI to apply to.
        targetIntent.setClipData (ClipData.newUri (context.getContentResolver (), "A photo", uri));
        targetIntent.addFlags (Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    } else {
        // Older releases apply no grant flags to extras, so write access is granted one by one to
        // each package whose activity could handle the intent.
        List<ResolveInfo> resInfoList =
                context.getPackageManager ()
                        .queryIntentActivities (targetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission (
                    packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}

public static void setOrientationForDevice (Activity activity) {
    // Same decision as getScreenOrientation, applied to the activity directly.
    if (isTablet (activity)) {
        activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    } else {
        activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}

/**
 * Starts camera activity to take photo
 *
 * @param fragment    which initiated photo action
 * @param requestCode application defined request code
 * @return path to the photo which would be taken or empty String if some error occurred
 */
public static String takePhoto (Fragment fragment, int requestCode) {
    try {
        Intent takePictureIntent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
        Context context = fragment.getActivity ();

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity (fragment.getActivity ().getPackageManager ()) != null) {
            // The name prefix embeds the current time in whole seconds.
            String namePrefix = "mwl_om_image_" + (System.currentTimeMillis () / 1000) + ".";
            File photoFile = FileUtils.createExternalTempFile (fragment.getActivity (), namePrefix, ".jpg");

            // The authority is the package name plus ".provider" and must match a FileProvider
            // registered under it, or no content URI can be built for the file.
            String authority = context.getPackageName () + ".provider";
            Uri photoUri = FileProvider.getUriForFile (context, authority, photoFile);
            takePictureIntent.putExtra (MediaStore.EXTRA_OUTPUT, photoUri);
            // Write access is granted before the activity starts so the camera app can save into
            // the URI.
            CommonUtils.grantUriPermissions (fragment.getActivity (), takePictureIntent, photoUri);
            fragment.startActivityForResult (takePictureIntent, requestCode);

            // The caller keeps this path to read the photo in its result handler.
            return photoFile.getAbsolutePath ();
        }
    } catch (IOException ioError) {
        // If there was an error while creating the File
        Log.e (logTag, "Error occurred while creating the File", ioError);
    }

    // Reached both when no camera activity resolves and when the file cannot be created.
    return "";
}

public static void openFileChooser (Fragment fragment, int requestCode) {
    Intent chooseFile = new Intent (Intent.ACTION_GET_CONTENT);
    chooseFile.setType ("image/*");
    chooseFile.addCategory (Intent.CATEGORY_OPENABLE);
    // Wrapping in a chooser asks the user to pick the app, titled with the upload prompt.
    chooseFile = Intent.createChooser (chooseFile, fragment.getString (R.string.select_file_to_upload));
    try {
        fragment.startActivityForResult (chooseFile, requestCode);
    } catch (ActivityNotFoundException e) {
        Log.e (logTag, "The file chooser not found", e);
        ToastUtils.showToast (fragment.getActivity (), R.string.no_app_for_file_choose);
    }
}

public static void openHelp (Context context) {
    String defaultPrefix = Constants.defaultPrefix;
    // A non-null Constants.defaultPrefix is opened as-is; otherwise help_url is used as a format
    // pattern that receives the language code.
    String helpUrl = defaultPrefix == null ? context.getString (R.string.help_url) : defaultPrefix;
    if (defaultPrefix == null) {
        // compatible languages list
        List<String> compatibleLanguages = Arrays.asList ("ru", "en", "es");
        String deviceLanguage = context.getResources ().getConfiguration ().locale.getLanguage ();

        if (!compatibleLanguages.contains (deviceLanguage)) {
            // E.g. a German device ("de") gets the English page.
            deviceLanguage = "en";  // default if needed
        }

        helpUrl = String.format (helpUrl, deviceLanguage);
    }

    context.startActivity (new Intent (Intent.ACTION_VIEW).setData (Uri.parse (helpUrl)));
}

public static void showNewMessageNotification (Context context, int orderId, String messageBody) {
    final String channelId = "new_message";

    // The tap opens the chat screen once (FLAG_ONE_SHOT), and FLAG_IMMUTABLE keeps the receiver
    // from altering the intent.
    PendingIntent pendingIntent =
            PendingIntent.getActivity (
                    context, 0, HomeActivity.chatIntent (context), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

    Bitmap largeIcon     = ViewUtils.loadBitmap (context, R.drawable.ic_order_manager);
    // Starts vibrating immediately and vibrates for 300 ms.
    final long[] defVibratePattern = {0, 300};

    NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder (context, channelId)
                    .setSmallIcon (R.drawable.ic_notification)
                    .setContentTitle (context.getString (R.string.chat_new_message))
                    .setContentText (messageBody)
                    .setVibrate (defVibratePattern)
                    .setContentIntent (pendingIntent)
                    .setAutoCancel (true);

    if (largeIcon != null) {
        notificationBuilder.setLargeIcon (largeIcon);
    }

    Uri ringtoneUri = ViewUtils.getNotificationSoundUri (context);
    if (ringtoneUri != null) {
        notificationBuilder.setSound (ringtoneUri);
    }

    Notification notification = notificationBuilder.build ();

    // Blinking light
    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    // Green LED, 2 s on and 3.5 s off.
    notification.ledARGB = Color.GREEN;
    notification.ledOnMS = 2000; // in ms
    notification.ledOffMS = 3500; // in ms

    NotificationManager notificationManager =
            (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

    // On Android O and later the channel must exist before notify, and its importance governs the
    // alert; re-creating an existing channel each call leaves any user-changed settings in place.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        CharSequence name = context.getString (R.string.chat_new_message);
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel (channelId, name, importance);

        notificationManager.createNotificationChannel (mChannel);
    }

    // Using the order id as the notification id makes a newer message for the same order replace
    // the earlier notification rather than stack.
    notificationManager.notify (orderId, notification);
}

}
