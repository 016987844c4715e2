/*
 * Runtime permission checks for camera, fine location and external storage. The request methods
 * ask through a Fragment, and the fragment's result callback receives the permissions and
 * grantResults arrays that the is...Granted methods inspect. The has... methods read the current
 * grant state instead, and below API 23 they report every permission as granted.
 */
package com.jalberix.ordermanagement.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionUtils {

    public static boolean isCameraPermissionGranted(@NonNull String[] permissions, @NonNull int[] grantResults) {
        return isPermissionResult(Manifest.permission.CAMERA, permissions, grantResults);
    }

    public static boolean isLocationPermissionGranted(@NonNull String[] permissions, @NonNull int[] grantResults) {
        return isPermissionResult(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults);
    }

    public static boolean isStoragePermissionGranted(@NonNull String[] permissions, @NonNull int[] grantResults) {
        return isPermissionResult(Manifest.permission.READ_EXTERNAL_STORAGE, permissions, grantResults);
    }

    /**
     * True only for a result that holds exactly one permission, the one asked about, and that it
     * was granted. A result with several permissions gives false even when this one was granted,
     * and an empty result gives false.
     */
    public static boolean isPermissionResult(@NonNull String permission, @NonNull String[] permissions, @NonNull int[] grantResults){
        return permissions.length == 1 &&
                permissions[0].equals(permission) &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission(Fragment fragment, int requestCode) {
        requestPermission(fragment, Manifest.permission.ACCESS_FINE_LOCATION, requestCode);
    }

    public static void requestCameraPermission(Fragment fragment, int requestCode) {
        requestPermission(fragment, Manifest.permission.CAMERA, requestCode);
    }

    /**
     * Requests a single permission, which matches the one-element result that isPermissionResult
     * expects. The answer arrives in the fragment's callback with this requestCode.
     */
    public static void requestPermission(Fragment fragment, String permission, int requestCode){
        fragment.requestPermissions(new String[] { permission }, requestCode);
    }

    public static void requestReadStoragePermission(Fragment fragment, int requestCode) {
        requestPermission(fragment, Manifest.permission.READ_EXTERNAL_STORAGE, requestCode);
    }

    public static void requestWriteStoragePermission(Fragment fragment, int requestCode) {
        requestPermission(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
    }

    public static boolean hasReadStoragePermission(@NonNull Context context) {
        return isPreMarshmallow() || isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasWriteStoragePermission(@NonNull Context context) {
        return isPreMarshmallow() || isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasLocationPermission(@NonNull Context context) {
        return isPreMarshmallow() || isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasCameraPermission(@NonNull Context context) {
        return isPreMarshmallow() || isPermissionGranted(context, Manifest.permission.CAMERA);
    }

    private static boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        // Reads the current grant state through ContextCompat without showing any request.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below API 23 permissions are granted at install time, so the has... checks return true
     * without checking.
     */
    private static boolean isPreMarshmallow() {
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
