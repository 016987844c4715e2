package com.jalberix.ordermanagement.ui.main;

import com.jalberix.ordermanagement.model.order.Order;

import java.util.List;

/**
 * A view of the current route's orders (the orders list, the map and the map pager), fed by
 * HomeActivity.
 */
public interface OrdersView {

    /**
     * isSameRoute: the orders belong to the route already shown; isCurrent: that route is the one
     * being worked on.
     */
    void showOrders(List<Order> orders, boolean isSameRoute, boolean isCurrent);

    /** Selects the order at the index; -1 selects none. */
    void selectOrder(int index);

    /** Clears the orders shown. */
    void clearOrders();

    /** Clears the selection. */
    void clearSelection();
}
