/*
 * Binds the notification_expanded layout to typed fields for its RelativeLayout root and eight
 * views: two image buttons, a nested RelativeLayout, an image, a progress bar, two text views and
 * a LinearLayout. Both inflate methods end in bind, which looks up each id in a fixed order and
 * throws on the first absent one. It builds the binding only when all eight are found.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

public final class NotificationExpandedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton close;

  /**
   * A RelativeLayout inside the root; bind casts to that class, so changing the element's type in
   * the layout breaks binding.
   */
  @NonNull
  public final RelativeLayout controls;

  @NonNull
  public final ImageView coverart;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final ImageButton playPause;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView title;

  /**
   * Parameters follow the alphabetical order of the fields, which the call in bind mirrors.
   * Subtitle and title are both TextView, so swapping them would compile and misassign.
   */
  private NotificationExpandedBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton close,
      @NonNull RelativeLayout controls, @NonNull ImageView coverart, @NonNull ProgressBar pbLoading,
      @NonNull ImageButton playPause, @NonNull TextView subtitle,
      @NonNull LinearLayout textContainer, @NonNull TextView title) {
    this.rootView = rootView;
    this.close = close;
    this.controls = controls;
    this.coverart = coverart;
    this.pbLoading = pbLoading;
    this.playPause = playPause;
    this.subtitle = subtitle;
    this.textContainer = textContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. When attachToParent is true the root is added by hand, and a
    // null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.notification_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationExpandedBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      // Lookups run in the same alphabetical order, which decides which id the exception names
      // when several are missing: with coverart and title both absent, only coverart is reported.
      id = R.id.close;
      ImageButton close = (ImageButton) rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.controls;
      RelativeLayout controls = (RelativeLayout) rootView.findViewById(id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.coverart;
      ImageView coverart = (ImageView) rootView.findViewById(id);
      if (coverart == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = (ProgressBar) rootView.findViewById(id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.play_pause;
      ImageButton playPause = (ImageButton) rootView.findViewById(id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = (TextView) rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = (LinearLayout) rootView.findViewById(id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all eight lookups have succeeded.
      return new NotificationExpandedBinding((RelativeLayout) rootView, close, controls, coverart,
          pbLoading, playPause, subtitle, textContainer, title);
    }
    // getResourceName maps the id back to a name, such as one ending in id/pb_loading, which the
    // thrown message appends.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
