package com.jalberix.ordermanagement;

/**
 * Build settings. An empty server URL means the user types the server host at login.
 */
public final class AppConfig {
    /**
     * Not final, so code can assign it at runtime.
     */
    public static String serverUrl = "";

    private AppConfig() {
    }
}
