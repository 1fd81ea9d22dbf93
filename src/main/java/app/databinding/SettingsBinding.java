/*
 * Collects the settings screen's views from an already-inflated RelativeLayout root: a switch, a
 * button, seven toggle buttons, a title text and a LinearLayout container. bind checks them in a
 * fixed order and throws NullPointerException naming the first one absent. Only when all eleven
 * are found does it build the binding.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import navigation.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SettingsBinding implements ViewBinding {
  public final RelativeLayout rootView;

  public final Button button;

  public final ToggleButton firstToggle;

  public final ToggleButton secondToggle;

  public final ToggleButton thirdToggle;

  public final ToggleButton fourthToggle;

  public final ToggleButton fifthToggle;

  public final TextView titleView;

  public final ToggleButton sixthToggle;

  public final ToggleButton seventhToggle;

  /**
   * Bound from ViewIds.settingsContainer, not from an ID named container.
   */
  public final LinearLayout container;

  public final SwitchCompat switchCompat;

  /**
   * Parameters follow bind's lookup order, with switchCompat second, which differs from the field
   * declaration order; callers passing arguments by position must match this list.
   */
  public SettingsBinding(@NonNull RelativeLayout rootView, @NonNull SwitchCompat switchCompat,
      @NonNull Button button, @NonNull ToggleButton firstToggle,
      @NonNull ToggleButton secondToggle, @NonNull ToggleButton thirdToggle,
      @NonNull ToggleButton fourthToggle, @NonNull ToggleButton fifthToggle,
      @NonNull TextView titleView, @NonNull ToggleButton sixthToggle,
      @NonNull ToggleButton seventhToggle, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.switchCompat = switchCompat;
    this.button = button;
    this.firstToggle = firstToggle;
    this.secondToggle = secondToggle;
    this.thirdToggle = thirdToggle;
    this.fourthToggle = fourthToggle;
    this.fifthToggle = fifthToggle;
    this.titleView = titleView;
    this.sixthToggle = sixthToggle;
    this.seventhToggle = seventhToggle;
    this.container = container;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Binds the provided views to a new instance of {@link SettingsBinding}.
   *
   * @throws NullPointerException if a required view is missing
   */
  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // switchCompat is searched first, so a layout without it reports that ID even if other views
      // are also absent.
      id = ViewIds.switchCompat;
      SwitchCompat switchCompat = ViewBindings.findChildViewById(rootView, id);
      if (switchCompat == null) {
        break missingId;
      }

      id = ViewIds.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = ViewIds.firstToggle;
      // All seven toggles share the ToggleButton type, so only their IDs keep them apart; a layout
      // that swaps two toggle IDs binds without error.
      ToggleButton firstToggle = ViewBindings.findChildViewById(rootView, id);
      if (firstToggle == null) {
        break missingId;
      }

      id = ViewIds.secondToggle;
      ToggleButton secondToggle = ViewBindings.findChildViewById(rootView, id);
      if (secondToggle == null) {
        break missingId;
      }

      id = ViewIds.thirdToggle;
      ToggleButton thirdToggle = ViewBindings.findChildViewById(rootView, id);
      if (thirdToggle == null) {
        break missingId;
      }

      id = ViewIds.fourthToggle;
      ToggleButton fourthToggle = ViewBindings.findChildViewById(rootView, id);
      if (fourthToggle == null) {
        break missingId;
      }

      id = ViewIds.fifthToggle;
      ToggleButton fifthToggle = ViewBindings.findChildViewById(rootView, id);
      if (fifthToggle == null) {
        break missingId;
      }

      // titleView uses the framework ID android.R.id.title, so the layout's title TextView must
      // carry that ID rather than one from ViewIds.
      id = android.R.id.title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The sixth and seventh toggles are looked up after the title, matching the constructor's
      // argument order.
      id = ViewIds.sixthToggle;
      ToggleButton sixthToggle = ViewBindings.findChildViewById(rootView, id);
      if (sixthToggle == null) {
        break missingId;
      }

      id = ViewIds.seventhToggle;
      ToggleButton seventhToggle = ViewBindings.findChildViewById(rootView, id);
      if (seventhToggle == null) {
        break missingId;
      }

      id = ViewIds.settingsContainer;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; all eleven views are non-null at this point.
      return new SettingsBinding((RelativeLayout) rootView, switchCompat, button, firstToggle,
          secondToggle, thirdToggle, fourthToggle, fifthToggle, titleView, sixthToggle,
          seventhToggle, container);
    }
    // Worked case: with the first seven views present and no android.R.id.title child, id equals
    // android.R.id.title, whose resource name comes from the framework package rather than from
    // the app's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
