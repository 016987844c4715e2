/*
 * Feeds a pager with one OrderItemFragment per order, built anew on demand. setOrders replaces the
 * list, derives the warehouse flag and the active index, and forces every page to be rebuilt.
 */
package com.jalberix.ordermanagement.ui;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.ui.fragments.OrderItemFragment;
import com.jalberix.ordermanagement.util.OrderUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderPagerAdapter extends FragmentStatePagerAdapter {

    private List<Order> orders;
    private boolean expanded;
    private int selectedPosition;
    private boolean firstIsWarehouse;

    public OrderPagerAdapter(FragmentManager fm) {
        super(fm);
        orders = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        OrderItemFragment fragment = new OrderItemFragment();
        // Only the page at selectedPosition is marked, and only when expanded is set; with
        // expanded true and an active index of 2, page 2 gets true and every other page gets
        // false.
        fragment.setData(orders.get(position), position == selectedPosition && expanded, firstIsWarehouse, expanded, position);
        return fragment;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    public void setOrders(List<Order> orders, boolean expanded) {
        this.orders = orders;
        // Decided by the first order alone; an empty list gives false.
        firstIsWarehouse = !orders.isEmpty() && OrderUtils.isWarehouseOrder(orders.get(0));
        this.expanded = expanded;
        // Kept from setOrders so that getItem can compare each page position against it.
        selectedPosition = OrderUtils.indexOfActive(orders);
        notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no page state, so pages are rebuilt only from the order list.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop every page on notifyDataSetChanged and call getItem
        // again, which is how setOrders refreshes all pages.
        return POSITION_NONE;
    }

}
