/*
 * Binds the dismissable snackbar layout: a message TextView, a positive Button and a negative
 * ImageButton under a LinearLayout root. inflate creates the tree and passes its root to bind.
 * bind looks up the three children in order and throws NullPointerException naming the first one
 * that is missing.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

public final class DismissableSnackbarLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as ImageButton, unlike btnPositive, which is a Button.
   */
  @NonNull
  public final ImageButton btnNegative;

  @NonNull
  public final Button btnPositive;

  @NonNull
  public final TextView tvMessage;

  private DismissableSnackbarLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnNegative, @NonNull Button btnPositive, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DismissableSnackbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DismissableSnackbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root itself; attachToParent is carried out
    // afterwards with addView.
    View root = inflater.inflate(R.layout.dismissable_snackbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DismissableSnackbarLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run negative, positive, message; the first null ends the block with id still set
      // to that lookup.
      id = R.id.btn_negative;
      ImageButton btnNegative = rootView.findViewById(id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      Button btnPositive = rootView.findViewById(id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new DismissableSnackbarLayoutBinding((LinearLayout) rootView, btnNegative, btnPositive,
          tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
