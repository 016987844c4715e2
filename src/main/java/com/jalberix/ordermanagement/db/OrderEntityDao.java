package com.jalberix.ordermanagement.db;

import java.util.List;

/**
 * Queries over stored OrderEntity rows.
 */
public abstract class OrderEntityDao {
    public abstract List<OrderEntity> getAll();

    public abstract List<OrderEntity> getAllPending();

    public abstract OrderEntity getById(long id);

    /**
     * Index is an int position, distinct from the long id taken by getById.
     */
    public abstract OrderEntity getByIndex(int index);

    public abstract int insert(OrderEntity entity);

    public abstract void updateAll(List<OrderEntity> entities);

    public abstract void deleteAll();
}
