/*
 * Holds the call, confirm and reject views of a layout whose root is a LinearLayout, with one
 * FrameLayout container and one TextView for each action. bind looks the views up by id in a fixed
 * order and stops at the first one that is missing. It then throws a NullPointerException that
 * names that resource, so any instance it returns has all six views present. No inflate method
 * exists, so the caller must supply a view that is already inflated.
 */
package com.jalberix.ordermanagement.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalberix.local_logistics.R;

public final class OrderActionsBinding {
  /**
   * Returned by getRoot; it is the view given to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout callContainer;

  @NonNull
  public final TextView callTextView;

  @NonNull
  public final FrameLayout confirmContainer;

  @NonNull
  public final TextView confirmTextView;

  @NonNull
  public final FrameLayout rejectContainer;

  @NonNull
  public final TextView rejectTextView;

  /**
   * The constructor is private, so bind is the only way to build an instance, and it passes only
   * views it has already checked for null.
   */
  private OrderActionsBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout callContainer,
      @NonNull TextView callTextView, @NonNull FrameLayout confirmContainer,
      @NonNull TextView confirmTextView, @NonNull FrameLayout rejectContainer,
      @NonNull TextView rejectTextView) {
    this.rootView = rootView;
    this.callContainer = callContainer;
    this.callTextView = callTextView;
    this.confirmContainer = confirmContainer;
    this.confirmTextView = confirmTextView;
    this.rejectContainer = rejectContainer;
    this.rejectTextView = rejectTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in this order: call container, call text, confirm container, confirm text, reject
   * container, reject text. If both confirm views are missing, the error names confirmContainer
   * because it is checked first.
   */
  @NonNull
  public static OrderActionsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Any break skips the return and falls through to the throw below, with id still set to the
    // lookup that failed.
    missingId: {
      id = R.id.callContainer;
      FrameLayout callContainer = rootView.findViewById(id);
      if (callContainer == null) {
        break missingId;
      }

      id = R.id.callTextView;
      TextView callTextView = rootView.findViewById(id);
      if (callTextView == null) {
        break missingId;
      }

      id = R.id.confirmContainer;
      FrameLayout confirmContainer = rootView.findViewById(id);
      if (confirmContainer == null) {
        break missingId;
      }

      id = R.id.confirmTextView;
      TextView confirmTextView = rootView.findViewById(id);
      if (confirmTextView == null) {
        break missingId;
      }

      id = R.id.rejectContainer;
      FrameLayout rejectContainer = rootView.findViewById(id);
      if (rejectContainer == null) {
        break missingId;
      }

      id = R.id.rejectTextView;
      TextView rejectTextView = rootView.findViewById(id);
      if (rejectTextView == null) {
        break missingId;
      }

      // The cast runs only after all six lookups succeed, so a root that is not a LinearLayout
      // fails with ClassCastException instead of the missing-view error.
      return new OrderActionsBinding((LinearLayout) rootView, callContainer, callTextView,
          confirmContainer, confirmTextView, rejectContainer, rejectTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
