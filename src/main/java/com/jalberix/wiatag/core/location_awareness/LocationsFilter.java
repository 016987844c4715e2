/*
 * Decides whether a new location fix is worth storing, given the last stored one. A fix must first
 * have an accuracy radius no larger than maxAccuracy. After that it passes when there is no
 * previous fix, or when any one movement check holds: enough time elapsed, enough distance, a
 * large enough bearing change while both fixes exceed 2 m/s, or a large enough speed change.
 * Instances are built only through Builder.
 */
package com.jalberix.wiatag.core.location_awareness;

import android.location.Location;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationsFilter {
    private Logger logger = LoggerFactory.getLogger(LocationsFilter.class.getSimpleName());

    private long minTimeInterval;
    private float minDistance, minBearingChange, minSpeedChange, maxAccuracy;
    private boolean movingFilterEnabled;

    private LocationsFilter(Builder builder) {
        minTimeInterval = builder.minTimeInterval;
        minDistance = builder.minDistance;
        minBearingChange = builder.minBearingChange;
        minSpeedChange = builder.minSpeedChange;
        maxAccuracy = builder.maxAccuracy;
        movingFilterEnabled = builder.movingFilterEnabled;
    }

    /**
     * Smallest angle between two bearings in degrees, 0 to 180. For 10 and 350: (10 - 350 + 360) %
     * 360 = 20; for 350 and 10 the sum gives 340, folded to 360 - 340 = 20.
     */
    private int bearingDifference(int a1, int a2) {
        int res = (a1 - a2 + 360) % 360;
        return (res > 180) ? 360 - res : res;
    }

    public boolean isAcceptable(Location previousLocation, Location currentLocation) {

        logger.debug("filter: currLocation.getAccuracy() <= maxAccuracy " + currentLocation.getAccuracy()+ " <= " + maxAccuracy);
        if (previousLocation != null) {
            logger.debug("filter: currLocation.getTime() - prevLocation.getTime() >= minTimeInterval " + (currentLocation.getTime() - previousLocation.getTime()) + " >= " + minTimeInterval);
            logger.debug("filter: currLocation.distanceTo(prevLocation) >= minDistance " + currentLocation.distanceTo(previousLocation) + " >= " + minDistance);
            logger.debug("filter: currLocation.getSpeed() - prevLocation.getSpeed() >= minSpeedChange " + (currentLocation.getSpeed() - previousLocation.getSpeed()) + " >= " +minSpeedChange );
        }

        // The movement checks are alternatives, so one is enough. Example: with minTimeInterval
        // 30000 and minDistance 50, a fix 10 s and 20 m after the last one passes only if the
        // bearing or speed check holds. Speeds are in m/s, so the bearing check needs both fixes
        // above 2 m/s.
        if (
                (currentLocation.getAccuracy() <= maxAccuracy) &&
                        (!movingFilterEnabled || previousLocation == null ||
                                (currentLocation.getTime() - previousLocation.getTime() >= minTimeInterval) ||
                                (currentLocation.distanceTo(previousLocation) >= minDistance) ||
                                (currentLocation.getSpeed() > 2 && previousLocation.getSpeed() > 2 && bearingDifference((int) currentLocation.getBearing(), (int) previousLocation.getBearing()) >= minBearingChange) ||
                                (Math.abs(currentLocation.getSpeed() - previousLocation.getSpeed()) >= minSpeedChange))) {
            return true;
        }
        // Reached when the accuracy gate fails or no movement check holds.
        logger.debug("message filtered: " + currentLocation + " with time " + currentLocation.getTime());
        return false;
    }

    /**
     * The movement checks are always on; thresholds left at 0 let every accurate fix pass them.
     */
    public static class Builder {
        private long minTimeInterval;
        private float minDistance, minBearingChange, minSpeedChange, maxAccuracy;
        private boolean movingFilterEnabled = true;

        public LocationsFilter build() {
            return new LocationsFilter(this);
        }

        public Builder setMaxAccuracy(final float maxAccuracy) {
            this.maxAccuracy = maxAccuracy;
            return this;
        }

        public Builder setMinBearingChange(final float minBearingChange) {
            this.minBearingChange = minBearingChange;
            return this;
        }

        public Builder setMinDistance(final float minDistance) {
            this.minDistance = minDistance;
            return this;
        }

        public Builder setMinSpeedChange(final float minSpeedChange) {
            this.minSpeedChange = minSpeedChange;
            return this;
        }

        public Builder setMinTimeInterval(final long minTimeInterval) {
            this.minTimeInterval = minTimeInterval;
            return this;
        }
    }
}
