/*
 * Judges how recently the server order list was refreshed, and attaches stored orders only when
 * that refresh is recent enough. The age is measured from lastOrderUpdateTime, which
 * OrderListRequest sets. fetchCached always marks the result FRESH and includes the stored orders.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.transport.response.StoredOrdersResponse;
import com.jalberix.ordermanagement.transport.response.StrategyOrdersResponse;
import com.jalberix.ordermanagement.transport.task.DualSourceRequest;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.transport.task.TaskResult;
import com.jalberix.ordermanagement.ui.common.Freshness;

public class StrategyOrdersRequest extends RequestTask implements DualSourceRequest {

    @Override
    public TaskResult fetchCached(Context context) {
        StrategyOrdersResponse response = new StrategyOrdersResponse();
        response.setFreshness(Freshness.FRESH);
        // StoredOrdersRequest is built with a null listener, so null is what its response receives
        // as filter.
        response.setStoredOrders((StoredOrdersResponse) new StoredOrdersRequest(null).execute(context, null));
        return response;
    }

    @Override
    protected TaskResult execute(Context context, ApiClient api) {
        long lastUpdate = OrderApp.getSettingsStore(context).getLastOrderUpdateTime();
        // Math.abs counts a last update in the future as positive age; an update 10000 ms ahead of
        // the clock gives an elapsed time of 10000.
        long elapsed = Math.abs(System.currentTimeMillis() - lastUpdate);
        StrategyOrdersResponse response = new StrategyOrdersResponse();
        // In milliseconds: under 18000 (18 s) is FRESH, 18000 up to 72000 (72 s) is MEDIUM, and
        // 72000 or more is OLD with no stored orders attached; an elapsed time of 30000 gives
        // MEDIUM.
        if (elapsed < 18000L) {
            response.setFreshness(Freshness.FRESH);
            response.setStoredOrders((StoredOrdersResponse) new StoredOrdersRequest(null).execute(context, api));
        } else if (elapsed >= 18000L && elapsed < 72000L) {
            response.setFreshness(Freshness.MEDIUM);
            response.setStoredOrders((StoredOrdersResponse) new StoredOrdersRequest(null).execute(context, api));
        } else if (elapsed >= 72000L) {
            response.setFreshness(Freshness.OLD);
        }

        return response;
    }
}
