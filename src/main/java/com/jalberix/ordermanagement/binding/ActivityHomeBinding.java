/*
 * Gives typed access to the views of the activity_home layout. inflate builds the view tree and
 * hands its root to bind, which looks each view up by ID and stores it in a field. A missing
 * required view makes bind throw a NullPointerException that names the ID. coordinatorLayout,
 * disabler, frameContainer, rightContainer and topContainer may be null instead. The root must be
 * a DrawerLayout, and getRoot and drawerLayout both return that same object.
 */
package com.jalberix.ordermanagement.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.jalberix.local_logistics.R;

public final class ActivityHomeBinding {
  /**
   * Kept private and reached through getRoot; it holds the same instance as drawerLayout because
   * bind passes the root for both.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @Nullable
  public final CoordinatorLayout coordinatorLayout;

  @Nullable
  public final View disabler;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @Nullable
  public final FrameLayout frameContainer;

  @NonNull
  public final FrameLayout menuContainer;

  @Nullable
  public final FrameLayout rightContainer;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialToolbar topAppBar;

  @Nullable
  public final FrameLayout topContainer;

  private ActivityHomeBinding(@NonNull DrawerLayout rootView, @NonNull AppBarLayout appBarLayout,
                              @Nullable CoordinatorLayout coordinatorLayout, @Nullable View disabler,
                              @NonNull DrawerLayout drawerLayout, @NonNull FrameLayout fragmentContainer,
                              @Nullable FrameLayout frameContainer, @NonNull FrameLayout menuContainer,
                              @Nullable FrameLayout rightContainer, @NonNull TabLayout tabLayout,
                              @NonNull MaterialToolbar topAppBar, @Nullable FrameLayout topContainer) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.disabler = disabler;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.frameContainer = frameContainer;
    this.menuContainer = menuContainer;
    this.rightContainer = rightContainer;
    this.tabLayout = tabLayout;
    this.topAppBar = topAppBar;
    this.topContainer = topContainer;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from the parent without
    // adding the root to it. The add happens below only on request, so bind always receives the
    // layout's own root. With attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // id holds the required ID being checked. After a break it still names the view that was not
    // found, and the message below reports it.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      // Optional views: absent in some layout variants
      CoordinatorLayout coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);

      View disabler = rootView.findViewById(R.id.disabler);

      // Cast rather than looked up, because the root itself is the drawer; a root of any other
      // type throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      FrameLayout frameContainer = rootView.findViewById(R.id.frame_container);

      id = R.id.menuContainer;
      FrameLayout menuContainer = rootView.findViewById(id);
      if (menuContainer == null) {
        break missingId;
      }

      FrameLayout rightContainer = rootView.findViewById(R.id.rightContainer);

      id = R.id.tabLayout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = rootView.findViewById(id);
      if (topAppBar == null) {
        break missingId;
      }

      FrameLayout topContainer = rootView.findViewById(R.id.topContainer);

      return new ActivityHomeBinding((DrawerLayout) rootView, appBarLayout, coordinatorLayout,
          disabler, drawerLayout, fragmentContainer, frameContainer, menuContainer, rightContainer,
          tabLayout, topAppBar, topContainer);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/entry name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
