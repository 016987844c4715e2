/*
 * Tints a subclass-supplied view with the header color when the network is connected and with the
 * offline color when it is not. The tint is applied on every resume and again whenever the
 * settings store reports a change to its offline-mode key. A preference listener is created and
 * registered in onResume and unregistered in onPause. Each change it sees while resumed is also
 * forwarded to onPreferenceChanged, so subclasses can react to any key.
 */
package com.jalberix.ordermanagement.ui.fragments;

import android.content.SharedPreferences;
import android.view.View;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.ui.TaskFragment;
import com.jalberix.ordermanagement.util.CommonUtils;

public abstract class ColorThemeFragment extends TaskFragment {

    private ThemeChangeListener preferenceListener;

    /**
     * Subclasses return the view to tint; returning null skips tinting, both on resume and on
     * preference changes.
     */
    protected abstract View getThemedView();

    @Override
    public void onResume() {
        super.onResume();
        int backgroundTintResId = CommonUtils.isNetworkConnected(getContext()) ? R.color.wl_header : R.color.wl_offline_mode;
        applyBackgroundColor(getResources().getColor(backgroundTintResId));
        // Registered only while resumed and unregistered in onPause; a change already queued for it
        // by another thread is ignored once paused, so it never acts in a paused fragment.
        OrderApp.getSettingsStore(getActivity()).registerPreferenceListener(preferenceListener = new ThemeChangeListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        OrderApp.getSettingsStore(getActivity()).unregisterPreferenceListener(preferenceListener);
    }

    /**
     * Called for every changed key while resumed, after any tint refresh; the default does
     * nothing.
     */
    protected void onPreferenceChanged(String key) {
    }

    private void applyBackgroundColor(int color) {
        View view = getThemedView();
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    private class ThemeChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // A change delivered while not resumed is dropped, so neither the tint nor the
            // subclass hook runs.
            if (!isResumed()) {
                return;
            }
            if (OrderApp.getSettingsStore(getContext()).isOfflineModeKey(key)) {
                int backgroundTintResId = CommonUtils.isNetworkConnected(getContext()) ? R.color.wl_header : R.color.wl_offline_mode;
                applyBackgroundColor(getResources().getColor(backgroundTintResId));
            }
            onPreferenceChanged(key);
        }
    }

}
