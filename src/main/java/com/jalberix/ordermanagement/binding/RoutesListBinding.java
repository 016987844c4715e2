/*
 * Holds the empty-state layout, the progress frame and the routes RecyclerView of the routes list
 * screen, under a RelativeLayout root. It uses the same empty and progress ids as the orders list
 * binding, with routes_list in place of orders_list. inflate loads fragment_routes_list and then
 * calls bind. bind stops at the first missing id and throws a NullPointerException that names it.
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

public final class RoutesListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final RecyclerView routesList;

  /**
   * Private, so instances exist only after bind has found all three views.
   */
  private RoutesListBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout emptyView,
      @NonNull FrameLayout progress, @NonNull RecyclerView routesList) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.progress = progress;
    this.routesList = routesList;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoutesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is a separate addView, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_routes_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks empty, then progress, then routes_list. Unlike OrdersListBinding, progress is checked
   * before the list, so if both are missing this method reports progress.
   */
  @NonNull
  public static RoutesListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.empty;
      LinearLayout empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.progress;
      FrameLayout progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.routes_list;
      RecyclerView routesList = rootView.findViewById(id);
      if (routesList == null) {
        break missingId;
      }

      // The RelativeLayout cast comes last, so a wrong root type shows up as ClassCastException
      // rather than as a missing id.
      return new RoutesListBinding((RelativeLayout) rootView, empty, progress, routesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
