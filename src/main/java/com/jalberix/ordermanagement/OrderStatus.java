/*
 * Order states, each carrying a fixed integer code from 0 (INACTIVE) to 5 (TRANSFERRED).
 */
package com.jalberix.ordermanagement;

public enum OrderStatus {
    INACTIVE(0),
    ACTIVE(1),
    CONFIRMED_IN_TIME(2),
    CONFIRMED_OVERDUE(3),
    REJECTED(4),
    TRANSFERRED(5);

    public final int code;
    OrderStatus(int code) {
        this.code = code;
    }
}
