/*
 * Holds the alarm screen's views, each found once by id, so callers reach them as fields instead
 * of repeating lookups. inflate builds the layout with no parent and passes its root to bind. bind
 * looks up the background, art, texts and three buttons under that root and keeps the root for
 * getRoot. The binding only holds references and does no view work itself.
 */
package itunerbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tordato.countryradios.R;

/**
 * Views of the alarm screen (layout activity_alarm).
 */
public final class ActivityAlarmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView background;

  @NonNull
  public final ImageView albumArt;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final Button stopButton;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final Button relaunchButton;

  private ActivityAlarmBinding(@NonNull FrameLayout rootView, @NonNull ImageView background,
      @NonNull ImageView albumArt, @NonNull TextView title, @NonNull TextView subtitle,
      @NonNull Button stopButton, @NonNull Button dismissButton, @NonNull Button relaunchButton) {
    this.rootView = rootView;
    this.background = background;
    this.albumArt = albumArt;
    this.title = title;
    this.subtitle = subtitle;
    this.stopButton = stopButton;
    this.dismissButton = dismissButton;
    this.relaunchButton = relaunchButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the inflated root comes back detached and without
    // parent layout params, so the caller must attach getRoot() itself.
    return bind(inflater.inflate(R.layout.activity_alarm, null, false));
  }

  @NonNull
  public static ActivityAlarmBinding bind(@NonNull View rootView) {
    // The root view itself must be the layout's FrameLayout; for any other view type the cast
    // throws ClassCastException before any child is looked up.
    return new ActivityAlarmBinding((FrameLayout) rootView,
        rootView.<ImageView>findViewById(R.id.background),
        rootView.<ImageView>findViewById(R.id.albumArt),
        rootView.<TextView>findViewById(R.id.title),
        rootView.<TextView>findViewById(R.id.subtitle),
        rootView.<Button>findViewById(R.id.stopButton),
        rootView.<Button>findViewById(R.id.dismissButton),
        rootView.<Button>findViewById(R.id.relaunchButton));
  }
}
