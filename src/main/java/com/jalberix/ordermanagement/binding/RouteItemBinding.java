/*
 * Binds the views of one route list item whose root is a CardView. Ten child views are found by
 * id: a constraint container, a divider, a background view, a done icon and six TextViews for
 * name, cost, count, volume, weight, start address and start time. card is not looked up; it is
 * the root itself, so the card and rootView fields refer to the same object. inflate loads the
 * item_route layout and calls bind, which throws a NullPointerException naming the first id it
 * cannot find.
 */
package com.jalberix.ordermanagement.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalberix.local_logistics.R;

public final class RouteItemBinding {
  /**
   * The same object as card, since bind passes the cast root for both.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final View divider;

  @NonNull
  public final View orderBackgroundView;

  /**
   * Filled from the root view itself, not from a child lookup, so it always equals getRoot.
   */
  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView routeDone;

  @NonNull
  public final TextView routeName;

  @NonNull
  public final TextView routeOrdersCost;

  @NonNull
  public final TextView routeOrdersCount;

  @NonNull
  public final TextView routeOrdersVolume;

  @NonNull
  public final TextView routeOrdersWeight;

  @NonNull
  public final TextView routeStartAddress;

  @NonNull
  public final TextView routeStartTime;

  /**
   * Private; bind is the only caller and passes thirteen non-null views.
   */
  private RouteItemBinding(@NonNull CardView rootView, @NonNull ConstraintLayout container,
      @NonNull View divider, @NonNull View orderBackgroundView, @NonNull CardView card,
      @NonNull ImageView routeDone, @NonNull TextView routeName, @NonNull TextView routeOrdersCost,
      @NonNull TextView routeOrdersCount, @NonNull TextView routeOrdersVolume,
      @NonNull TextView routeOrdersWeight, @NonNull TextView routeStartAddress,
      @NonNull TextView routeStartTime) {
    this.rootView = rootView;
    this.container = container;
    this.divider = divider;
    this.orderBackgroundView = orderBackgroundView;
    this.card = card;
    this.routeDone = routeDone;
    this.routeName = routeName;
    this.routeOrdersCost = routeOrdersCost;
    this.routeOrdersCount = routeOrdersCount;
    this.routeOrdersVolume = routeOrdersVolume;
    this.routeOrdersWeight = routeOrdersWeight;
    this.routeStartAddress = routeStartAddress;
    this.routeStartTime = routeStartTime;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form passes a null parent and false, so no parent layout params apply
    // and the item is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent can still provide layout params; an attach that is
    // asked for goes through addView, which fails if the parent is null.
    View root = inflater.inflate(R.layout.item_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids are checked in this order: container, divider, orderBackgroundView, routeDone, routeName,
   * routeOrdersCost, routeOrdersCount, routeOrdersVolume, routeOrdersWeight, routeStartAddress,
   * routeStartTime. The first null result is the one reported.
   */
  @NonNull
  public static RouteItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.container;
      ConstraintLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.orderBackgroundView;
      View orderBackgroundView = rootView.findViewById(id);
      if (orderBackgroundView == null) {
        break missingId;
      }

      // This cast runs after three lookups but before the rest. A root that is not a CardView
      // therefore throws ClassCastException here, even if a later id such as routeName is also
      // missing.
      CardView card = (CardView) rootView;

      id = R.id.routeDone;
      ImageView routeDone = rootView.findViewById(id);
      if (routeDone == null) {
        break missingId;
      }

      id = R.id.routeName;
      TextView routeName = rootView.findViewById(id);
      if (routeName == null) {
        break missingId;
      }

      id = R.id.routeOrdersCost;
      TextView routeOrdersCost = rootView.findViewById(id);
      if (routeOrdersCost == null) {
        break missingId;
      }

      id = R.id.routeOrdersCount;
      TextView routeOrdersCount = rootView.findViewById(id);
      if (routeOrdersCount == null) {
        break missingId;
      }

      id = R.id.routeOrdersVolume;
      TextView routeOrdersVolume = rootView.findViewById(id);
      if (routeOrdersVolume == null) {
        break missingId;
      }

      id = R.id.routeOrdersWeight;
      TextView routeOrdersWeight = rootView.findViewById(id);
      if (routeOrdersWeight == null) {
        break missingId;
      }

      id = R.id.routeStartAddress;
      TextView routeStartAddress = rootView.findViewById(id);
      if (routeStartAddress == null) {
        break missingId;
      }

      id = R.id.routeStartTime;
      TextView routeStartTime = rootView.findViewById(id);
      if (routeStartTime == null) {
        break missingId;
      }

      // The cast repeats the one above for the rootView argument, so it yields the same object as
      // card.
      return new RouteItemBinding((CardView) rootView, container, divider, orderBackgroundView,
          card, routeDone, routeName, routeOrdersCost, routeOrdersCount, routeOrdersVolume,
          routeOrdersWeight, routeStartAddress, routeStartTime);
    }
    // id still holds the lookup that failed, for example R.id.routeOrdersCost when only that view
    // is missing, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
