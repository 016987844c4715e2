package com.jalberix.ordermanagement.ui.main;

/**
 * Deferred action that asks to cancel a route; the name is passed through for the dialog.
 */
class LongStringTask extends HomeTask {
    private final long id;
    private final String name;

    LongStringTask(HomeActivity activity, long id, String name) {
        super(activity);
        this.id = id;
        this.name = name;
    }

    @Override
    public void run() {
        activity.showCancelRouteDialog(id, name);
    }
}
