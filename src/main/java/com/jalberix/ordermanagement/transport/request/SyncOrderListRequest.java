/*
 * Behaves exactly like OrderListRequest; only its type differs, and it is final.
 */
package com.jalberix.ordermanagement.transport.request;

import com.jalberix.ordermanagement.ui.main.HomeEvent;

public final class SyncOrderListRequest extends OrderListRequest {
    public SyncOrderListRequest(HomeEvent listener) {
        super(listener);
    }
}
