/*
 * Shows routes as a list of cards, one per key of a map from route id to orders, each summing up
 * that route's orders. A caller drives it through RoutesListView: showLoading reveals the empty
 * view, and showRoutes hands the map and selected id to the adapter and reveals the list. Tapping
 * a card passes its route id, with false, to the host activity if it implements
 * RoutesListListener. The instance is retained, so onNotCreatedView can put the earlier adapter
 * back on a newly inflated list.
 */
package com.jalberix.ordermanagement.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.binding.RoutesListBinding;
import com.jalberix.ordermanagement.binding.RouteItemBinding;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.model.order.Params;
import com.jalberix.ordermanagement.model.order.Route;
import com.jalberix.ordermanagement.ui.TaskFragment;
import com.jalberix.ordermanagement.ui.common.ItemSpacingDecoration;
import com.jalberix.ordermanagement.ui.main.callback.RoutesListListener;
import com.jalberix.ordermanagement.util.OrderUtils;
import com.jalberix.ordermanagement.util.ViewUtils;
import com.jalberix.ordermanagement.display.OrderStyles;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class RoutesListFragment extends TaskFragment implements RoutesListView
{
    /**
     * Created in onCreatedView and kept across recreation because the instance is retained.
     */
    private RoutesAdapter adapter;
    /**
     * Replaced on every onCreateView, so it always refers to the current view hierarchy.
     */
    private RoutesListBinding binding;

    private LinearLayoutManager layoutManager;

    /**
     * Stays null when the host does not implement RoutesListListener, and taps are then dropped.
     */
    private RoutesListListener listener;

    // Shows either the empty view or the routes list
    private final void showProgress(boolean show)
    {
        // With no view yet, the binding cannot be relied on, so visibility changes are skipped.
        if (getView() != null) {
            ViewUtils.setVisible(show, binding.emptyView);
            ViewUtils.setVisible(!show, binding.routesList);
        }
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void showRoutes(Map<Long, List<Order>> routes, long selectedRouteId)
    {
        // The map is stored only in the adapter, so a call before onCreatedView shows an empty
        // list.
        if (adapter != null) {
            adapter.setRoutes(routes, selectedRouteId);
        }
        showProgress(false);
    }

    @Override
    protected void onCreatedView(View view) {
        // Only the tapped route's id is forwarded; the view and the position are ignored.
        adapter = new RoutesListFragment.RoutesAdapter(new RoutesAdapter.ItemClickHelper.OnItemClickListener<Route>() {
            @Override
            public void onItemClick(Route item, View v, int position)
            {
                if (listener != null) {
                    listener.selectRoute(item.getId(), false);
                }
            }
        });
        binding.routesList.setAdapter(adapter);
    }

    @Override
    protected void onNotCreatedView(View view) {
        // The adapter from the earlier view still holds the routes, so reattaching it restores the
        // list without reloading.
        if (adapter != null) {
            binding.routesList.setAdapter(adapter);
        } else {
            showProgress(true);
        }
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        if ((activity instanceof RoutesListListener)) {
            listener = ((RoutesListListener)activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the adapter and listener alive when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = RoutesListBinding.inflate(inflater, container, false);

        binding.routesList.setHasFixedSize(true);
        binding.routesList.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        // Spaces the cards apart by the padding_normal dimension.
        binding.routesList.addItemDecoration(new ItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.padding_normal)));
        return binding.getRoot();
    }

    /**
     * Item positions follow the map's key iteration order, and the selected id decides which card
     * is highlighted.
     */
    public static final class RoutesAdapter extends RecyclerView.Adapter<RoutesListFragment.RoutesAdapter.RouteViewHolder>
    {
        public final static RoutesListFragment.RoutesAdapter.ItemClickHelper instance = new RoutesListFragment.RoutesAdapter.ItemClickHelper();
        private Map<Long, List<Order>> routes;
        /**
         * Boxed so that bind can compare it with the route id through Objects.equals.
         */
        private Long selectedRouteId;
        private final RoutesListFragment.RoutesAdapter.ItemClickHelper.OnItemClickListener<Route> onItemClickListener;

        public final Long getSelectedRouteId() {
            return selectedRouteId;
        }

        @Override
        public int getItemCount()
        {
            // A null map gives zero items.
            if ((routes != null) && (routes.keySet() != null)) {
                return routes.keySet().size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RouteViewHolder holder, int position)
        {
            List routeIdArray;
            if ((routes != null) && (routes.keySet() != null)) {
                // The keys are copied to a list on every bind so a position can index them; with
                // keys 7 then 3 in iteration order, position 0 binds route 7.
                routeIdArray = kotlin.collections.CollectionsKt.toList(routes.keySet());
            } else {
                routeIdArray = null;
            }
            if (routeIdArray != null) {
                if (routes != null) {
                    List<Order> localRoute = routes.get(routeIdArray.get(position));
                    // A key mapped to null leaves the holder showing whatever it last bound.
                    if (localRoute != null) {
                        holder.bind(localRoute);
                    }
                }
            }
        }

        @Override
        public RoutesListFragment.RoutesAdapter.RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RouteItemBinding localBinding = RouteItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new RoutesListFragment.RoutesAdapter.RouteViewHolder(localBinding, onItemClickListener);
        }

        public final void setRoutes(Map<Long, List<Order>> routes, Long selectedRouteId)
        {
            // notifyDataSetChanged redraws every card, so the highlight moves even when only the
            // selection changed.
            this.selectedRouteId = selectedRouteId;
            this.routes = routes;
            notifyDataSetChanged();
        }

        public RoutesAdapter(RoutesListFragment.RoutesAdapter.ItemClickHelper.OnItemClickListener<? super Route> onItemClickListener) {
            // Stores a listener for any supertype of Route under the Route type; it is only ever
            // called with Route items.
            this.onItemClickListener = (RoutesListFragment.RoutesAdapter.ItemClickHelper.OnItemClickListener<Route>) onItemClickListener;
        }


        /**
         * Private constructor; the class only groups the click interface.
         */
        public final static class ItemClickHelper
        {
            private ItemClickHelper() { }


            public interface OnItemClickListener<T>
            {
                void onItemClick(T item, View v, int adapterPosition);
            }
        }

        public final class RouteViewHolder extends RecyclerView.ViewHolder
        {
            private final RouteItemBinding binding;
            /**
             * Saved from the last bind so the click handler can report it.
             */
            private Route route;

            public final void bind(List<Order> orders)
            {
                // An empty list returns early, leaving the views and the saved route from the
                // previous bind.
                if (orders.isEmpty()) {
                    return;
                }
                // The name, start time and start address all come from the first order.
                Params param = orders.get(0).getP();
                route = param.getR();
                binding.routeName.setText(route == null ? null : route.getN());

                binding.routeStartTime.setText(OrderUtils.formatStartTime(binding.getRoot().getContext(), orders.get(0)));

                binding.routeStartAddress.setText(param.getA());
                TextView ordersCount = binding.routeOrdersCount;
                ordersCount.setText(String.valueOf(orders.size()));
                // Starts true and is cleared by any order that is neither handled nor processed.
                boolean isAllOrderFinished = true;
                double cost = 0.0D;
                double weight = 0.0D;
                double volume = 0.0D;
                for (Order order : orders) {
                    // Each sum has its own try, so a value that is missing or fails to parse skips
                    // only that field for that order; costs "10.5", "abc" and "2" total 12.5.
                    try {
                        var orderParams = order.getP();
                        String orderCost = orderParams.getC();
                        cost += Double.parseDouble(orderCost);
                    } catch (Exception ignored) {
                    }
                    try {
                        // Warehouse orders add to the cost but not to the volume or the weight.
                        if (!OrderUtils.isWarehouseOrder(order)) {
                            var orderParams = order.getP();
                            String orderVolume = orderParams.getV();
                            volume += Double.parseDouble(orderVolume);
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (!OrderUtils.isWarehouseOrder(order)) {
                            var orderParams = order.getP();
                            String orderWeight = orderParams.getW();
                            weight += Double.parseDouble(orderWeight);
                        }
                    } catch (Exception ignored) {
                    }
                    if (!OrderStyles.isHandled(order)) {
                        if (!OrderStyles.isProcessed(order)) {
                            isAllOrderFinished = false;
                        }
                    }
                }

                // Always use '.' as the decimal separator
                var decimalFormat = new DecimalFormat("#.##");
                // The symbols come from the default locale, and only the decimal separator is
                // overridden.
                var otherSymbols = DecimalFormatSymbols.getInstance();
                otherSymbols.setDecimalSeparator('.');
                decimalFormat.setDecimalFormatSymbols(otherSymbols);

                // "#.##" keeps at most two decimals and drops trailing zeros: 12.5 prints "12.5",
                // 3.456 prints "3.46", 4.0 prints "4".
                TextView routeOrdersCost = binding.routeOrdersCost;
                routeOrdersCost.setText(decimalFormat.format(cost));

                TextView routeOrdersWeight = binding.routeOrdersWeight;
                routeOrdersWeight.setText(decimalFormat.format(weight));

                TextView routeOrdersVolume = binding.routeOrdersVolume;
                routeOrdersVolume.setText(decimalFormat.format(volume));

                ImageView routeDone = binding.routeDone;
                // GONE removes the mark from the layout, so an unfinished route takes no space for
                // it.
                routeDone.setVisibility(isAllOrderFinished ? View.VISIBLE : View.GONE);

                // The card is highlighted when its route id equals the selected id; a card without
                // a route matches only a null selection.
                binding.container.setBackgroundResource(Objects.equals(route == null ? null : route.getId(), selectedRouteId) ? R.drawable.bg_current_order : R.drawable.nil);
            }

            public RouteViewHolder(RouteItemBinding binding, RoutesListFragment.RoutesAdapter.ItemClickHelper.OnItemClickListener<? super Route> listener)
            {
                super(binding.getRoot());
                this.binding = binding;
                // Set once per holder, since holders are reused and the route is read when the tap
                // happens.
                binding.container.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View it)
                    {
                        // The route is read at click time, so a tap reports the route from the
                        // most recent bind; the position argument carries the route id cast to
                        // int, not the adapter position. A card bound without a route object
                        // ignores the tap.
                        if (listener != null && route != null)
                        {
                            listener.onItemClick(route, it, (int) route.getId());
                        }
                    }
                });
            }
        }
    }
}
