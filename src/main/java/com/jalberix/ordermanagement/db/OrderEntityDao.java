package com.jalberix.ordermanagement.db;

import java.util.List;

/**
 * Queries over stored OrderEntity rows.
 */
public abstract class OrderEntityDao {
    public abstract List<OrderEntity> getAllByVisitTime();

    public abstract List<OrderEntity> getAllByRouteIndex();

    public abstract OrderEntity getById(long id);

    /**
     * Takes an order status code, distinct from the long id taken by getById.
     */
    public abstract OrderEntity getFirstByStatus(int orderStatus);

    public abstract int update(OrderEntity entity);

    public abstract void insertAll(List<OrderEntity> entities);

    public abstract void deleteAll();
}
