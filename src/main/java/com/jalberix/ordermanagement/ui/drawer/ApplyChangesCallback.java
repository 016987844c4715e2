package com.jalberix.ordermanagement.ui.drawer;

import android.app.Activity;

import com.jalberix.wiatag.core.database.DatabaseManager;

/**
 * Completes a unit switch after the location database is cleared, by applying the new settings on
 * the UI thread.
 */
final class ApplyChangesCallback implements DatabaseManager.EmptyCallback {
    final MenuFragment fragment;
    final String oldUnitId;
    final String oldPassword;
    final String newUnitId;
    final String newPassword;

    ApplyChangesCallback(MenuFragment fragment, String oldUnitId, String oldPassword, String newUnitId, String newPassword) {
        this.fragment = fragment;
        this.oldUnitId = oldUnitId;
        this.oldPassword = oldPassword;
        this.newUnitId = newUnitId;
        this.newPassword = newPassword;
    }

    @Override
    public final void onDone() {
        Activity activity = fragment.getActivity();
        // clearAll may finish off the UI thread; a fragment detached by then has no activity, and
        // the switch is left to the next unit response.
        if (activity != null) {
            activity.runOnUiThread(new ApplyChangesRunnable(this));
        }
    }
}
