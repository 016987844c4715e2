/*
 * Shows a radio group for choosing the map layer, with the stored layer pre-selected by matching a
 * button tag. Each user pick saves the layer number at once and keeps its display name. `onStop`
 * sends that name to the event tracker once and clears it.
 */
package com.jalberix.ordermanagement.ui.drawer.ringtone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.display.MapLayerNames;
import com.jalberix.ordermanagement.analytics.EventTracker;
import com.jalberix.ordermanagement.ui.fragments.ColorThemeFragment;

public class MapLayerFragment extends ColorThemeFragment {
    /**
     * Holds the name of the latest pick, or null when nothing has changed since the last stop.
     * Only the final choice of a visit is tracked.
     */
    private String selectedLayer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_map_layer, null, false);
        rootView.findViewById(R.id.backButton).setOnClickListener(new BackClickListener());
        SettingsStore settings = OrderApp.getSettingsStore(getActivity());
        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.mapGroup);
        // Button tags hold layer numbers as text; a stored 1 selects the button tagged "1". The
        // listener is attached only afterwards, so this preset is not saved or tracked.
        RadioButton radioButton = (RadioButton) radioGroup.findViewWithTag(String.valueOf(settings.getMapLayer()));
        radioButton.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new LayerCheckedListener());
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null or empty name means no pick was made, so nothing is tracked. Resetting the field
        // stops a repeated report on the next stop.
        if (!TextUtils.isEmpty(selectedLayer)) {
            OrderApp.getEventTracker(getActivity()).trackSettingValue(EventTracker.SettingValue.MAP_LAYER, selectedLayer);
            selectedLayer = null;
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

    private class LayerCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // The tag text is parsed back to the layer number, then turned into a name using the
            // activity's context and stored.
            Integer newLayer = Integer.valueOf(radioGroup.findViewById(checkedId).getTag().toString());
            selectedLayer = new MapLayerNames(getActivity()).toName(newLayer);
            OrderApp.getSettingsStore(getActivity()).setMapLayer(newLayer);
        }
    }
}
