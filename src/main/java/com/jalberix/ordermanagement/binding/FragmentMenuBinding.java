/*
 * Gives typed access to the views of the fragment_menu layout, whose root is a RelativeLayout.
 * inflate builds the tree, and bind looks up fourteen child views by ID, then passes them in a
 * fixed order to the private constructor. All are required, so a missing one stops bind with a
 * NullPointerException naming that ID. Because the checks run in sequence, only the first absent
 * view in that order is reported.
 */
package com.jalberix.ordermanagement.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.ui.support.views.KeyValueTextView;

public final class FragmentMenuBinding {
  /**
   * Private; getRoot returns it typed as RelativeLayout, matching the cast done in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView adminPasswordTextView;

  @NonNull
  public final TextView carNameTextView;

  @NonNull
  public final TextView driverNameTextView;

  @NonNull
  public final TextView helpTextView;

  /**
   * KeyValueTextView is a custom view; the four fields of this type follow the same
   * lookup-and-check path as the plain TextView ones.
   */
  @NonNull
  public final KeyValueTextView imageQualityKeyValueTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView lastMessageTime;

  @NonNull
  public final TextView logoutTextView;

  @NonNull
  public final KeyValueTextView mapLayersKeyValueTextView;

  @NonNull
  public final LinearLayout menuHeader;

  @NonNull
  public final KeyValueTextView ringtonesKeyValueTextView;

  @NonNull
  public final LinearLayout trackerControls;

  @NonNull
  public final KeyValueTextView trackerSettingsKeyValueTextView;

  /**
   * Typed as SwitchCompat, so a plain platform Switch under this ID fails the cast on assignment
   * in bind rather than returning null.
   */
  @NonNull
  public final SwitchCompat trackerSwitch;

  /**
   * Parameters are positional, and several share a type: five TextView and four KeyValueTextView.
   * Swapping two same-typed arguments compiles without error, so the call in bind must keep this
   * exact order.
   */
  private FragmentMenuBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView adminPasswordTextView, @NonNull TextView carNameTextView,
      @NonNull TextView driverNameTextView, @NonNull TextView helpTextView,
      @NonNull KeyValueTextView imageQualityKeyValueTextView, @NonNull ImageView imageView,
      @NonNull TextView lastMessageTime, @NonNull TextView logoutTextView,
      @NonNull KeyValueTextView mapLayersKeyValueTextView, @NonNull LinearLayout menuHeader,
      @NonNull KeyValueTextView ringtonesKeyValueTextView, @NonNull LinearLayout trackerControls,
      @NonNull KeyValueTextView trackerSettingsKeyValueTextView, @NonNull SwitchCompat trackerSwitch) {
    this.rootView = rootView;
    this.adminPasswordTextView = adminPasswordTextView;
    this.carNameTextView = carNameTextView;
    this.driverNameTextView = driverNameTextView;
    this.helpTextView = helpTextView;
    this.imageQualityKeyValueTextView = imageQualityKeyValueTextView;
    this.imageView = imageView;
    this.lastMessageTime = lastMessageTime;
    this.logoutTextView = logoutTextView;
    this.mapLayersKeyValueTextView = mapLayersKeyValueTextView;
    this.menuHeader = menuHeader;
    this.ringtonesKeyValueTextView = ringtonesKeyValueTextView;
    this.trackerControls = trackerControls;
    this.trackerSettingsKeyValueTextView = trackerSettingsKeyValueTextView;
    this.trackerSwitch = trackerSwitch;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching supplies parent-derived layout params. addView
    // then attaches only when requested, so bind always receives the layout's root. With
    // attachToParent true, a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMenuBinding bind(@NonNull View rootView) {
    // Each step records its ID here first. A break exits the labeled block with id still on the
    // failing ID, skipping the return and landing on the throw.
    int id;
    missingId: {
      id = R.id.adminPasswordTextView;
      TextView adminPasswordTextView = rootView.findViewById(id);
      if (adminPasswordTextView == null) {
        break missingId;
      }

      id = R.id.carNameTextView;
      TextView carNameTextView = rootView.findViewById(id);
      if (carNameTextView == null) {
        break missingId;
      }

      id = R.id.driverNameTextView;
      TextView driverNameTextView = rootView.findViewById(id);
      if (driverNameTextView == null) {
        break missingId;
      }

      id = R.id.helpTextView;
      TextView helpTextView = rootView.findViewById(id);
      if (helpTextView == null) {
        break missingId;
      }

      // Custom view type; findViewById is generic, so the cast happens at this assignment and a
      // view of another class fails with ClassCastException instead of a null result.
      id = R.id.imageQualityKeyValueTextView;
      KeyValueTextView imageQualityKeyValueTextView = rootView.findViewById(id);
      if (imageQualityKeyValueTextView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.lastMessageTime;
      TextView lastMessageTime = rootView.findViewById(id);
      if (lastMessageTime == null) {
        break missingId;
      }

      id = R.id.logoutTextView;
      TextView logoutTextView = rootView.findViewById(id);
      if (logoutTextView == null) {
        break missingId;
      }

      id = R.id.mapLayersKeyValueTextView;
      KeyValueTextView mapLayersKeyValueTextView = rootView.findViewById(id);
      if (mapLayersKeyValueTextView == null) {
        break missingId;
      }

      id = R.id.menuHeader;
      LinearLayout menuHeader = rootView.findViewById(id);
      if (menuHeader == null) {
        break missingId;
      }

      id = R.id.ringtonesKeyValueTextView;
      KeyValueTextView ringtonesKeyValueTextView = rootView.findViewById(id);
      if (ringtonesKeyValueTextView == null) {
        break missingId;
      }

      id = R.id.trackerControls;
      LinearLayout trackerControls = rootView.findViewById(id);
      if (trackerControls == null) {
        break missingId;
      }

      id = R.id.trackerSettingsKeyValueTextView;
      KeyValueTextView trackerSettingsKeyValueTextView = rootView.findViewById(id);
      if (trackerSettingsKeyValueTextView == null) {
        break missingId;
      }

      id = R.id.trackerSwitch;
      // Last of the fourteen checks; reaching the return below means every required lookup
      // succeeded.
      SwitchCompat trackerSwitch = rootView.findViewById(id);
      if (trackerSwitch == null) {
        break missingId;
      }

      // The root cast needs the layout's top element to be a RelativeLayout; any other type throws
      // ClassCastException.
      return new FragmentMenuBinding((RelativeLayout) rootView, adminPasswordTextView,
          carNameTextView, driverNameTextView, helpTextView, imageQualityKeyValueTextView,
          imageView, lastMessageTime, logoutTextView, mapLayersKeyValueTextView, menuHeader,
          ringtonesKeyValueTextView, trackerControls, trackerSettingsKeyValueTextView,
          trackerSwitch);
    }
    // Only reachable through a break; getResourceName yields the package:type/entry name of the
    // failing ID so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
