/*
 * Holds the views of the ringtone settings screen under a ScrollView root: a back button, a push
 * switch, a header frame and a radio group of sounds. inflate loads the fragment_settings_ringtone
 * layout and hands the result to bind. bind checks the four ids in order and throws a
 * NullPointerException that names the first missing one, so a returned binding never holds a null
 * view.
 */
package com.jalberix.ordermanagement.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.jalberix.local_logistics.R;

public final class RingtoneSettingsBinding {
  /**
   * The view given to bind, cast to ScrollView, and exposed through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final SwitchCompat pushSwitch;

  @NonNull
  public final FrameLayout settingsHeader;

  @NonNull
  public final RadioGroup soundGroup;

  /**
   * Reached only from bind, so all four arguments have already been checked for null.
   */
  private RingtoneSettingsBinding(@NonNull ScrollView rootView, @NonNull ImageButton backButton,
      @NonNull SwitchCompat pushSwitch, @NonNull FrameLayout settingsHeader,
      @NonNull RadioGroup soundGroup) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.pushSwitch = pushSwitch;
    this.settingsHeader = settingsHeader;
    this.soundGroup = soundGroup;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RingtoneSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachment is a separate addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_settings_ringtone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order of checks: backButton, pushSwitch, settingsHeader, soundGroup. If pushSwitch and
   * soundGroup are both absent, the exception reports pushSwitch.
   */
  @NonNull
  public static RingtoneSettingsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.pushSwitch;
      SwitchCompat pushSwitch = rootView.findViewById(id);
      if (pushSwitch == null) {
        break missingId;
      }

      id = R.id.settingsHeader;
      FrameLayout settingsHeader = rootView.findViewById(id);
      if (settingsHeader == null) {
        break missingId;
      }

      id = R.id.soundGroup;
      RadioGroup soundGroup = rootView.findViewById(id);
      if (soundGroup == null) {
        break missingId;
      }

      // Casting only after every lookup means a root that is not a ScrollView raises
      // ClassCastException, not the missing-view error.
      return new RingtoneSettingsBinding((ScrollView) rootView, backButton, pushSwitch,
          settingsHeader, soundGroup);
    }
    // At this point id is the first lookup that returned null, and it is turned into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
