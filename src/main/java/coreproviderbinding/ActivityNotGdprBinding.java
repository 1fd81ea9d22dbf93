/*
 * Holds typed references to every view of the activity_not_gdpr layout so callers reach them
 * without lookups. Callers either inflate the layout, which ends in bind, or bind a root that is
 * already inflated. bind resolves each child by id and refuses a layout that lacks any of them, so
 * every field of a binding it returns is non-null. The root must be a FrameLayout, which getRoot
 * returns for setContentView or for adding to a container.
 */
package coreproviderbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.coreprovider.ads.R;

/**
 * Binds the non-GDPR consent screen: its texts, its three buttons, and the loading and content
 * views shown in turn; none may be missing.
 */
public final class ActivityNotGdprBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final Button settingsButton;

  @NonNull
  public final Button declineButton;

  @NonNull
  public final Button acceptButton;

  /**
   * Stores the views as given, with no checks; bind is the path that verifies them.
   */
  public ActivityNotGdprBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar loadingView,
      @NonNull LinearLayout contentView, @NonNull TextView headerText, @NonNull TextView titleText,
      @NonNull TextView bodyText, @NonNull TextView footerText, @NonNull Button settingsButton,
      @NonNull Button declineButton, @NonNull Button acceptButton) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.contentView = contentView;
    this.headerText = headerText;
    this.titleText = titleText;
    this.bodyText = bodyText;
    this.footerText = footerText;
    this.settingsButton = settingsButton;
    this.declineButton = declineButton;
    this.acceptButton = acceptButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotGdprBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not resolve the root's layout parameters against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotGdprBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the call returns the layout's own root rather than the parent,
    // then attaches it by hand when asked; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_not_gdpr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotGdprBinding bind(@NonNull View rootView) {
    // findChildViewById searches the root's descendants for each id; a null means no descendant
    // carries that id.
    ProgressBar loadingView = ViewBindings.findChildViewById(rootView, R.id.loadingView);
    LinearLayout contentView = ViewBindings.findChildViewById(rootView, R.id.contentView);
    TextView headerText = ViewBindings.findChildViewById(rootView, R.id.headerText);
    TextView titleText = ViewBindings.findChildViewById(rootView, R.id.titleText);
    TextView bodyText = ViewBindings.findChildViewById(rootView, R.id.bodyText);
    TextView footerText = ViewBindings.findChildViewById(rootView, R.id.footerText);
    Button settingsButton = ViewBindings.findChildViewById(rootView, R.id.settingsButton);
    Button declineButton = ViewBindings.findChildViewById(rootView, R.id.declineButton);
    Button acceptButton = ViewBindings.findChildViewById(rootView, R.id.acceptButton);
    // One missing view fails the whole bind, so a partly filled binding is never returned.
    if (loadingView == null || contentView == null || headerText == null || titleText == null
        || bodyText == null || footerText == null || settingsButton == null
        || declineButton == null || acceptButton == null) {
      throw new NullPointerException("Missing a required view in activity_not_gdpr");
    }
    // The cast throws ClassCastException when the given root is not a FrameLayout.
    return new ActivityNotGdprBinding((FrameLayout) rootView, loadingView, contentView, headerText,
        titleText, bodyText, footerText, settingsButton, declineButton, acceptButton);
  }
}
