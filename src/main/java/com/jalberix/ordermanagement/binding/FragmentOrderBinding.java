/*
 * Gives typed access to the views of the fragment_order layout, whose root is a ConstraintLayout.
 * inflate builds the tree and passes its root to bind. bind looks up twenty-five required IDs in a
 * fixed order, so the first one absent ends it with a NullPointerException naming that ID. One of
 * them, buttonsContainer, is not stored as a view: bind hands it to OrderActionsBinding.bind and
 * keeps that nested binding in its place. Several field names differ from the IDs they are read
 * from.
 */
package com.jalberix.ordermanagement.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.ui.support.views.CommentView;

public final class FragmentOrderBinding {
  /**
   * Private; getRoot returns it typed as ConstraintLayout, matching the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addressHintTextView;

  @NonNull
  public final TextView addressTextView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final AppCompatImageView appCompatImageView;

  @NonNull
  public final FrameLayout attachmentsContainer;

  @NonNull
  public final RecyclerView attachmentsRecyclerView;

  /**
   * Holds a nested binding object rather than a view. bind builds it from the view found under
   * R.id.buttonsContainer, so its contents come from that subtree.
   */
  @NonNull
  public final OrderActionsBinding buttonsContainer;

  @NonNull
  public final View buttonsContainerShadow;

  @NonNull
  public final CommentView commentView;

  /**
   * Read from R.id.customFieldsHintTextView; likewise descriptionFieldsHint comes from
   * descriptionFieldsHintTextView and reasonsHint from reasonsHintView, so a search by field name
   * misses the ID.
   */
  @NonNull
  public final TextView customFieldsHint;

  @NonNull
  public final RecyclerView customFieldsRecyclerView;

  @NonNull
  public final TextView descriptionFieldsHint;

  @NonNull
  public final TextView descriptionTextView;

  /**
   * Typed only as View, as are buttonsContainerShadow, dividerCustomFields, dividerDescription,
   * rejectBottomDivider and topDivider, so any view class under these IDs passes the assignment.
   */
  @NonNull
  public final View dividerAttachments;

  @NonNull
  public final View dividerCustomFields;

  @NonNull
  public final View dividerDescription;

  @NonNull
  public final RecyclerView infoRecyclerView;

  @NonNull
  public final Toolbar orderHeader;

  @NonNull
  public final TextView reasonsHint;

  @NonNull
  public final TextView reasonsTextView;

  @NonNull
  public final View rejectBottomDivider;

  @NonNull
  public final ConstraintLayout rejectReasonsContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageButton sendButton;

  @NonNull
  public final View topDivider;

  /**
   * Twenty-six positional parameters, many of the same type: six View, seven TextView and three
   * RecyclerView. Swapping two same-typed arguments compiles without error, so the call in bind
   * must follow this exact order.
   */
  private FragmentOrderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addressHintTextView, @NonNull TextView addressTextView,
      @NonNull AppBarLayout appBarLayout, @NonNull AppCompatImageView appCompatImageView,
      @NonNull FrameLayout attachmentsContainer, @NonNull RecyclerView attachmentsRecyclerView,
      @NonNull OrderActionsBinding buttonsContainer, @NonNull View buttonsContainerShadow,
      @NonNull CommentView commentView, @NonNull TextView customFieldsHint,
      @NonNull RecyclerView customFieldsRecyclerView, @NonNull TextView descriptionFieldsHint,
      @NonNull TextView descriptionTextView, @NonNull View dividerAttachments,
      @NonNull View dividerCustomFields, @NonNull View dividerDescription,
      @NonNull RecyclerView infoRecyclerView, @NonNull Toolbar orderHeader,
      @NonNull TextView reasonsHint, @NonNull TextView reasonsTextView,
      @NonNull View rejectBottomDivider, @NonNull ConstraintLayout rejectReasonsContainer,
      @NonNull ScrollView scrollView, @NonNull ImageButton sendButton, @NonNull View topDivider) {
    this.rootView = rootView;
    this.addressHintTextView = addressHintTextView;
    this.addressTextView = addressTextView;
    this.appBarLayout = appBarLayout;
    this.appCompatImageView = appCompatImageView;
    this.attachmentsContainer = attachmentsContainer;
    this.attachmentsRecyclerView = attachmentsRecyclerView;
    this.buttonsContainer = buttonsContainer;
    this.buttonsContainerShadow = buttonsContainerShadow;
    this.commentView = commentView;
    this.customFieldsHint = customFieldsHint;
    this.customFieldsRecyclerView = customFieldsRecyclerView;
    this.descriptionFieldsHint = descriptionFieldsHint;
    this.descriptionTextView = descriptionTextView;
    this.dividerAttachments = dividerAttachments;
    this.dividerCustomFields = dividerCustomFields;
    this.dividerDescription = dividerDescription;
    this.infoRecyclerView = infoRecyclerView;
    this.orderHeader = orderHeader;
    this.reasonsHint = reasonsHint;
    this.reasonsTextView = reasonsTextView;
    this.rejectBottomDivider = rejectBottomDivider;
    this.rejectReasonsContainer = rejectReasonsContainer;
    this.scrollView = scrollView;
    this.sendButton = sendButton;
    this.topDivider = topDivider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // No-parent form: the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from that parent.
    // addView then attaches only when requested, so bind always starts from the layout's own root.
    // With attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrderBinding bind(@NonNull View rootView) {
    // id takes each required ID before its lookup. After a break it still holds the failing one,
    // which the exception at the end names.
    int id;
    missingId: {
      id = R.id.addressHintTextView;
      TextView addressHintTextView = rootView.findViewById(id);
      if (addressHintTextView == null) {
        break missingId;
      }

      id = R.id.addressTextView;
      TextView addressTextView = rootView.findViewById(id);
      if (addressTextView == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.appCompatImageView;
      AppCompatImageView appCompatImageView = rootView.findViewById(id);
      if (appCompatImageView == null) {
        break missingId;
      }

      id = R.id.attachmentsContainer;
      FrameLayout attachmentsContainer = rootView.findViewById(id);
      if (attachmentsContainer == null) {
        break missingId;
      }

      id = R.id.attachmentsRecyclerView;
      RecyclerView attachmentsRecyclerView = rootView.findViewById(id);
      if (attachmentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.buttonsContainer;
      // Fetched as a plain View because only the nested binding below is kept; the null check
      // still runs first, so the nested bind never receives null.
      View buttonsContainer = rootView.findViewById(id);
      if (buttonsContainer == null) {
        break missingId;
      }
      // OrderActionsBinding.bind receives only this container view, not the fragment root. It runs
      // before the remaining lookups, so it executes even when a later required view turns out to
      // be missing.
      OrderActionsBinding binding_buttonsContainer = OrderActionsBinding.bind(buttonsContainer);

      id = R.id.buttonsContainerShadow;
      View buttonsContainerShadow = rootView.findViewById(id);
      if (buttonsContainerShadow == null) {
        break missingId;
      }

      id = R.id.commentView;
      CommentView commentView = rootView.findViewById(id);
      if (commentView == null) {
        break missingId;
      }

      id = R.id.customFieldsHintTextView;
      TextView customFieldsHint = rootView.findViewById(id);
      if (customFieldsHint == null) {
        break missingId;
      }

      id = R.id.customFieldsRecyclerView;
      RecyclerView customFieldsRecyclerView = rootView.findViewById(id);
      if (customFieldsRecyclerView == null) {
        break missingId;
      }

      id = R.id.descriptionFieldsHintTextView;
      TextView descriptionFieldsHint = rootView.findViewById(id);
      if (descriptionFieldsHint == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = rootView.findViewById(id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.dividerAttachments;
      View dividerAttachments = rootView.findViewById(id);
      if (dividerAttachments == null) {
        break missingId;
      }

      id = R.id.dividerCustomFields;
      View dividerCustomFields = rootView.findViewById(id);
      if (dividerCustomFields == null) {
        break missingId;
      }

      id = R.id.dividerDescription;
      View dividerDescription = rootView.findViewById(id);
      if (dividerDescription == null) {
        break missingId;
      }

      id = R.id.infoRecyclerView;
      RecyclerView infoRecyclerView = rootView.findViewById(id);
      if (infoRecyclerView == null) {
        break missingId;
      }

      id = R.id.orderHeader;
      Toolbar orderHeader = rootView.findViewById(id);
      if (orderHeader == null) {
        break missingId;
      }

      id = R.id.reasonsHintView;
      TextView reasonsHint = rootView.findViewById(id);
      if (reasonsHint == null) {
        break missingId;
      }

      id = R.id.reasonsTextView;
      TextView reasonsTextView = rootView.findViewById(id);
      if (reasonsTextView == null) {
        break missingId;
      }

      id = R.id.rejectBottomDivider;
      View rejectBottomDivider = rootView.findViewById(id);
      if (rejectBottomDivider == null) {
        break missingId;
      }

      id = R.id.rejectReasonsContainer;
      // Same class as the root, but found by ID beneath it; it is a separate view, not the root.
      ConstraintLayout rejectReasonsContainer = rootView.findViewById(id);
      if (rejectReasonsContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sendButton;
      ImageButton sendButton = rootView.findViewById(id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = rootView.findViewById(id);
      if (topDivider == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a ConstraintLayout, or
      // ClassCastException is thrown. binding_buttonsContainer takes the position of
      // buttonsContainer in the argument order.
      return new FragmentOrderBinding((ConstraintLayout) rootView, addressHintTextView, addressTextView,
          appBarLayout, appCompatImageView, attachmentsContainer, attachmentsRecyclerView,
          binding_buttonsContainer, buttonsContainerShadow, commentView, customFieldsHint,
          customFieldsRecyclerView, descriptionFieldsHint, descriptionTextView, dividerAttachments,
          dividerCustomFields, dividerDescription, infoRecyclerView, orderHeader, reasonsHint,
          reasonsTextView, rejectBottomDivider, rejectReasonsContainer, scrollView, sendButton,
          topDivider);
    }
    // Reached only through a break; getResourceName gives the package:type/entry name of the
    // failing ID so the message points to the right view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
