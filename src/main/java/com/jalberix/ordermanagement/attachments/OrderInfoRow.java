/*
 * Builds the label-and-value rows shown for an order, each pairing a string resource id with text
 * taken from the order through OrderUtils. Rows whose value is null or empty are skipped, so the
 * list holds only filled fields, in the fixed order set in buildRows.
 */
package com.jalberix.ordermanagement.attachments;

import android.content.Context;
import android.text.TextUtils;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.util.OrderUtils;
import com.jalberix.ordermanagement.model.order.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoRow {

    private final String text;
    private final int resId;

    private OrderInfoRow(final String text, final int resId) {
        this.resId = resId;
        this.text = text;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either value drops the row.
     */
    private static void addIfNotEmpty(final List<OrderInfoRow> items, final String value, final int resId) {
        if (!TextUtils.isEmpty(value)) {
            items.add(new OrderInfoRow(value, resId));
        }
    }

    public static List<OrderInfoRow> buildRows(final Context context, final Order order) {
        final ArrayList<OrderInfoRow> items = new ArrayList<>();
        addIfNotEmpty(items, order.getP().getN(), R.string.order_client_name);
        addIfNotEmpty(items, OrderUtils.getContactPhone(order), R.string.order_phone_number);
        addIfNotEmpty(items, OrderUtils.formatArrivalTime(context, order), R.string.estimated_arrival_time);
        addIfNotEmpty(items, OrderUtils.formatStartTime(context, order), R.string.actual_arrival_time);
        addIfNotEmpty(items, OrderUtils.formatUnloadTime(context, order), R.string.service_time);
        addIfNotEmpty(items, OrderUtils.getCommentText(order), R.string.cost);
        // Weight and volume rows are added only when the order is not a warehouse order.
        if (!OrderUtils.isWarehouseOrder(order)) {
            addIfNotEmpty(items, OrderUtils.formatWeight(context, order), R.string.weight);
            addIfNotEmpty(items, OrderUtils.formatVolume(context, order), R.string.volume);
        }
        return items;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return text;
    }


}
