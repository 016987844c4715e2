/*
 * Location service that registers the inherited PendingIntent with the GPS provider on creation
 * and removes it on destruction, so fixes flow to LocationHandlerIntentService.
 */
package com.jalberix.wiatag.core.location_awareness.services;

import android.location.LocationManager;

import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.location_awareness.BaseLocationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GPSLocationService extends BaseLocationService {
    private Logger logger = LoggerFactory.getLogger(GPSLocationService.class.getSimpleName());

    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        logger.debug("onCreate");

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        try {
            // A minimum time and distance of 0 deliver every GPS fix; thinning is left to
            // LocationsFilter.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationIntent);
        } catch (SecurityException ex) {
            // Missing permission leaves the service running with no updates and logs a status row;
            // alert comes from positional data if the service has any, else false.
            logger.error("ACCESS_FINE_LOCATION isn't granted", ex);

            boolean alert = false;
            if (this.positionalData != null) {
                alert = this.positionalData.getEnabled();
            }
            DatabaseManager.getInstance(this).logStatus(0, null, null, alert, WiaTagService.getServiceWorkTime());
        }
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy");

        locationManager.removeUpdates(locationIntent);

        super.onDestroy();
    }
}
