/*
 * Shows the route's orders in a RecyclerView, with a route summary header row, highlighting of the
 * active and selected order, and a per-order popup menu for call, navigation, confirm and reject.
 * The caller drives it through the OrdersView methods (showOrders, clearOrders, selectOrder,
 * clearSelection), which all go through the inner OrdersAdapter, while taps are passed back to the
 * host activity through OrdersListListener. The adapter is built in onCreatedView and reattached
 * in onNotCreatedView. Because showOrders and clearSelection dereference it with !!, they must not
 * run before one of those has set it. Summary strings are computed in the fragment and read by the
 * header's view holder.
 */
package com.jalberix.ordermanagement.ui.main

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.local_logistics.R
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.analytics.EventTracker
import com.jalberix.ordermanagement.binding.OrdersListBinding
import com.jalberix.ordermanagement.display.OrderStyles
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.ui.TaskFragment
import com.jalberix.ordermanagement.ui.common.NavigatorProvider
import com.jalberix.ordermanagement.ui.common.ItemSpacingDecoration
import com.jalberix.ordermanagement.util.CommonUtils
import com.jalberix.ordermanagement.util.DialogUtils
import com.jalberix.ordermanagement.util.OrderUtils
import com.jalberix.ordermanagement.util.ViewUtils

class OrdersFragment : TaskFragment(), OrdersView {

    private lateinit var binding: OrdersListBinding
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: OrdersAdapter? = null
    private var listener: OrdersListListener? = null
    /**
     * Set by showOrders and read by every order row bind. The active-order highlight is shown only
     * while this is true.
     */
    private var allLoaded = false
    /**
     * Set by updateSummary and shown in the header row, together with timeSummary.
     */
    private var routeSummary: String? = null
    private var timeSummary: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only if the host activity implements OrdersListListener. The later
        // listener!! calls throw when it does not.
        if (activity is OrdersListListener) {
            listener = activity as OrdersListListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance, and so its adapter and fields, across configuration
        // changes while the view itself is rebuilt.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // binding is lateinit, so setLoading or any other use of binding before this line throws.
        binding = OrdersListBinding.inflate(inflater, container, false)

        binding.ordersList.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(activity)
        binding.ordersList.layoutManager = layoutManager
        // Spaces rows apart by the padding_normal dimension.
        binding.ordersList.addItemDecoration(ItemSpacingDecoration(resources.getDimensionPixelSize(R.dimen.padding_normal)))
        return binding.root
    }

    /**
     * Builds the header texts: the formatted total mileage, and the planned duration followed by
     * the time since start, joined as "plan / fact".
     */
    private fun updateSummary(orders: List<Order>) {
        if (orders.isEmpty()) {
            routeSummary = ""
            timeSummary = ""
        }

        val planTime = OrderUtils.getDurationSeconds(orders)
        val factTime = OrderUtils.getSecondsSinceStart(orders)
        val distance = OrderUtils.sumMileage(orders)
        routeSummary = OrderUtils.formatDistance(activity, distance.toDouble())
        timeSummary = OrderUtils.formatDuration(activity, planTime) +
                " / " +
                OrderUtils.formatDuration(activity, factTime)
    }

    /**
     * position is the index into the orders list, not the adapter row. If the order info panel has
     * pending attachments, selection waits for the unsaved-changes dialog callback; otherwise the
     * listener is told at once. The host must be a NavigatorProvider or the cast throws.
     */
    private fun openOrderDetails(position: Int) {
        OrderApp.getEventTracker(activity!!)!!.trackOrderListAction(EventTracker.OrderListClick.DETAILS)
        val provider = (activity as NavigatorProvider?)!!
        val navigator = provider.navigator
        if (navigator.isOrderInfoVisible) {
            val orderInfo = navigator.findOrderInfo()
            if (orderInfo?.hasPendingAttachments() == true) {
                DialogUtils.showUnsavedChangesDialog(context) { listener!!.onOrderSelected(position, false) }
                return
            }
        }
        listener!!.onOrderSelected(position, false)
    }

    /**
     * Skipped while there is no view, so calls made before the view exists do not touch the bound
     * views.
     */
    private fun showEmptyState(show: Boolean) {
        if (this.view != null) {
            ViewUtils.setVisible(show, binding.emptyView)
            ViewUtils.setVisible(!show, binding.ordersList)
        }
    }

    fun setLoading(loading: Boolean) {
        ViewUtils.setVisible(loading, binding.progress)
    }

    /**
     * The adapter gets an empty list, not null, so getItemCount returns 0 and the header row
     * disappears too.
     */
    override fun clearOrders() {
        adapter?.clear()
        showEmptyState(true)
    }

    /**
     * index is an order index, and -1 is ignored. notifyDataSetChanged rebinds every row so the
     * highlight moves. For example, index 4 maps to row 5, and with rows 0 to 3 visible the list
     * scrolls to row 5. This throws if the adapter has no orders or index is out of range.
     */
    override fun selectOrder(index: Int) {
        if (adapter != null && index != -1) {
            val orders = adapter!!.orders
            adapter!!.setSelectedOrderId(orders!![index].id)
            adapter!!.notifyDataSetChanged()
            val firstVisibleIndex = layoutManager!!.findFirstVisibleItemPosition()
            val lastVisibleIndex = layoutManager!!.findLastVisibleItemPosition()
            // Scrolling happens only when the row is off screen, so a visible row does not make
            // the list jump. The order's row is index + 1, after the summary header.
            if (index + 1 < firstVisibleIndex || index + 1 > lastVisibleIndex) {
                layoutManager!!.scrollToPosition(index + 1)
            }
        }
    }

    override fun showOrders(orders: List<Order>, scrollToFirst: Boolean, allLoaded: Boolean) {
        this.allLoaded = allLoaded

        showEmptyState(false)
        // Missed orders are marked before the adapter gets the list, so rows bind with the marks
        // already set.
        OrderUtils.markMissedOrders(orders)

        // Runs before setOrders because its notifyDataSetChanged rebinds the header, which reads
        // the summary fields.
        updateSummary(orders)

        adapter!!.setOrders(orders)
    }

    override fun clearSelection() {
        // -1L is the adapter's initial "nothing selected" value, so no row shows as selected.
        adapter!!.setSelectedOrderId(-1L)
        adapter!!.notifyDataSetChanged()
    }

    override fun onCreatedView(rootView: View) {
        adapter = OrdersAdapter()
        binding.ordersList.adapter = adapter
    }

    /**
     * Reuses the adapter kept by the retained instance on the new list view. With no adapter, only
     * the empty view is shown.
     */
    override fun onNotCreatedView(rootView: View) {
        if (adapter != null) {
            binding.ordersList.adapter = adapter
        } else {
            showEmptyState(true)
        }
    }

    /**
     * Implemented by the host activity. Positions are indexes into the orders list, and in
     * onOrderAction the action code is the value documented at the call.
     */
    interface OrdersListListener {
        fun onOrderSelected(position: Int, scroll: Boolean)
        fun onOrderIdSelected(orderId: Long, scroll: Boolean)
        fun onOrderAction(orders: List<Order>?, position: Int, action: Int)
    }

    /**
     * Adapter row 0 is the summary header, so order rows are shifted by one. Row r shows orders[r
     * - 1].
     */
    private inner class OrdersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var orders: List<Order>? = null
            private set
        /**
         * Index of the active order, as given by OrderUtils.indexOfActive.
         */
        private var selectedPosition = 0
        /**
         * Id of the order the user selected, highlighted independently of the active order.
         */
        private var selectedOrderId = -1L
        /**
         * Passed to every row bind, and true only when the first order is a warehouse order.
         */
        private var firstIsWarehouse = false

        // The summary header row is only shown when there are orders
        override fun getItemCount(): Int {
            // For example, 3 orders give 4 rows: the header and 3 orders.
            return if (orders == null || orders!!.isEmpty()) 0 else orders!!.size + 1
        }

        fun clear() {
            orders = ArrayList()
            notifyDataSetChanged()
        }

        fun setOrders(orders: List<Order>) {
            this.orders = orders
            // Recomputed on each new list, so the active highlight follows the data.
            selectedPosition = OrderUtils.indexOfActive(orders)
            firstIsWarehouse = orders.isNotEmpty() && OrderUtils.isWarehouseOrder(orders[0])
            notifyDataSetChanged()
        }

        fun setSelectedOrderId(selectedOrderId: Long) {
            this.selectedOrderId = selectedOrderId
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
            if (pos == 0) {
                (holder as RouteSummaryViewHolder).bindSummary()
            } else {
                // Converts the adapter row to an order index. For example, row 3 shows orders[2].
                val position = pos - 1
                val order = orders!![position]
                (holder as OrderViewHolder).bind(
                    requireContext(),
                    order,
                    allLoaded,
                    position == selectedPosition && allLoaded,
                    order.id == selectedOrderId,
                    firstIsWarehouse,
                    position,
                )
                // A new listener per bind captures this row's order index.
                holder.setActionClickListener(OrderClickListener(position))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_route_summary, parent, false)
                RouteSummaryViewHolder(itemView)
            } else {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_order, parent, false)
                OrderViewHolder(itemView, true)
            }
        }

        // Type 0 is the route summary header, type 1 an order row
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else {
                1
            }
        }

        inner class RouteSummaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Both views are looked up once per holder and reused on every bind.
             */
            private val routeView: TextView = itemView.findViewById<View>(R.id.route_plan_fact) as TextView
            private val timeView: TextView = itemView.findViewById<View>(R.id.time_plan_fact) as TextView

            /**
             * An empty summary string leaves whatever text the view already had in place.
             */
            fun bindSummary() {
                if (!TextUtils.isEmpty(routeSummary)) {
                    routeView.text = routeSummary
                }
                if (!TextUtils.isEmpty(timeSummary)) {
                    timeView.text = timeSummary
                }
            }
        }

        /**
         * Dispatches by the clicked view's id. The row container opens details, and the actions
         * icon opens the popup only for orders OrderStyles.isHandled reports as not handled.
         */
        inner class OrderClickListener(private val position: Int) : View.OnClickListener {
            override fun onClick(view: View) {
                when (view.id) {
                    R.id.rootContainer -> openOrderDetails(position)
                    R.id.orderActionsImageView -> {
                        // hasPhone is true when order.p!!.p is non-empty, and it throws if order.p
                        // is null.
                        val hasPhone = !TextUtils.isEmpty(orders!![position].p!!.p)
                        val isHandled = OrderStyles.isHandled(orders!![position])
                        if (!isHandled) {
                            DialogUtils.showOrderActionsMenu(
                                view,
                                OrderMenuListener(position),
                                hasPhone,
                                isHandled,
                            )
                        }
                    }
                }
            }

            /**
             * Reads the order from the adapter's current list when the item is clicked. If the
             * list was replaced since the menu opened, position points into the new list.
             */
            private inner class OrderMenuListener(private val position: Int) : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    val order = orders!![position]
                    when (item.itemId) {
                        R.id.itemCall ->
                            if (!TextUtils.isEmpty(order.p!!.p)) {
                                OrderApp.getEventTracker(activity!!)!!
                                    .trackOrderListAction(EventTracker.OrderListClick.CALL)
                                ViewUtils.callPhone(context!!, order.p!!.p)
                            }
                        R.id.itemNavigate -> {
                            OrderApp.getEventTracker(activity!!)!!.trackOrderListAction(EventTracker.OrderListClick.NAVIGATE_TO)
                            // Passes y before x, as openNavigation's argument order requires here.
                            OrderUtils.openNavigation(activity, order.y.toDouble(), order.x.toDouble(), 15)
                        }
                        R.id.itemDone, R.id.itemReject -> {
                            // On layouts where CommonUtils.isPhoneOrPortrait is false, confirm and
                            // reject do nothing but still consume the click.
                            if (CommonUtils.isPhoneOrPortrait(context)) {
                                OrderApp.getEventTracker(activity!!)!!.trackOrderListAction(
                                    if (item.itemId == R.id.itemDone) EventTracker.OrderListClick.CONFIRM else EventTracker.OrderListClick.REJECT
                                )
                                // Action code: 1 confirms the order, 2 rejects it
                                listener!!.onOrderAction(
                                    orders,
                                    position,
                                    if (item.itemId == R.id.itemDone) 1 else 2
                                )
                            }
                        }
                    }
                    // Every menu item, handled or not, is reported as consumed.
                    return true
                }
            }
        }
    }
}
