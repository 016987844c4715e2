/*
 * Polling periods in milliseconds: LOW is 1,800,000 (30 minutes), MEDIUM is 20,000 (20 seconds)
 * and HIGH is 5,000 (5 seconds).
 */
package com.jalberix.ordermanagement;

public enum RefreshInterval {

    LOW(1000 * 60 * 30),

    MEDIUM(20 * 1000),

    HIGH(5 * 1000);

    public final int intervalMillis;

    RefreshInterval(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }
}
