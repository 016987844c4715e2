/*
 * Holds home-screen order state that must survive configuration changes: the keys, the orders
 * grouped per key, and the current and selected key, position and tab. The instance is retained,
 * so HomeActivity gets the same object and data back after recreation. reset puts every field
 * except tab into an empty or -1 state.
 */
package com.jalberix.ordermanagement.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.ui.main.HomeActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataFragment extends Fragment {

    /**
     * Kept exactly as passed to setKeys; nothing here checks it against the keys of ordersByKey.
     */
    private Long[] keys;
    private Map<Long, List<Order>> ordersByKey;

    private int position;
    private long currentKey;
    private long selectedKey;
    private HomeTab tab;
    private int pendingPosition;

    public Long[] getKeys() {
        return keys;
    }

    public Map<Long, List<Order>> getOrdersByKey() {
        return ordersByKey;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host fails at once, so the rest of the code can rely on the host being
        // HomeActivity.
        if (!(activity instanceof HomeActivity)) {
            throw new IllegalStateException("DataFragment must be attached to HomeActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance is not destroyed on activity recreation, so onCreate, and with it
        // this reset, runs only once per instance.
        setRetainInstance(true);
        reset();
        tab = HomeTab.ORDERS;
    }

    public boolean isCurrentSelected() {
        // After reset both keys are -1, so this returns true even though nothing has been
        // selected.
        return selectedKey == currentKey;
    }

    public boolean hasNoOrders() {
        // reset never leaves the map null; null can only come from setOrdersByKey(null).
        return (ordersByKey == null) || ordersByKey.isEmpty();
    }

    public void setKeys(Long[] keys) {
        this.keys = keys;
    }

    public void setOrdersByKey(Map<Long, List<Order>> ordersByKey) {
        this.ordersByKey = ordersByKey;
    }

    public void reset() {
        keys = new Long[0];
        ordersByKey = new HashMap<>();

        position = -1;
        pendingPosition = -1;

        currentKey = -1L;
        selectedKey = -1L;
    }

    public boolean containsKey(long key) {
        // The long is boxed to Long for the lookup, which matches the map's key type.
        return ordersByKey != null && ordersByKey.containsKey(key);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getCurrentKey() {
        return currentKey;
    }

    public void setCurrentKey(long currentKey) {
        this.currentKey = currentKey;
    }

    public long getSelectedKey() {
        return selectedKey;
    }

    public void setSelectedKey(long selectedKey) {
        this.selectedKey = selectedKey;
    }

    public HomeTab getTab() {
        return tab;
    }

    public void setTab(HomeTab tab) {
        this.tab = tab;
    }

    public void setPendingPosition(int pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

}
