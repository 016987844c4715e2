/*
 * Works out how an order looks in lists and on map pins: status codes decide whether it was
 * processed, and flag bits decide whether it was confirmed or rejected. The missed flag and
 * selection take priority when colours and pin icons are chosen. getTimeStatus is the shared step
 * that most styling methods call; it uses the order's time difference to split processed orders
 * into in time or overdue.
 */
package com.jalberix.ordermanagement.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderStatus;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.util.OrderUtils;
import com.jalberix.ordermanagement.util.ViewUtils;

public class OrderStyles {

	public enum TimeStatus {
		IN_TIME,
		OVERDUE,
		NONE
	}

	public static String formatTimeDiff(Context context, TimeStatus timeStatus, long timeDiffMillis) {
		if (timeStatus == TimeStatus.NONE) {
			return "";
		}

		// Milliseconds are cut to whole seconds before formatting, so 90500 ms becomes 90 s; the
		// sign then marks in time with plus and overdue with minus.
		String lapsed = OrderUtils.formatDuration(
				context,
				timeDiffMillis / 1000
		);

		char sign = timeStatus == TimeStatus.IN_TIME ? '+' : '-';

		return sign + lapsed;
	}

	public static @DrawableRes
	int getStatusIcon(Order order) {
		// Confirmed is checked first, so an order with both flags set shows the done icon.
		if (isConfirmed(order)) {
			return R.drawable.ic_done;
		} else if (isRejected(order)) {
			return R.drawable.ic_reject;
		} else {
			return R.drawable.nil;
		}
	}

	public static @ColorInt
	int getStatusColor(Context context, Order order, boolean missed) {
		TimeStatus timeStatus = getTimeStatus(order);

		// A missed order that is not processed is orange before any flag is checked; a processed
		// order with neither flag still gets green.
		if (missed && timeStatus == TimeStatus.NONE) {
			return ContextCompat.getColor(context, R.color.status_orange);
		}
		if (isConfirmed(order)) {
			return ContextCompat.getColor(context, R.color.status_green);
		} else if (isRejected(order)) {
			return ContextCompat.getColor(context, R.color.status_red);
		} else if (isProcessed(order)) {
			return ContextCompat.getColor(context, R.color.status_green);
		} else {
			return ContextCompat.getColor(context, R.color.gray);
		}
	}

	public static TimeStatus getTimeStatus(Order order) {
		if (isProcessed(order)) {
			long diff = OrderUtils.getTimeDifferenceMillis(order);

			// A difference of exactly zero counts as in time.
			if (diff >= 0L) {
				return TimeStatus.IN_TIME;
			} else {
				return TimeStatus.OVERDUE;
			}
		} else {
			return TimeStatus.NONE;
		}
	}

	public static Drawable getStatusDrawable(Context context, TimeStatus timeStatus) {
		switch (timeStatus) {
			case IN_TIME:
				return ViewUtils.getTintedDrawable(context, R.drawable.bg_time_diff, R.color.status_green);

			case OVERDUE:
				return ViewUtils.getTintedDrawable(context, R.drawable.bg_time_diff, R.color.status_red);

			case NONE:
				return ContextCompat.getDrawable(context, R.drawable.nil);

			default:
				return ContextCompat.getDrawable(context, R.drawable.nil);
		}
	}

	@SuppressLint("ResourceType")
	public static @DrawableRes
	int getPinIcon(Context context, Order order, boolean selected) {
		boolean missed = order.isMissed();

		TimeStatus timeStatus = getTimeStatus(order);

		final int pinIcon;

		// Priority is selection, then missed, then time status; a processed order without the
		// confirmed flag gets a rejected pin even if its rejected flag is clear.
		if (selected) {
			pinIcon = R.drawable.pin_blue;
		} else if (missed) {
			pinIcon = R.drawable.pin_orange;
		} else {
			if (timeStatus == TimeStatus.NONE) {
				pinIcon = R.drawable.pin_normal;
			} else {
				if (timeStatus == TimeStatus.IN_TIME) {
					if (isConfirmed(order)) {
						pinIcon = R.drawable.pin_green_confirmed;
					} else {
						pinIcon = R.drawable.pin_green_rejected;
					}
				} else {
					if (isConfirmed(order)) {
						pinIcon = R.drawable.pin_red_confirmed;
					} else {
						pinIcon = R.drawable.pin_red_rejected;
					}
				}
			}
		}

		return pinIcon;
	}

	@ColorRes
	public static int getTextColor(Order order) {
		boolean missed = order.isMissed();

		TimeStatus timeStatus = getTimeStatus(order);

		// Missed wins over time status; processed orders get white text and all others the primary
		// dark colour.
		if (missed) {
			return R.color.status_orange;
		}

		if (timeStatus != TimeStatus.NONE) {
			return R.color.white;
		} else {
			return R.color.text_primary_dark;
		}
	}

	public static boolean isActive(Order order) {
		return order.getS() == OrderStatus.ACTIVE.code;
	}

	// just a shortcut to find out if order is processed, without further specification
	public static boolean isProcessed(Order order) {
		// Only these three status codes count; any other code makes getTimeStatus return NONE.
		int statusCode = order.getS();
		return statusCode == OrderStatus.CONFIRMED_IN_TIME.code
				|| statusCode == OrderStatus.CONFIRMED_OVERDUE.code
				|| statusCode == OrderStatus.REJECTED.code;
	}

	public static boolean isConfirmed(Order order) { // checks the confirmed flag (0x200)
		// The masked value must equal the whole flag, so every bit of the mask has to be set.
		return (order.getSf() & Order.FLAG_ORDER_CONFIRMED) == Order.FLAG_ORDER_CONFIRMED;
	}

	// whether the order was confirmed or rejected
	public static boolean isHandled(Order order) {
		return isConfirmed(order) || isRejected(order);
	}

	public static boolean isRejected(Order order) {
		return (order.getSf() & Order.FLAG_ORDER_REJECTED) == Order.FLAG_ORDER_REJECTED;
	}
}
