/*
 * Location service backed by the Google Play fused provider. onCreate connects a GoogleApiClient.
 * Once onConnected fires, it asks for high-accuracy fixes every second, delivered through the
 * inherited PendingIntent to LocationHandlerIntentService. onDestroy removes that request and
 * disconnects before the base class cleans up.
 */
package com.jalberix.wiatag.core.location_awareness.services;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.location_awareness.BaseLocationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FusedLocationService extends BaseLocationService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private Logger logger = LoggerFactory.getLogger(FusedLocationService.class.getSimpleName());

    private GoogleApiClient apiClient;

    @Override
    public void onConnected(Bundle bundle) {
        logger.debug("onConnected");

        // A 1000 ms interval and fastest interval ask for a fix each second; LocationsFilter later
        // drops those that fail its checks.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationIntent);
        } catch (SecurityException ex) {
            // Without location permission no updates flow; a status row is logged instead, its
            // alert flag taken from positional data when present and false otherwise.
            logger.error("ACCESS_FINE_LOCATION isn't granted", ex);

            boolean alert = false;
            if (this.positionalData != null) {
                alert = this.positionalData.getEnabled();
            }
            DatabaseManager.getInstance(this).logStatus(0, null, null, alert, WiaTagService.getServiceWorkTime());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        logger.debug("onConnectionFailed");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.debug("onCreate");

        // Only warns the user; the client is still built and connect is attempted, and a failure
        // then reaches onConnectionFailed, which just logs.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Toast.makeText(this, "Google Play Services is not available.", Toast.LENGTH_SHORT).show();
        }


        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        if (apiClient != null) {
            apiClient.connect();
        } else {
            Toast.makeText(this, "LocationServices.API is missing", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy");

        // Removing updates needs a connected client; if connection never succeeded, no request was
        // made, so there is nothing to remove.
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationIntent);
            apiClient.disconnect();
        }

        super.onDestroy();
    }
}
