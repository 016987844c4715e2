/*
 * Places and swaps the home screen's fragments (routes list, orders list, pager map, tracking map,
 * chat, order detail and signature) inside the activity's containers, each tagged with its HomeTab
 * name. Every lookup goes through those tags in the activity's support fragment manager, so the
 * tags are the only state shared between calls besides the pending order fields. Tablets put the
 * map and chat in the right container and the detail and signature in the top container, while
 * phones use the pager map in the main container. handleBackPressed closes these layers one at a
 * time in a fixed priority order.
 */
package com.jalberix.ordermanagement.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.model.order.Params;
import com.jalberix.ordermanagement.ui.chat.ChatFragment;
import com.jalberix.ordermanagement.ui.fragments.OrderMapPagerFragment;
import com.jalberix.ordermanagement.ui.fragments.SignatureFragment;
import com.jalberix.ordermanagement.ui.fragments.TrackingMapFragment;
import com.jalberix.ordermanagement.ui.main.HomeActivity;
import com.jalberix.ordermanagement.ui.main.OrderDetailFragment;
import com.jalberix.ordermanagement.ui.main.OrdersFragment;
import com.jalberix.ordermanagement.ui.main.OrdersView;
import com.jalberix.ordermanagement.ui.main.RoutesListFragment;
import com.jalberix.ordermanagement.ui.main.RoutesListView;
import com.jalberix.ordermanagement.util.CommonUtils;
import com.jalberix.ordermanagement.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HomeNavigator {
    /**
     * Supplies the fragment manager, the class loader, the orientation calls and the toolbar, tab
     * and drawer callbacks used throughout.
     */
    @NotNull
    private final HomeActivity activity;
    /**
     * Last order given to showOrderInfo; it is written even when that order is null.
     */
    private Order pendingOrder;
    private boolean pendingFirstIsWarehouse;
    /**
     * Position passed on to the detail fragment's arguments together with the order and the
     * warehouse flag.
     */
    private int pendingPosition;

    /**
     * Only stores the activity; the fragment manager is looked up again on every call rather than
     * cached.
     */
    public HomeNavigator(@NotNull HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Back step for an open chat: detaches it, shows the map again, then restores the chat icon
     * and the toolbar.
     */
    private final void restoreMapScreen() {
        this.removeChat();
        this.activity.resetChatIcon();
        this.activity.setupToolbar();
    }

    /**
     * Delegates to the detail fragment first, so it can consume the press before the drawers are
     * reset.
     */
    private final void backFromOrderInfo() {
        this.handleBack(false);
    }

    /**
     * Back step from orders to routes; the tab indicator is switched only after both transactions
     * are committed.
     */
    private final void switchToRoutes() {
        this.removeOrders();
        this.showRoutesList();
        this.activity.switchTab(HomeTab.ROUTES);
    }

    /**
     * Runs only after isPagerInfoMapAdded returned true, so the fragment is expected to exist;
     * Intrinsics.throwNpe throws a NullPointerException if it does not. The map's selection is
     * cleared before detaching it, so a later attach starts with nothing selected.
     */
    private final void switchToOrders() {
        TrackingMapFragment pagerInfoMap = this.findPagerInfoMap();
        if (pagerInfoMap == null) {
            Intrinsics.throwNpe();
        }

        pagerInfoMap.clearSelection();
        this.hidePagerInfoMap();
        this.showOrdersList();
        this.activity.switchTab(HomeTab.ORDERS);
    }

    /**
     * Removes the signature and restores the map controls, then hides rather than removes the
     * detail, so it stays in place under the tag.
     */
    private final void dismissSignature() {
        this.removeMapAndSignature();
        this.hideOrderInfo();
    }

    /**
     * Detaches rather than removes, so the fragment stays registered under its tag and a later
     * show call re-attaches that same instance instead of creating a new one; null is ignored.
     */
    private final void hideFragment(Fragment fragment) {
        if (fragment != null) {
            this.fragmentManager().beginTransaction().detach(fragment).commit();
        }

    }

    private final FragmentManager fragmentManager() {
        return this.activity.getSupportFragmentManager();
    }

    /**
     * Builds the fragment through the manager's FragmentFactory with the activity's class loader,
     * so fragments created here come from their class name rather than a constructor call.
     */
    private final Fragment instantiateFragment(FragmentManager manager, String className) {
        return manager.getFragmentFactory().instantiate(this.activity.getClassLoader(), className);
    }

    /**
     * With force false, an order detail fragment must exist (otherwise a NullPointerException is
     * thrown) and its onBackPressed decides whether the press is consumed. With force true the
     * detail is skipped and the drawers are always reset.
     */
    public final void handleBack(boolean force) {
        boolean consumed;
        if (!force) {
            OrderDetailFragment orderInfo = this.findOrderInfo();
            if (orderInfo == null) {
                Intrinsics.throwNpe();
            }

            consumed = orderInfo.onBackPressed();
        } else {
            consumed = false;
        }

        if (!consumed) {
            this.activity.resetDrawers();
        }

    }

    /**
     * Removes the orders list in its own transaction, then adds or re-attaches the routes list in
     * a second one; commit only schedules each transaction, so both are applied later in that
     * order.
     */
    public final void showRoutesList() {
        OrdersFragment orders = this.findOrders();
        if (orders != null) {
            this.fragmentManager().beginTransaction().remove(orders).commit();
        }

        FragmentTransaction transaction = this.fragmentManager().beginTransaction();
        RoutesListFragment routes = this.findRoutes();
        // First visit creates the routes fragment; after hideRoutes it is only detached and is
        // re-attached here.
        if (routes == null) {
            FragmentManager manager = this.fragmentManager();
            HomeTab navigation = HomeTab.ROUTES;
            String className = navigation.getFragmentClass().getName();
            transaction.add(R.id.fragmentContainer, this.instantiateFragment(manager, className), navigation.name());
        } else {
            transaction.attach(routes);
        }

        transaction.commit();
    }

    /**
     * When a chat exists the map must exist too, or a NullPointerException is thrown. The
     * orientation is reset whether or not a chat was found, undoing the landscape lock that
     * showChat sets.
     */
    public final void removeChat() {
        ChatFragment chat = this.findChat();
        if (chat != null) {
            TrackingMapFragment map = this.findMap();
            FragmentTransaction transaction = this.fragmentManager().beginTransaction().detach(chat);
            if (map == null) {
                Intrinsics.throwNpe();
            }

            transaction.show(map).commit();
        }

        CommonUtils.setOrientationForDevice(this.activity);
    }

    /**
     * Removes the map entirely, so the next showMap creates a fresh instance.
     */
    public final void hideMap() {
            TrackingMapFragment map = this.findMap();
            if (map != null) {
                fragmentManager()
                        .beginTransaction()
                        .remove(map)
                        .commit();
            }
    }

    /**
     * findMap is called again after the null check because each call does a fresh tag lookup; the
     * controls hidden by showOrderInfo or showSignature are turned back on before the detail is
     * removed.
     */
    public final void hideMapAndOrderInfo() {
        if (this.findMap() != null) {
            TrackingMapFragment map = this.findMap();
            if (map == null) {
                Intrinsics.throwNpe();
            }

            map.setControlsVisible(true);
        }

        OrderDetailFragment orderInfo = this.findOrderInfo();
        if (orderInfo != null) {
            this.fragmentManager().beginTransaction().remove(orderInfo).commit();
        }

    }

    /**
     * Full removal, unlike hideOrders, which only detaches.
     */
    public final void removeOrders() {
            OrdersFragment orders = this.findOrders();
            if (orders != null) {
                fragmentManager().beginTransaction().remove(orders).commit();
            }
    }

    public final void removeMapAndSignature() {
        if (this.findMap() != null) {
            TrackingMapFragment map = this.findMap();
            if (map == null) {
                Intrinsics.throwNpe();
            }

            map.setControlsVisible(true);
        }

        SignatureFragment signature = this.findSignature();
        if (signature != null) {
            this.fragmentManager().beginTransaction().remove(signature).commit();
        }
    }

    /**
     * Does nothing on phones. On tablets it locks landscape, then hides the map (which must exist)
     * in the same transaction that adds or attaches the chat, so the map keeps its state and
     * removeChat can show it again.
     */
    public final void showChat() {
        if (CommonUtils.isTablet(this.activity)) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            TrackingMapFragment map = this.findMap();
            FragmentTransaction transaction = this.fragmentManager().beginTransaction();
            if (map == null) {
                Intrinsics.throwNpe();
            }

            transaction.hide(map);
            ChatFragment chat = this.findChat();
            if (chat == null) {
                FragmentManager manager = this.fragmentManager();
                HomeTab navigation = HomeTab.CHAT;
                String className = navigation.getFragmentClass().getName();
                transaction.add(R.id.rightContainer, this.instantiateFragment(manager, className), navigation.name());
            } else {
                transaction.attach(chat);
            }

            transaction.commit();
        }
    }

    /**
     * Adds the map to the right container on first use, or re-attaches an existing instance, in
     * one transaction.
     */
    public final void showMap() {
        FragmentTransaction transaction = this.fragmentManager().beginTransaction();
        TrackingMapFragment map = this.findMap();
        if (map == null) {
            FragmentManager manager = fragmentManager();
            HomeTab navigation = HomeTab.MAP;
            String className = navigation.getFragmentClass().getName();
            transaction.add(R.id.rightContainer, this.instantiateFragment(manager, className), navigation.name());
        } else {
            transaction.attach(map);
        }

        transaction.commit();
    }

    /**
     * Stores the arguments first, then acts only for a non-null order on a tablet; phones get no
     * fragment here. Each call adds a new detail fragment to the top container under the
     * ORDER_INFO tag, hiding the map controls first so they do not show through.
     */
    public final void showOrderInfo(@Nullable Order order, boolean firstIsWarehouse, int position) {
        this.pendingOrder = order;
        this.pendingFirstIsWarehouse = firstIsWarehouse;
        this.pendingPosition = position;
        if (order != null) {
            if (CommonUtils.isTablet(this.activity)) {
                if (this.findMap() != null) {
                    TrackingMapFragment map = this.findMap();
                    if (map == null) {
                        Intrinsics.throwNpe();
                    }

                    map.setControlsVisible(false);
                }

                Fragment orderInfoFragment = new OrderDetailFragment();
                // the fourth argument is left at its default value
                orderInfoFragment.setArguments(OrderDetailFragment.buildArguments(this.pendingOrder, this.pendingFirstIsWarehouse, this.pendingPosition, 0));
                this.fragmentManager().beginTransaction().add(R.id.topContainer, orderInfoFragment, HomeTab.ORDER_INFO.name()).commit();
            }

        }
    }

    /**
     * Same add-or-attach pattern as the routes list, so an orders list that was only detached by
     * hideOrders is reused.
     */
    public final void showOrdersList() {
            FragmentTransaction transaction = fragmentManager().beginTransaction();
            OrdersFragment orders = this.findOrders();
            if (orders == null) {
                FragmentManager manager = this.fragmentManager();
                HomeTab navigation = HomeTab.ORDERS;
                String className = navigation.getFragmentClass().getName();
                transaction.add(R.id.fragmentContainer, this.instantiateFragment(manager, className), navigation.name());
            } else {
                transaction.attach(orders);
            }

            transaction.commit();
    }

    /**
     * Adds the pager map to the main container or re-attaches the detached instance left by
     * hidePagerInfoMap.
     */
    public final void showPagerInfoMap() {
            FragmentTransaction transaction = this.fragmentManager().beginTransaction();
            OrderMapPagerFragment pagerInfoMap = this.findPagerInfoMap();
            if (pagerInfoMap == null) {
                FragmentManager manager = this.fragmentManager();
                HomeTab navigation = HomeTab.PAGER_INFO_MAP;
                String className = navigation.getFragmentClass().getName();
                transaction.add(R.id.fragmentContainer, this.instantiateFragment(manager, className), navigation.name());
            } else {
                transaction.attach(pagerInfoMap);
            }

        transaction.commit();
    }

    /**
     * Acts only on tablets. The orientation passed on locks the current one: a portrait
     * configuration gives sensor portrait, anything else gives sensor landscape. The order's
     * params must be non-null or a NullPointerException is thrown, and their N value goes to the
     * new signature fragment.
     */
    public final void showSignature(@NotNull Order order, boolean lowReceptionMode) {
        int orientation;
        if (CommonUtils.isTablet(this.activity)) {
            if (this.findMap() != null) {
                TrackingMapFragment map = this.findMap();
                if (map == null) {
                    Intrinsics.throwNpe();
                }

                map.setControlsVisible(false);
            }

            if (CommonUtils.isTablet(this.activity)) {
                Resources resources = this.activity.getResources();
                orientation = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else {
                orientation = CommonUtils.getScreenOrientation(this.activity);
            }

            FragmentTransaction transaction = this.fragmentManager().beginTransaction();
            Params params = order.getP();
            if (params == null) {
                Intrinsics.throwNpe();
            }

            SignatureFragment signature = SignatureFragment.newInstance(params.getN(), lowReceptionMode, orientation);
            transaction.add(R.id.topContainer, signature, HomeTab.SIGNATURE.name()).commit();
        }
    }

    /**
     * Counterpart to hideOrderInfo and detachOrderInfo; it shows a hidden detail without
     * recreating it.
     */
    public final void resumeOrderInfo() {
        OrderDetailFragment orderInfo = this.findOrderInfo();
        if (orderInfo != null) {
            this.fragmentManager().beginTransaction().show(orderInfo).commit();
        }

    }

    public final void hideOrderInfo() {
        OrderDetailFragment orderInfo = this.findOrderInfo();
        if (orderInfo != null) {
            this.fragmentManager().beginTransaction().hide(orderInfo).commit();
        }
    }

    /**
     * The three hide methods detach, so the matching show method can re-attach the same instance.
     */
    public final void hideOrders() {
        hideFragment(this.findOrders());
    }

    public final void hidePagerInfoMap() {
        hideFragment(this.findPagerInfoMap());
    }

    public final void hideRoutes() {
        hideFragment(this.findRoutes());
    }

    /**
     * Each find method casts whatever is stored under the tag, so a tag must only ever be used for
     * its own fragment class.
     */
    @Nullable
    public final ChatFragment findChat() {
        return (ChatFragment)this.fragmentManager().findFragmentByTag(HomeTab.CHAT.name());
    }

    public final TrackingMapFragment findMap() {
        return (TrackingMapFragment)this.fragmentManager().findFragmentByTag(HomeTab.MAP.name());
    }

    public final OrderDetailFragment findOrderInfo() {
        return (OrderDetailFragment)this.fragmentManager().findFragmentByTag(HomeTab.ORDER_INFO.name());
    }

    public final OrdersFragment findOrders() {
        return (OrdersFragment)this.fragmentManager().findFragmentByTag(HomeTab.ORDERS.name());
    }

    /**
     * Orders counts whenever it is found, even detached; the pager map counts only when visible
     * (phones only) and the map only when visible (tablets only). A phone with orders and a
     * visible pager map gives two entries; a tablet with orders and a visible map also gives two.
     * The pager map and map entries compile only because both classes are OrdersView.
     */
    @NotNull
    public final List<OrdersView> visibleMainFragments() {
        List<OrdersView> available = new ArrayList<>();
        if (this.findOrders() != null) {
            available.add(this.findOrders());
        }

        if (this.isPagerInfoMapVisible()) {
            available.add(this.findPagerInfoMap());
        }

        if (this.isMapVisible()) {
            available.add(this.findMap());
        }

        return available;
    }

    public final OrderMapPagerFragment findPagerInfoMap() {
        return (OrderMapPagerFragment)this.fragmentManager().findFragmentByTag(HomeTab.PAGER_INFO_MAP.name());
    }

    public final RoutesListFragment findRoutes() {
        return (RoutesListFragment)this.fragmentManager().findFragmentByTag(HomeTab.ROUTES.name());
    }

    /**
     * Holds one entry when a routes fragment is registered under its tag, whether attached or
     * detached, and none otherwise.
     */
    @NotNull
    public final List<RoutesListView> visibleRoutes() {
        List<RoutesListView> available = new ArrayList<>();
        if (this.findRoutes() != null) {
            available.add(this.findRoutes());
        }

        return available;
    }

    public final SignatureFragment findSignature() {
        return (SignatureFragment)this.fragmentManager().findFragmentByTag(HomeTab.SIGNATURE.name());
    }

    /**
     * Hides rather than detaches, exactly like hideOrderInfo, so the detail keeps its view and
     * resumeOrderInfo can show it again.
     */
    public final void detachOrderInfo() {
        OrderDetailFragment orderInfo = this.findOrderInfo();
        if (orderInfo != null) {
            this.fragmentManager().beginTransaction().hide(orderInfo).commit();
        }

    }

    /**
     * Tablet only; a chat that is hidden still counts as added, while a detached one does not.
     */
    public final boolean isChatAdded() {
        if (CommonUtils.isTablet(this.activity)) {
            Fragment fragment = this.findChat();
            if (fragment != null && fragment.isAdded()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Chat, map, detail and signature visibility are reported only on tablets; on phones these
     * checks are always false.
     */
    public final boolean isChatVisible() {
        if (CommonUtils.isTablet(this.activity)) {
            Fragment fragment = this.findChat();
            if (fragment != null && fragment.isVisible()) {
                return true;
            }
        }

        return false;
    }

    public final boolean isMapVisible() {
        if (CommonUtils.isTablet(this.activity)) {
            Fragment fragment = this.findMap();
            if (fragment != null && fragment.isVisible()) {
                return true;
            }
        }

        return false;
    }

    public final boolean isOrderInfoVisible() {
        if (CommonUtils.isTablet(this.activity)) {
            Fragment fragment = this.findOrderInfo();
            if (fragment != null && fragment.isVisible()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checked on both device kinds, unlike the other added and visible checks.
     */
    public final boolean isOrdersAdded() {
        Fragment fragment = this.findOrders();
        return fragment != null && fragment.isAdded();
    }

    /**
     * The pager map exists only on phones, so tablets always get false.
     */
    public final boolean isPagerInfoMapAdded() {
        if (!CommonUtils.isTablet(this.activity)) {
            Fragment fragment = this.findPagerInfoMap();
            if (fragment != null && fragment.isAdded()) {
                return true;
            }
        }

        return false;
    }

    public final boolean isPagerInfoMapVisible() {
        if (!CommonUtils.isTablet(this.activity)) {
            Fragment fragment = this.findPagerInfoMap();
            if (fragment != null && fragment.isVisible()) {
                return true;
            }
        }

        return false;
    }

    public final boolean isSignatureVisible() {
        if (CommonUtils.isTablet(this.activity)) {
            Fragment fragment = this.findSignature();
            if (fragment != null && fragment.isVisible()) {
                return true;
            }
        }

        return false;
    }

    // Closes the topmost screen; returns false when there is nothing left to close here.
    public final boolean handleBackPressed() {
        // The keyboard is hidden before any fragment change so it does not remain over the next
        // screen.
        ViewUtils.hideKeyboard(activity);

        // The checks run from the top layer down and only the first match is handled, so one press
        // closes one layer; a phone on the pager map returns to the orders list before any other
        // check.
        if (isPagerInfoMapAdded()) {
            switchToOrders();
            return true;
        }

        if (isChatVisible()) {
            restoreMapScreen();
            return true;
        }

        if (isSignatureVisible()) {
            dismissSignature();
            return true;
        }

        if (isOrderInfoVisible()) {
            backFromOrderInfo();
            return true;
        }

        // Reached only when no overlay is open; leaving orders goes back to routes, and with
        // routes alone nothing is handled here.
        if (isOrdersAdded()) {
            switchToRoutes();
            return true;
        }

        return false;
    }
}
