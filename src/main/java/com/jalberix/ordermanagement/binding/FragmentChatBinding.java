/*
 * Gives typed access to the views of the fragment_chat layout, whose root is a CoordinatorLayout.
 * inflate builds the tree, and bind looks up all ten child views by ID and stores them in fields.
 * Every one is required: the first absent ID, in the order checked, ends bind with a
 * NullPointerException naming it. Only the three-argument inflate exists, so callers always state
 * a parent, which may be null, and whether to attach.
 */
package com.jalberix.ordermanagement.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.ui.support.views.AttachView;

public final class FragmentChatBinding {
  /**
   * Private and read through getRoot; bind fills it with the view it was given.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton attachFileButton;

  @NonNull
  public final ImageButton attachPhotoButton;

  /**
   * Custom view type; the generic findViewById result is cast on assignment, so an ID bound to a
   * different class throws ClassCastException rather than taking the missing-view path.
   */
  @NonNull
  public final AttachView attachView;

  @NonNull
  public final Toolbar chatHeader;

  @NonNull
  public final LinearLayout chatInput;

  @NonNull
  public final EditText chatInputText;

  @NonNull
  public final ListView chatListView;

  @NonNull
  public final CardView newMessage;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final ImageButton sendButton;

  private FragmentChatBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton attachFileButton, @NonNull ImageButton attachPhotoButton,
      @NonNull AttachView attachView, @NonNull Toolbar chatHeader, @NonNull LinearLayout chatInput,
      @NonNull EditText chatInputText, @NonNull ListView chatListView,
      @NonNull CardView newMessage, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull ImageButton sendButton) {
    this.rootView = rootView;
    this.attachFileButton = attachFileButton;
    this.attachPhotoButton = attachPhotoButton;
    this.attachView = attachView;
    this.chatHeader = chatHeader;
    this.chatInput = chatInput;
    this.chatInputText = chatInputText;
    this.chatListView = chatListView;
    this.newMessage = newMessage;
    this.refreshLayout = refreshLayout;
    this.sendButton = sendButton;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching supplies parent-derived layout params. addView
    // then attaches only on request, so bind always sees the layout's own root. attachToParent
    // true needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    // The required ID under check; on a break it still holds the ID that failed, which the
    // exception then reports.
    int id;
    missingId: {
      id = R.id.attachFileButton;
      ImageButton attachFileButton = rootView.findViewById(id);
      if (attachFileButton == null) {
        break missingId;
      }

      id = R.id.attachPhotoButton;
      ImageButton attachPhotoButton = rootView.findViewById(id);
      if (attachPhotoButton == null) {
        break missingId;
      }

      id = R.id.attachView;
      AttachView attachView = rootView.findViewById(id);
      if (attachView == null) {
        break missingId;
      }

      id = R.id.chatHeader;
      Toolbar chatHeader = rootView.findViewById(id);
      if (chatHeader == null) {
        break missingId;
      }

      id = R.id.chatInput;
      LinearLayout chatInput = rootView.findViewById(id);
      if (chatInput == null) {
        break missingId;
      }

      // The ID and the field name differ here: chat_input_text fills the field chatInputText, so a
      // search by field name will not find the ID.
      id = R.id.chat_input_text;
      EditText chatInputText = rootView.findViewById(id);
      if (chatInputText == null) {
        break missingId;
      }

      id = R.id.chatListView;
      ListView chatListView = rootView.findViewById(id);
      if (chatListView == null) {
        break missingId;
      }

      id = R.id.newMessage;
      CardView newMessage = rootView.findViewById(id);
      if (newMessage == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SwipeRefreshLayout refreshLayout = rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.sendButton;
      ImageButton sendButton = rootView.findViewById(id);
      if (sendButton == null) {
        break missingId;
      }

      // The root cast needs the layout's top element to be a CoordinatorLayout, or
      // ClassCastException is thrown.
      return new FragmentChatBinding((CoordinatorLayout) rootView, attachFileButton,
          attachPhotoButton, attachView, chatHeader, chatInput, chatInputText, chatListView,
          newMessage, refreshLayout, sendButton);
    }
    // Reached only after a break; getResourceName gives the package:type/entry form of the ID for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
