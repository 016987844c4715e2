package com.jalberix.ordermanagement.ui.common;

/**
 * Age of the stored orders against the last order-list update.
 */
public enum Freshness {
    /**
     * Listed from newest to oldest.
     */
    FRESH,
    MEDIUM,
    OLD
}
