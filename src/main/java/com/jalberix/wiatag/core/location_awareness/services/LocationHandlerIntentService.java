/*
 * Receives each location fix delivered by the location services' PendingIntent and compares it
 * with the last stored location through the shared LocationsFilter. If the fix is accepted, it is
 * saved with battery level, cell block, mock status and service state. It also broadcasts to
 * RestoreRunningServiceReceiver on every intent.
 */
package com.jalberix.wiatag.core.location_awareness.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.model.LocationEntity;
import com.jalberix.wiatag.core.util.CoreUtils;
import com.jalberix.wiatag.core.util.LocationUtils;
import com.jalberix.wiatag.core.util.RestoreRunningServiceReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationHandlerIntentService extends IntentService {
    private Logger logger = LoggerFactory.getLogger(LocationHandlerIntentService.class.getSimpleName());

    public LocationHandlerIntentService() {
        super(LocationHandlerIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        sendBroadcast(new Intent(this, RestoreRunningServiceReceiver.class));

        Location receivedLocation;
        // "location" is the key LocationManager uses for fixes; the second key is the one the
        // fused provider uses. Intents carrying neither key are ignored.
        if (intent.hasExtra("location")) {
            receivedLocation = (Location) intent.getExtras().get("location");
        } else if (intent.hasExtra("com.google.android.location.LOCATION")) {
            receivedLocation = (Location) intent.getExtras().get("com.google.android.location.LOCATION");
        } else {
            receivedLocation = null;
        }

        final Location location = receivedLocation;
        logger.debug("onHandleIntent " + location);

        if (location != null) {
            final DatabaseManager databaseManager = DatabaseManager.getInstance(getApplicationContext());

            // The last stored entity arrives through a callback; with none, the filter receives
            // null and only the accuracy gate applies.
            databaseManager.fetchLast(new DatabaseManager.FetchLocationCallback() {
                @Override
                public void onLocation(final LocationEntity entity) {
                    // Any exception while filtering or building the entity is printed and this fix
                    // is dropped; the next intent is handled normally.
                    try {
                        if (WiaTagService.locationsFilter.isAcceptable(entity != null? entity.getLocation() : null, location)) {
                            final int isMock = LocationUtils.getMockStatus(LocationHandlerIntentService.this, location);
                            // System.currentTimeMillis() records when the fix was processed,
                            // separate from the time carried inside the Location.
                            final LocationEntity locationEntity = new LocationEntity(location
                                    , System.currentTimeMillis(), CoreUtils.getBatteryLevel(LocationHandlerIntentService.this.getApplicationContext()),
                                    CoreUtils.getLbsBlock(LocationHandlerIntentService.this.getApplicationContext()),
                                    WiaTagService.statePair, WiaTagService.workTimeOverride, isMock, WiaTagService.getServiceWorkTime());
                            databaseManager.saveAsync(locationEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
