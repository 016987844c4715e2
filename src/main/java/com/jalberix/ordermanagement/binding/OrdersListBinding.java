/*
 * Holds the empty-state layout, the orders RecyclerView and the progress frame of the orders list
 * screen, under a RelativeLayout root. inflate builds the view from the fragment_orders_list
 * layout and then uses bind, which looks up each child by id. If a child is missing, bind throws a
 * NullPointerException that names the first missing resource.
 */
package com.jalberix.ordermanagement.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalberix.local_logistics.R;

public final class OrdersListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final RecyclerView ordersList;

  @NonNull
  public final FrameLayout progress;

  /**
   * Private, so instances come only from bind, after all three views have been found.
   */
  private OrdersListBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout emptyView,
      @NonNull RecyclerView ordersList, @NonNull FrameLayout progress) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.ordersList = ordersList;
    this.progress = progress;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrdersListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but with attachToRoot set to false lets the parent supply layout
    // params without attaching the view yet. Attaching, when asked, happens separately below, and
    // a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_orders_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrdersListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // The R.id.empty view is stored in the emptyView field.
      id = R.id.empty;
      LinearLayout empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.orders_list;
      RecyclerView ordersList = rootView.findViewById(id);
      if (ordersList == null) {
        break missingId;
      }

      id = R.id.progress;
      FrameLayout progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      // The RelativeLayout cast comes after all lookups, so a wrong root type fails here rather
      // than naming a missing id.
      return new OrdersListBinding((RelativeLayout) rootView, empty, ordersList, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
