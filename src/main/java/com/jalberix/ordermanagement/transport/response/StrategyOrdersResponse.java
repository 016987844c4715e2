package com.jalberix.ordermanagement.transport.response;

import com.jalberix.ordermanagement.transport.task.TaskResult;
import com.jalberix.ordermanagement.ui.common.Freshness;

/**
 * How fresh the stored orders are, with the stored orders when they are fresh enough to show.
 */
public class StrategyOrdersResponse extends TaskResult {
    private Freshness freshness;
    private StoredOrdersResponse storedOrders;

    public void setFreshness(Freshness freshness) {
        this.freshness = freshness;
    }

    public void setStoredOrders(StoredOrdersResponse storedOrders) {
        this.storedOrders = storedOrders;
    }

    public Freshness getFreshness() {
        return freshness;
    }

    /**
     * Null unless setStoredOrders was called; per the class comment, that happens only when the
     * orders are fresh enough to show.
     */
    public StoredOrdersResponse getOrdersResponse() {
        return storedOrders;
    }
}
