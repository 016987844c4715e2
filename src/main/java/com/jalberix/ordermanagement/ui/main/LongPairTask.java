package com.jalberix.ordermanagement.ui.main;

/**
 * Deferred action that opens order detail; both ids are passed to showOrderDetail in this order.
 */
class LongPairTask extends HomeTask {
    private final long fromId;
    private final long toId;

    LongPairTask(HomeActivity activity, long fromId, long toId) {
        super(activity);
        this.fromId = fromId;
        this.toId = toId;
    }

    @Override
    public void run() {
        activity.showOrderDetail(fromId, toId);
    }
}
