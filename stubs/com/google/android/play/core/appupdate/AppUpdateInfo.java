// Stand-in for Play Core's update info: what the local store stand-in (AppUpdateManager) answered.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private static final int UPDATE_NOT_AVAILABLE = 1;
    private static final int UPDATE_AVAILABLE = 2;

    private final int availableVersionCode;

    AppUpdateInfo(int availableVersionCode) {
        this.availableVersionCode = availableVersionCode;
    }

    public int updateAvailability() {
        // Only 1 or 2 here; Play Core can also report 0 (unknown) or 3 (update in progress).
        return availableVersionCode > 0 ? UPDATE_AVAILABLE : UPDATE_NOT_AVAILABLE;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }
}
