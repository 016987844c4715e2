/*
 * Shared default host and prefix strings. Both are null, so any code reading them must handle
 * null.
 */
package com.jalberix.ordermanagement;

public final class Constants {
    public static final String defaultPrefix = null;
    public static final String defaultHost = null;
}
