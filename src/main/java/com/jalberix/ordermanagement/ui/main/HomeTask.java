package com.jalberix.ordermanagement.ui.main;

/**
 * An action on the home screen, built from a push message and run once the screen is ready.
 */
abstract class HomeTask implements Runnable {
    /**
     * Held strongly until the task is run or dropped.
     */
    protected final HomeActivity activity;

    HomeTask(HomeActivity activity) {
        this.activity = activity;
    }
}
