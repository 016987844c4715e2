/*
 * Runs the settings screen that turns an admin password on or off and picks which settings
 * (notifications, map layers, image quality and tracker mode changes) are locked for the user. The
 * switch, the password row and four checked items all read from and write to a `SettingsStore`
 * that `onCreateView` fetches. The dependent controls are enabled only while the admin password is
 * on. Turning the switch on with no stored password opens a `PasswordInputDialog`. Its callback
 * saves the flag and the password, or quietly turns the switch back off on cancel.
 * `onPreferenceChanged` keeps the enabled state and the shown password in step with later store
 * changes.
 */
package com.jalberix.ordermanagement.ui.drawer.ringtone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.analytics.EventTracker;
import com.jalberix.ordermanagement.ui.fragments.ColorThemeFragment;
import com.jalberix.ordermanagement.ui.listeners.CheckedTextClickListener;
import com.jalberix.ordermanagement.util.ToastUtils;

public class AdminPasswordFragment extends ColorThemeFragment {
    /**
     * Assigned in `onCreateView` and read by `bindCheckedViews` and the listeners, so none of them
     * may run before the view has been created.
     */
    private SettingsStore settings;
    private SwitchCompat adminPasswordSwitch;
    private CheckedTextView ringtonesView;
    private CheckedTextView mapLayersView;
    private CheckedTextView imageQualityView;
    private CheckedTextView trackerView;
    private TextView passwordLabel;
    private TextView passwordValueView;
    private View passwordContainer;

    /**
     * Applies one enabled state to the four lock items and the password row together. A disabled
     * view does not fire its click listener, so while the admin password is off the password
     * dialog cannot be opened from the row.
     */
    private void setControlsEnabled(boolean enabled) {
        ringtonesView.setEnabled(enabled);
        mapLayersView.setEnabled(enabled);
        imageQualityView.setEnabled(enabled);
        trackerView.setEnabled(enabled);
        passwordLabel.setEnabled(enabled);
        passwordValueView.setEnabled(enabled);
        passwordContainer.setEnabled(enabled);
    }

    /**
     * Finds the four lock items, checks each one whose setting is unavailable, gives them a single
     * shared listener and finally applies the stored enabled state.
     */
    private void bindCheckedViews(View rootView) {
        // A checked item means the setting is not available to the user
        ringtonesView = rootView.findViewById(R.id.ringtonesCheckedTextView);
        ringtonesView.setChecked(!settings.isNotificationSettingsAvailable());
        mapLayersView = rootView.findViewById(R.id.mapLayersCheckedTextView);
        mapLayersView.setChecked(!settings.isMapLayerSettingsAvailable());
        imageQualityView = rootView.findViewById(R.id.imageQualityCheckedTextView);
        imageQualityView.setChecked(!settings.isImageQualitySettingsAvailable());
        trackerView = rootView.findViewById(R.id.trackerCheckedTextView);
        trackerView.setChecked(!settings.isTrackerModeChangingAvailable());
        // One listener instance serves all four items and tells them apart by view id in
        // `onCheckChanged`.
        CheckedTextViewListener clickListener = new CheckedTextViewListener();
        ringtonesView.setOnClickListener(clickListener);
        mapLayersView.setOnClickListener(clickListener);
        imageQualityView.setOnClickListener(clickListener);
        trackerView.setOnClickListener(clickListener);
        setControlsEnabled(settings.isAdminPasswordEnabled());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object survives activity recreation, so its fields outlive each view;
        // `onCreateView` reassigns every view field when the layout is rebuilt.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_admin_password, null, false);
        rootView.findViewById(R.id.backButton).setOnClickListener(new BackClickListener());
        // The store has to be fetched before the switch, the password text and `bindCheckedViews`
        // read from it.
        settings = OrderApp.getSettingsStore(getActivity());
        adminPasswordSwitch = (SwitchCompat) rootView.findViewById(R.id.adminPasswordSwitch);
        // The stored state is set before the listener is attached, so opening the screen neither
        // opens the dialog nor saves or tracks anything.
        adminPasswordSwitch.setChecked(settings.isAdminPasswordEnabled());
        adminPasswordSwitch.setOnCheckedChangeListener(new SwitchCheckedListener());
        passwordLabel = (TextView) rootView.findViewById(R.id.passwordTextView);
        passwordValueView = (TextView) rootView.findViewById(R.id.passwordValueTextView);
        passwordValueView.setText(settings.getAdminPassword());
        passwordContainer = rootView.findViewById(R.id.passwordContainer);
        passwordContainer.setOnClickListener(new PasswordClickListener());
        // Runs last because its `setControlsEnabled` call touches `passwordLabel`,
        // `passwordValueView` and `passwordContainer`, which must already be found.
        bindCheckedViews(rootView);
        return rootView;
    }

    @Override
    protected View getThemedView() {
        // Supplies the header view to `ColorThemeFragment`; `getView` returns the view only after
        // `onCreateView` has returned it.
        return getView().findViewById(R.id.settingsHeader);
    }

    @Override
    protected void onPreferenceChanged(@NonNull String key) {
        SettingsStore settings = OrderApp.getSettingsStore(getContext());
        if (settings.isAdminPasswordEnableKey(key)) {
            setControlsEnabled(settings.isAdminPasswordEnabled());
        }
        if (settings.isAdminPasswordKey(key)) {
            passwordValueView.setText(settings.getAdminPassword());
        }
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    }

    private class PasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opened with `adminEnabled` false, so a valid entry only replaces the password and a
            // cancel leaves the switch alone.
            PasswordInputDialog dialog = PasswordInputDialog.newInstance(new PasswordDialogCallback(false));
            dialog.show(getFragmentManager(), PasswordInputDialog.class.getName());
        }
    }

    private class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning on with a null or empty stored password saves nothing yet and asks for a
            // password first; the switch stays visually on until the dialog reports an entry or a
            // cancel. Every other case saves the flag straight away and re-enables or disables the
            // controls; turning off keeps the stored password.
            if (isChecked && TextUtils.isEmpty(settings.getAdminPassword())) {
                PasswordInputDialog dialog = PasswordInputDialog.newInstance(new PasswordDialogCallback(true));
                dialog.show(getFragmentManager(), PasswordInputDialog.class.getName());
            } else {
                OrderApp.getEventTracker(getActivity()).trackSettingSwitch(EventTracker.SettingSwitch.ADMIN_STATUS, isChecked);
                settings.setAdminPasswordEnable(isChecked);
                setControlsEnabled(isChecked);
            }
        }
    }

    /**
     * When `adminEnabled` is true the dialog was opened from the switch. A valid password then
     * also switches the admin password on, and a cancel turns the switch back off.
     */
    private class PasswordDialogCallback implements PasswordInputDialog.PasswordListener {
        private boolean adminEnabled;

        PasswordDialogCallback(boolean adminEnabled) {
            this.adminEnabled = adminEnabled;
        }

        // Sets the switch state without notifying its listener
        private void restoreSwitch(boolean checked) {
            // Without detaching, `setChecked` would run `SwitchCheckedListener` and save and track
            // an off state. A fresh listener is attached afterwards so that later taps behave
            // normally.
            adminPasswordSwitch.setOnCheckedChangeListener(null);
            adminPasswordSwitch.setChecked(checked);
            adminPasswordSwitch.setOnCheckedChangeListener(new SwitchCheckedListener());
        }

        @Override
        public void onPasswordEntered(DialogInterface dialog, String password) {
            // An empty entry only shows a toast and leaves the dialog open, because its positive
            // button does not dismiss by itself.
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast(getActivity(), R.string.error_empty_password);
            } else {
                if (adminEnabled) {
                    // The enable flag is saved before the password. This method does not call
                    // `setControlsEnabled`; the controls and the password text follow through
                    // `onPreferenceChanged` when the store reports these keys.
                    OrderApp.getSettingsStore(getActivity()).setAdminPasswordEnable(true);
                    OrderApp.getEventTracker(getActivity()).trackSettingSwitch(EventTracker.SettingSwitch.ADMIN_STATUS, true);
                }
                OrderApp.getSettingsStore(getActivity()).setAdminPassword(password);
                // The dialog is dismissed only after saving, since only this callback decides when
                // it closes.
                dialog.dismiss();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Only the switch flow reverts anything; cancelling from the password row keeps the
            // current state.
            if (adminEnabled) {
                restoreSwitch(false);
            }
        }
    }

    private class CheckedTextViewListener extends CheckedTextClickListener {
        @Override
        public void onCheckChanged(CheckedTextView checkedTextView, boolean newValue) {
            // A checked item means locked, so the stored availability is the negation of
            // `newValue`. For example, checking the map layers item stores
            // `setMapLayerSettingsAvailable(false)`. Ids not listed here are ignored.
            switch(checkedTextView.getId()) {
                case R.id.imageQualityCheckedTextView:
                    settings.setImageQualitySettingsAvailable(!newValue);
                    break;
                case R.id.mapLayersCheckedTextView:
                    settings.setMapLayerSettingsAvailable(!newValue);
                    break;
                case R.id.ringtonesCheckedTextView:
                    settings.setNotificationSettingsAvailable(!newValue);
                    break;
                case R.id.trackerCheckedTextView:
                    settings.setTrackerModeChangingAvailable(!newValue);
                    break;
            }
        }
    }
}
