/*
 * Shows one order as a list row. setData stores the order and its display flags, and onCreateView
 * inflates the row and binds it through OrderViewHolder. A click logs an event and opens the
 * order's detail screen. setData must run before the view is created, because without an order the
 * row stays unbound and gets no click listener.
 */
package com.jalberix.ordermanagement.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.analytics.EventTracker;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.ui.BaseFragmentActivity;
import com.jalberix.ordermanagement.ui.main.OrderDetailFragment;
import com.jalberix.ordermanagement.ui.main.OrderViewHolder;

public class OrderItemFragment extends Fragment {

    private Order order;
    private boolean showStatus;
    private boolean firstIsWarehouse;
    private boolean showLabel;
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_order, container, false);
        if (order != null) {
            OrderViewHolder holder = new OrderViewHolder(view, false);
            // position is the value given to setData. It is also passed on to the detail screen
            // when the row is clicked.
            holder.bind(getContext(), order, showLabel, showStatus, false, firstIsWarehouse, position);
            view.setOnClickListener(new OrderClickListener());
        }
        return view;
    }

    public void setData(Order order, boolean showStatus, boolean firstIsWarehouse, boolean showLabel, int position) {
        this.order = order;
        this.showStatus = showStatus;
        this.firstIsWarehouse = firstIsWarehouse;
        this.showLabel = showLabel;
        this.position = position;
    }

    private class OrderClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // The fields are read at click time, so a later setData call changes which order
            // opens.
            if (order != null) {
                OrderApp.getEventTracker(getActivity()).trackOrderClick(EventTracker.OrderClick.CLICK_TOP);
                BaseFragmentActivity.start(getActivity(), OrderDetailFragment.class, OrderDetailFragment.buildArguments(order, firstIsWarehouse, position));
            }
        }
    }
}
