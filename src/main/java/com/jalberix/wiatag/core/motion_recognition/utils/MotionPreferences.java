/*
 * Static helpers that read and write two motion-recognition values in the private shared
 * preferences file "motion_preferences.prefs": a set of cell id strings and the last Wi-Fi
 * connected state. Each call opens the file by name, and the setters write with commit, which
 * blocks until the value is stored.
 */
package com.jalberix.wiatag.core.motion_recognition.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class MotionPreferences {
    private MotionPreferences() {
    }

    public static Set<String> getCells(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("motion_preferences.prefs", Context.MODE_PRIVATE);
        // A missing key yields a new empty set; Android requires callers not to modify a set
        // returned by getStringSet.
        return sharedPreferences.getStringSet("key_cells", new HashSet<String>());
    }

    public static boolean getWifiState(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("motion_preferences.prefs", Context.MODE_PRIVATE);
        // Reads false when no state has been stored.
        return sharedPreferences.getBoolean("key_wi_fi_state", false);
    }

    public static void setCells(Context context, Set<String> cells) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("motion_preferences.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("key_cells", cells);
        // commit writes synchronously and returns whether it succeeded; that result is not used
        // here.
        editor.commit();
    }

    public static void setWifiState(Context context, boolean wifiState) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("motion_preferences.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("key_wi_fi_state", wifiState);
        editor.commit();
    }
}
