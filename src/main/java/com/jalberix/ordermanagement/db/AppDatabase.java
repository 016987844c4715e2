/*
 * Declares the Room database over the order and route entities at schema version 3, with map-typed
 * fields converted through JsonMapConverter.
 */
package com.jalberix.ordermanagement.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

@Database(
        entities = {OrderEntity.class, RouteEntity.class},
        version = 3
)
@TypeConverters({
        JsonMapConverter.class

})
public abstract class AppDatabase extends RoomDatabase {

    public abstract OrderEntityDao getOrderDao();
}
