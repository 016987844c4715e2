// Stand-in for Play Core's in-app update check (the Play Store app is not on this machine, and the
// library is not served). The "store" answers "no update" unless a test's own call
// (AppUpdateManager.setAvailableVersionCode) says a newer version is published.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {

    public static AppUpdateManager create(Context context) {
        // The context is ignored in this stub; Play Core builds the manager from it.
        return new AppUpdateManager();
    }
}
