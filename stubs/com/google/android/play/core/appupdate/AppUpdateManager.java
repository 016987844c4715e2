// Stand-in for Play Core's in-app update manager: asks the local "store" below, which has no update
// published until a test's own call publishes one.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {

    /** Version code published in the store; 0 = nothing published. */
    private static int publishedVersionCode;

    /** For tests: publishes a version in the store (0 takes it back). */
    public static void setAvailableVersionCode(int versionCode) {
        publishedVersionCode = versionCode;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(publishedVersionCode));
    }
}
