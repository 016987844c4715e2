/*
 * Fills one order row in a list with address, name, time window, file count, a step number or
 * status icon, and status colors, marking late orders in red. All the work happens in bind, which
 * resets each background it touches so that a recycled row keeps nothing from the order it showed
 * before. bind calls updateTimeDiff, which shows the time difference only for processed orders.
 * setActionClickListener sends taps on the actions icon and on the whole row to one listener.
 */
package com.jalberix.ordermanagement.ui.main

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.local_logistics.R
import com.jalberix.ordermanagement.display.OrderStyles
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.util.CommonUtils
import com.jalberix.ordermanagement.util.OrderUtils
import com.jalberix.ordermanagement.util.ViewUtils
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

class OrderViewHolder(v: View, private val showMenu: Boolean) : RecyclerView.ViewHolder(v) {

    /**
     * Each view is looked up once, in the constructor, and the !! makes a layout that lacks any of
     * these ids fail at construction rather than later in bind.
     */
    private val backgroundView: View = v.findViewById(R.id.orderBackgroundView)!!
    private val menuLayout: LinearLayout = v.findViewById(R.id.menuLayout)!!
    private val planningLayout: ConstraintLayout = v.findViewById(R.id.planningTime)!!
    private val actionsImageView: ImageView = v.findViewById(R.id.orderActionsImageView)!!
    private val commentsImageView: ImageView = v.findViewById(R.id.orderCommentsImageView)!!
    private val filesCountTextView: TextView = v.findViewById(R.id.orderFilesCountTextView)!!
    private val filesImageView: ImageView = v.findViewById(R.id.orderFilesImageView)!!
    private val infoLayout: View = v.findViewById(R.id.infoLayout)!!
    private val actionStatusImageView: ImageView = v.findViewById(R.id.circleActionStatusImageView)!!
    private val circleBackgroundPlanningText: TextView =
        v.findViewById(R.id.circleBackgroundPlanningTex)!!
    private val timeDiffTextView: TextView = v.findViewById(R.id.timeDiffTextView)!!
    private val timePlanningText: TextView = v.findViewById(R.id.timePlanningTex)!!
    private val startTimeTextView: TextView = v.findViewById(R.id.orderStartTimeTextView)!!
    private val addressTextView: TextView = v.findViewById(R.id.orderAddress)!!
    private val nameTextView: TextView = v.findViewById(R.id.orderName)!!
    private val frameContainer: View = v.findViewById(R.id.frame_container)!!
    private val timePlanFactTextView: TextView = v.findViewById(R.id.time_plan_fact)!!
    private val routePlanFactTextView: TextView = v.findViewById(R.id.route_plan_fact)!!

    /**
     * order.p and order.fileCount must be non-null, because the !! below throws otherwise;
     * position drives the step number shown in the circle.
     */
    fun bind(
        context: Context,
        order: Order,
        showTimeDiff: Boolean,
        isCurrent: Boolean,
        isSelected: Boolean,
        firstIsWarehouse: Boolean,
        position: Int
    ) {
        val res = context.resources
        addressTextView.text = order.p!!.a
        nameTextView.text = order.n
        OrderStyles.isActive(order)
        val isMissed = order.isMissed
        val isProcessed = OrderStyles.isProcessed(order)
        val timeStatus = OrderStyles.getTimeStatus(order)

        // Set first so that the late check below can replace it; a late order gets the late frame
        // even when it is the current one.
        frameContainer.setBackgroundResource(if (isCurrent) R.drawable.bg_current_order else R.drawable.nil)

        var backgroundColor = OrderStyles.getStatusColor(
            context, order, isMissed
        )
        // Epoch seconds: the time zone does not change Date.time, and dividing by 1000 puts it on
        // the scale that order.p.r.vt is compared on below.
        val currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT-0")).time.time / 1000

        // An order is late once the current time passes vt and it is not handled, missed or
        // processed. For example, vt = 1000 and now = 1001 turn an unhandled order red.
        if (currentTime > order.p!!.r.vt && !OrderStyles.isHandled(order) && !isMissed && !isProcessed) {
            frameContainer.setBackgroundResource(R.drawable.bg_late_order)
            backgroundColor = ContextCompat.getColor(context, R.color.status_red)
        }
        // The cast assumes the layout background is a GradientDrawable, and a different drawable
        // type throws ClassCastException; the border is 1 dp in the status color.
        val drawable: GradientDrawable = planningLayout.background as GradientDrawable
        drawable.setStroke(ViewUtils.dpToPx(1), backgroundColor)

        (actionStatusImageView.background as GradientDrawable).setColor(backgroundColor)
        timePlanningText.setTextColor(backgroundColor)
        // A null tf or tt is formatted as 0 rather than skipped.
        timePlanningText.text = OrderUtils.formatTime(
            order.tf?.toLong() ?: 0L, context
        ) + " - " + OrderUtils.formatTime(order.tt?.toLong() ?: 0L, context)

        // TextUtils.isEmpty treats null as empty, so the comments icon appears only when order.p.d
        // has text.
        ViewUtils.setVisible(
            TextUtils.isEmpty(
                order.p?.d
            ).not(), commentsImageView
        )
        // The count and the icon are hidden together when there are no files.
        ViewUtils.setVisible(order.fileCount!! > 0, filesCountTextView)
        ViewUtils.setVisible(order.fileCount!! > 0, filesImageView)
        filesCountTextView.text = order.fileCount!!.toString()
        startTimeTextView.text = OrderUtils.formatTime(order.p!!.r.vt, context)
        updateTimeDiff(context, order, timeStatus, isProcessed)

        // Once the order is handled, the actions icon and the menu stay hidden, as they also do
        // outside phone or portrait layouts.
        val isFinished = OrderStyles.isHandled(order)
        ViewUtils.setVisible(!isProcessed && CommonUtils.isPhoneOrPortrait(context), infoLayout)
        ViewUtils.setVisible(
            !isFinished && CommonUtils.isPhoneOrPortrait(context),
            actionsImageView, menuLayout
        )

        // The number is position + 1, or position itself when the route starts at a warehouse. For
        // example, position 2 shows 3 or 2.
        circleBackgroundPlanningText.text =
            (position + if (firstIsWarehouse) 0 else 1).toString()
        // Cleared on each bind so that a recycled row drops its old icon; the status icon and then
        // the warehouse icon may replace the number, and the warehouse icon wins because it is
        // applied last.
        circleBackgroundPlanningText.background = res.getDrawable(R.drawable.nil)
        val actionDrawable = OrderStyles.getStatusIcon(order)
        if (actionDrawable != R.drawable.nil) {
            circleBackgroundPlanningText.background = res.getDrawable(actionDrawable)
            circleBackgroundPlanningText.text = ""
        }
        if (OrderUtils.isWarehouseOrder(order)) {
            val warehouseIcon = res.getDrawable(R.drawable.ic_warehouse_white)
            circleBackgroundPlanningText.background = warehouseIcon
            circleBackgroundPlanningText.text = ""
        }

        // Highlighted only for the selected order in tablet landscape, otherwise reset to
        // transparent on each bind.
        backgroundView.setBackgroundColor(
            context.resources.getColor(
                if (CommonUtils.isTabletLandscape(context) && isSelected) R.color.order_item_selection else R.color.transparent
            )
        )

        // Missing route time or distance is shown as zero.
        timePlanFactTextView.text =
            OrderUtils.formatDuration(context, order.p?.r?.t ?: 0L)
        routePlanFactTextView.text =
            OrderUtils.formatDistance(context, order.p?.r?.m ?: 0.0)
    }

    /**
     * Visibility is set on every call so that recycled rows hide the label for orders that are not
     * processed.
     */
    private fun updateTimeDiff(
        context: Context,
        order: Order,
        actionState: OrderStyles.TimeStatus,
        isProcessed: Boolean
    ) {
        ViewUtils.setVisible(isProcessed, timeDiffTextView)
        if (isProcessed) {
            // The absolute value makes early and late differences equal in size, so -120000 ms
            // becomes 120000 ms, and actionState alone picks the wording and background.
            val diff: Long = abs(OrderUtils.getTimeDifferenceMillis(order))
            timeDiffTextView.text = OrderStyles.formatTimeDiff(context, actionState, diff)
            timeDiffTextView.background = OrderStyles.getStatusDrawable(context, actionState)
        }
    }

    /**
     * The same listener receives taps on the actions icon and on the whole row, so it must tell
     * them apart by the View passed to onClick.
     */
    fun setActionClickListener(listener: View.OnClickListener) {
        actionsImageView.setOnClickListener(listener)
        itemView.setOnClickListener(listener)
    }

}
