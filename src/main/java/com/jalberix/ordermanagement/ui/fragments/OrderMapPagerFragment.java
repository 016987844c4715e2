/*
 * Pairs a map with a horizontal ViewPager of order pages and keeps the pager page, the selected
 * index and the map camera in step. selectOrder sets the index, posts a page change and moves the
 * camera. A user swipe arrives in PageChangeListener, which records the index and then, after a
 * 200 ms debounce on the shared handler, redraws markers and moves the camera. onCreatedView
 * builds a new adapter, while onNotCreatedView reattaches the existing one to the freshly inflated
 * pager. Map controls stay hidden until the map reports ready.
 */
package com.jalberix.ordermanagement.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.analytics.EventTracker;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.ui.OrderPagerAdapter;
import com.jalberix.ordermanagement.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderMapPagerFragment extends TrackingMapFragment {

    private OrderPagerAdapter pagerAdapter;
    private Handler handler = new Handler();
    private ViewPager viewPager;
    private PageChangeListener pageChangeListener;

    @Override
    protected void updateAfterOrders(List<Order> orders, boolean needPreservePosition, boolean updateViewPager) {
        pagerAdapter.setOrders(orders, updateViewPager);
        if (!needPreservePosition) {
            viewPager.setCurrentItem(0);
            selectOrder(0);
        }
    }

    @Override
    public void selectOrder(int index) {
        setSelectedIndex(index);
        scrollToPage(index);
        moveCameraToSelectedOrder();
    }

    @Override
    public void clearOrders() {
        // The adapter is only built in onCreatedView, so it can still be null here.
        super.clearOrders();
        if (pagerAdapter != null) {
            pagerAdapter.setOrders(new ArrayList<Order>(), false);
        }
    }

    @Override
    protected void onCreatedView(View view) {
        // Uses the child fragment manager, so the order pages are nested fragments owned by this
        // one.
        pagerAdapter = new OrderPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onNotCreatedView(View view) {
        viewPager.setAdapter(pagerAdapter);
    }

    private void scrollToPage(final int index) {
        // Posting defers the page change to the pager's message queue, so it runs after the work
        // already queued there.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(index);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager_info_map, container, false);

        setupMap(view);
        setupViewPager(view);
        // Kept hidden until onMapReady sets their padding and shows them.
        ViewUtils.setVisible(false,view.findViewById(R.id.mapControls));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops any pending debounced redraw, so it cannot run against a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The map callback can arrive after the view is gone, in which case nothing is padded or
        // shown.
        if (getView() != null) {
            // Reserves 48 dp at the bottom of both the map and its controls, so they move up
            // together.
            int paddingSpace = ViewUtils.dpToPx(48);

            googleMap.setPadding(0, 0, 0, paddingSpace);
            getView().findViewById(R.id.mapControls).setPadding(0, 0, 0, paddingSpace);

            ViewUtils.setVisible(true,getView().findViewById(R.id.mapControls));
        }
    }

    private void setupViewPager(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        // With clipping off, the side padding lets neighbouring pages show at the left and right
        // edges.
        viewPager.setClipToPadding(false);

        int sidePadding = getResources().getDimensionPixelSize(R.dimen.map_viewpager_side_padding);
        viewPager.setPadding(sidePadding, 0, sidePadding, 0);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Every page selection is tracked as a flip while this is true; it is reset to true after
         * each selection.
         */
        private boolean userScrolling = true;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            if (userScrolling) {
                OrderApp.getEventTracker(getActivity()).trackOrderClick(EventTracker.OrderClick.FLIP);
            }
            userScrolling = true;

            setSelectedIndex(position);

            // Debounce marker redraw and camera move
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    redrawOrderMarkers(false);
                    moveCameraToSelectedOrder();
                }
            }, 200);
        }

    }

}
