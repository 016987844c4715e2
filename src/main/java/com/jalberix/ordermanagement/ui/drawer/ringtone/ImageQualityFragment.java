/*
 * Shows a radio group for choosing image quality, with the stored value pre-selected by matching a
 * button tag. Each user pick saves the new quality and raises the store's quality-changed flag. It
 * also keeps a readable label of the pick, which `onStop` sends to the event tracker once and then
 * clears.
 */
package com.jalberix.ordermanagement.ui.drawer.ringtone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.analytics.EventTracker;
import com.jalberix.ordermanagement.display.ImageQualityLabels;
import com.jalberix.ordermanagement.ui.fragments.ColorThemeFragment;

public class ImageQualityFragment extends ColorThemeFragment {
    /**
     * Holds the label of the latest pick, or null until the user changes the selection. Several
     * changes in one visit therefore report only the last one.
     */
    private String selectedQuality;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained fragment keeps `selectedQuality` across activity recreation, so a pick made
        // before a rotation is still tracked at the next stop.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_image_quality, null, false);
        rootView.findViewById(R.id.backButton).setOnClickListener(new BackClickListener());
        SettingsStore settings = OrderApp.getSettingsStore(getActivity());
        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.photoGroup);
        // Each button's tag holds a quality value as text; a stored 2 selects the button tagged
        // "2".
        RadioButton radioButton = (RadioButton) radioGroup.findViewWithTag(String.valueOf(settings.getImageQuality()));
        radioButton.setChecked(true);
        // The listener is attached after the stored value is checked, so opening the screen does
        // not save, flag or track anything.
        radioGroup.setOnCheckedChangeListener(new QualityCheckedListener());
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // `isEmpty` is true for null, so leaving without a change tracks nothing. Clearing the
        // field afterwards keeps a later stop from reporting the same pick again.
        if (!TextUtils.isEmpty(selectedQuality)) {
            OrderApp.getEventTracker(getActivity()).trackSettingValue(EventTracker.SettingValue.PHOTO_QUALITY, selectedQuality);
            selectedQuality = null;
        }
    }

    @Override
    protected View getThemedView() {
        return getView().findViewById(R.id.settingsHeader);
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    }

    private class QualityCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // Turns the checked button's tag back into a number, for example "2" into 2. That
            // number is then both stored and converted to the label used for tracking.
            Integer newQuality = Integer.valueOf(group.findViewById(checkedId).getTag().toString());
            selectedQuality = new ImageQualityLabels().toLabel(newQuality);
            OrderApp.getSettingsStore(getActivity()).setImageQuality(newQuality);
            // The changed flag is raised on each pick and never cleared in this fragment.
            OrderApp.getSettingsStore(getActivity()).setImageQualityChanged(true);
        }
    }
}
