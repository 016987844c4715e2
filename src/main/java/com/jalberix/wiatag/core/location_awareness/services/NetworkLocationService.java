/*
 * Location service that registers the inherited PendingIntent with the network provider on
 * creation and removes it on destruction, so its fixes reach LocationHandlerIntentService.
 */
package com.jalberix.wiatag.core.location_awareness.services;

import android.location.LocationManager;

import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.location_awareness.BaseLocationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkLocationService extends BaseLocationService {
    private Logger logger = LoggerFactory.getLogger(NetworkLocationService.class.getSimpleName());

    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        logger.debug("onCreate");

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        try {
            // Zero minimum time and distance pass every network fix on; LocationsFilter decides
            // what is kept.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationIntent);
        } catch (SecurityException ex) {
            // A permission failure is logged as a status row, its alert flag from positional data
            // when present. Any other exception is only printed. In both cases the service stays
            // up without updates.
            logger.error("ACCESS_FINE_LOCATION isn't granted", ex);

            boolean alert = false;
            if (this.positionalData != null) {
                alert = this.positionalData.getEnabled();
            }
            DatabaseManager.getInstance(this).logStatus(0, null, null, alert, WiaTagService.getServiceWorkTime());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy");

        locationManager.removeUpdates(locationIntent);

        super.onDestroy();
    }
}
