/*
 * Lists the seven home-screen tabs, each tied to the Fragment class that shows it, which callers
 * read through getFragmentClass.
 */
package com.jalberix.ordermanagement.ui;

import androidx.fragment.app.Fragment;

import com.jalberix.ordermanagement.ui.chat.ChatFragment;
import com.jalberix.ordermanagement.ui.fragments.OrderMapPagerFragment;
import com.jalberix.ordermanagement.ui.fragments.SignatureFragment;
import com.jalberix.ordermanagement.ui.fragments.TrackingMapFragment;
import com.jalberix.ordermanagement.ui.main.OrderDetailFragment;
import com.jalberix.ordermanagement.ui.main.OrdersFragment;
import com.jalberix.ordermanagement.ui.main.RoutesListFragment;

public enum HomeTab {

    ROUTES(RoutesListFragment.class),
    ORDERS(OrdersFragment.class),
    MAP(TrackingMapFragment.class),
    PAGER_INFO_MAP(OrderMapPagerFragment.class),
    CHAT(ChatFragment.class),
    ORDER_INFO(OrderDetailFragment.class),
    SIGNATURE(SignatureFragment.class);

    /**
     * Fixed per constant; for example, ORDERS always yields OrdersFragment.
     */
    private final Class<? extends Fragment> fragmentClass;

    HomeTab(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public final Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

}
