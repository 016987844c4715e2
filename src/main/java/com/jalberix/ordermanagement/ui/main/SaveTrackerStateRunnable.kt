/*
 * When run, stores a unit's tracked flag through upsertUnitTracker, always with order id 0, on
 * whichever thread executes it.
 */
package com.jalberix.ordermanagement.ui.main

import com.jalberix.ordermanagement.db.OrderStorage

class SaveTrackerStateRunnable(
    private val orderStorage: OrderStorage,
    private val unitId: String,
    private val isTracked: Boolean
) : Runnable {

    override fun run() {
        orderStorage.upsertUnitTracker(unitId, ORDER_ID, isTracked)
    }

    companion object {
        private const val ORDER_ID = 0L
    }
}
