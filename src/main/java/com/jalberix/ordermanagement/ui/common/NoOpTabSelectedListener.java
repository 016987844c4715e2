package com.jalberix.ordermanagement.ui.common;

import com.google.android.material.tabs.TabLayout;

/**
 * A tab listener that does nothing; subclasses override only the callbacks they need.
 */
public class NoOpTabSelectedListener implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
