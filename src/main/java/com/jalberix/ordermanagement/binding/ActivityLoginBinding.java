/*
 * Gives typed access to the views of the activity_login layout. inflate builds the tree, and bind
 * finds each of the eleven views by ID and wraps them together with the FrameLayout root. Every
 * view is required, so bind either returns an object with every field set or throws a
 * NullPointerException. The exception names the first ID, in checking order, that the tree lacks.
 */
package com.jalberix.ordermanagement.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalberix.intro.IntroView;
import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.ui.support.views.CircularProgressView;

public final class ActivityLoginBinding {
  /**
   * Private and exposed only through getRoot, which returns it typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout addressContainer;

  @NonNull
  public final EditText addressEditText;

  @NonNull
  public final TextView helpButton;

  @NonNull
  public final FrameLayout introContainer;

  @NonNull
  public final IntroView introView;

  @NonNull
  public final FrameLayout loginContainer;

  @NonNull
  public final EditText password;

  @NonNull
  public final EditText phoneNumber;

  /**
   * Custom view type; findViewById's generic result is cast on assignment, so an ID that resolves
   * to a view of another class fails with ClassCastException instead of a null check.
   */
  @NonNull
  public final CircularProgressView progress;

  @NonNull
  public final Button startButton;

  @NonNull
  public final TextView topButton;

  private ActivityLoginBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout addressContainer,
      @NonNull EditText addressEditText, @NonNull TextView helpButton,
      @NonNull FrameLayout introContainer, @NonNull IntroView introView,
      @NonNull FrameLayout loginContainer, @NonNull EditText password,
      @NonNull EditText phoneNumber, @NonNull CircularProgressView progress,
      @NonNull Button startButton, @NonNull TextView topButton) {
    this.rootView = rootView;
    this.addressContainer = addressContainer;
    this.addressEditText = addressEditText;
    this.helpButton = helpButton;
    this.introContainer = introContainer;
    this.introView = introView;
    this.loginContainer = loginContainer;
    this.password = password;
    this.phoneNumber = phoneNumber;
    this.progress = progress;
    this.startButton = startButton;
    this.topButton = topButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root gets no container layout params and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still gives the root layout params suited to that
    // parent. The explicit addView then attaches it only when asked, and bind always works from
    // the layout's root. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each check stores its ID here before the lookup. A break leaves the failing ID in place for
    // the exception below, so the first missing view wins even if later ones are also absent.
    int id;
    missingId: {
      id = R.id.addressContainer;
      LinearLayout addressContainer = rootView.findViewById(id);
      if (addressContainer == null) {
        break missingId;
      }

      id = R.id.addressEditText;
      EditText addressEditText = rootView.findViewById(id);
      if (addressEditText == null) {
        break missingId;
      }

      id = R.id.helpButton;
      TextView helpButton = rootView.findViewById(id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.introContainer;
      FrameLayout introContainer = rootView.findViewById(id);
      if (introContainer == null) {
        break missingId;
      }

      id = R.id.introView;
      IntroView introView = rootView.findViewById(id);
      if (introView == null) {
        break missingId;
      }

      id = R.id.loginContainer;
      FrameLayout loginContainer = rootView.findViewById(id);
      if (loginContainer == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.phoneNumber;
      EditText phoneNumber = rootView.findViewById(id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.progress;
      CircularProgressView progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.startButton;
      Button startButton = rootView.findViewById(id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.topButton;
      TextView topButton = rootView.findViewById(id);
      if (topButton == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new ActivityLoginBinding((FrameLayout) rootView, addressContainer, addressEditText,
          helpButton, introContainer, introView, loginContainer, password, phoneNumber, progress,
          startButton, topButton);
    }
    // Only reachable by break; getResourceName converts the int ID into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
