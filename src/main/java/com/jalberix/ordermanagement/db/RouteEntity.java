package com.jalberix.ordermanagement.db;

/**
 * One row of the Room `routes` table (see AppDatabase_Impl): id, unit_id, is_hosting, group_id,
 * is_unit_update.
 */
public final class RouteEntity {

    public long id;

    public long unitId;

    public boolean isHosting;

    /**
     * Boxed, so a route can have no group, unlike the primitive columns.
     */
    public Long groupId;

    public boolean isUnitUpdate;
}
