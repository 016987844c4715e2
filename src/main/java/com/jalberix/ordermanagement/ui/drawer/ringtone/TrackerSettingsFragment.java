/*
 * Edits the host and port used by the `WiaTagServiceImpl` tracking service. Each field is filled
 * from the `SettingsStore` and written back when it loses focus. If the service is running at that
 * moment, it is stopped and started again so that it picks up the new value. Typed text that never
 * loses focus is not saved.
 */
package com.jalberix.ordermanagement.ui.drawer.ringtone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.tracker.WiaTagServiceImpl;
import com.jalberix.ordermanagement.ui.fragments.ColorThemeFragment;
import com.jalberix.ordermanagement.util.CommonUtils;

public class TrackerSettingsFragment extends ColorThemeFragment {
    /**
     * Assigned in `onCreateView` before either focus listener can fire, and read by both of them.
     */
    private SettingsStore settings;
    private EditText addressField;
    private EditText portField;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tracker_settings, null, false);
        rootView.findViewById(R.id.backButton).setOnClickListener(new BackClickListener());
        settings = OrderApp.getSettingsStore(getActivity());
        addressField = (EditText) rootView.findViewById(R.id.addressEditText);
        // Prefilled with the stored host, so losing focus without an edit saves the same value
        // again and still restarts a running service.
        addressField.setText(settings.getWiatagHost());
        addressField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String hostname = addressField.getText().toString();
                    // The host is saved exactly as typed, including an empty string.
                    settings.setWiatagHost(hostname);
                    // The service is restarted only when it is already running, by a stop followed
                    // by a start. A stopped service stays stopped and reads the new value whenever
                    // it is next started.
                    if (CommonUtils.isServiceRunning(getContext(), WiaTagServiceImpl.class)) {
                        WiaTagServiceImpl.stopTracking(getContext());
                        WiaTagServiceImpl.startTracking(getContext());
                    }
                }
            }
        });
        portField = (EditText) rootView.findViewById(R.id.portEditText);
        portField.setText(String.valueOf(settings.getWiatagPort()));
        portField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String portNumber = portField.getText().toString();
                    // An emptied field falls back to the stored port and shows it again. For
                    // example, clearing the field while 5000 is stored puts "5000" back and saves
                    // 5000.
                    if (TextUtils.isEmpty(portNumber)) {
                        portNumber = String.valueOf(settings.getWiatagPort());
                        portField.setText(portNumber);
                    }
                    // The text is parsed as a decimal int before being stored. The same
                    // running-service restart as for the host follows.
                    int portNum = Integer.parseInt(portNumber);
                    settings.setWiatagPort(portNum);
                    if (CommonUtils.isServiceRunning(getContext(), WiaTagServiceImpl.class)) {
                        WiaTagServiceImpl.stopTracking(getContext());
                        WiaTagServiceImpl.startTracking(getContext());
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    protected View getThemedView() {
        // Supplies the header view to `ColorThemeFragment`; `getView` returns the view only after
        // `onCreateView` has returned it.
        return getView().findViewById(R.id.settingsHeader);
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    }
}
