package com.jalberix.wiatag.core.util;

import android.content.Context;
import android.location.Location;

public final class LocationUtils {
    private LocationUtils() {
    }

    /**
     * 1 for a fix from a mock provider, 0 for a real one, -1 when there is no fix.
     */
    public static int getMockStatus(Context context, Location location) {
        if (location == null) {
            // -1 keeps "no fix" apart from a real fix; context is not read here.
            return -1;
        }
        return location.isFromMockProvider() ? 1 : 0;
    }
}
