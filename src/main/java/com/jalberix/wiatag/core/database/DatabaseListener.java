/*
 * Base class for callbacks that DatabaseManager calls after each successful insert and each flag
 * update; overriding onUpdated is optional.
 */
package com.jalberix.wiatag.core.database;

import com.jalberix.wiatag.core.model.LocationEntity;

public abstract class DatabaseListener {
    public abstract void onInserted(LocationEntity entity);

    public void onUpdated(LocationEntity entity) {

    }
}
