/*
 * Runs on the UI thread after a database clear and passes the captured old and new unit
 * credentials to the fragment's applyUnitSettings.
 */
package com.jalberix.ordermanagement.ui.drawer;

final class ApplyChangesRunnable implements Runnable {
    final ApplyChangesCallback callback;

    ApplyChangesRunnable(ApplyChangesCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.fragment.applyUnitSettings(callback.oldUnitId, callback.oldPassword, callback.newUnitId, callback.newPassword);
    }
}
