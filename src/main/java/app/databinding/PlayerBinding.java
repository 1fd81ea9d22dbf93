/*
 * Gathers the views of the media player screen into one object. inflate builds LayoutIds.player,
 * and bind looks up each child under the FrameLayout root in a fixed order, wrapping the two
 * included sub-layouts in ToolbarBinding and PanelBinding. Most lookups are required and abort
 * bind with a NullPointerException naming the first one not found. The two guidelines and the
 * right panel may be absent and are stored as null. The fields are final and set once by the
 * constructor, so a new view tree needs a new binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.mediarouter.app.MediaRouteButton;

import com.garlano.ituner.ui.view.SquareImageView;

import navigation.LayoutIds;
import navigation.ViewIds;

import viewbinding.ViewBinding;
import viewbinding.ViewBindings;

public final class PlayerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Holds the result of ToolbarBinding.bind on the included toolbar view, not that view itself.
   */
  @NonNull
  public final ToolbarBinding includedToolbar;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final MediaRouteButton castButton;

  @NonNull
  public final ImageView coverView;

  @NonNull
  public final ImageButton previousButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageButton repeatButton;

  @NonNull
  public final SquareImageView artwork;

  public final SquareImageView backgroundArt;

  public final ImageView imageLeft;

  public final ImageView imageRight;

  public final LinearLayout layoutOne;

  public final LinearLayout layoutTwo;

  public final LinearLayout layoutThree;

  /**
   * The guideline fields may be null, because bind stores their lookup results without checking
   * them; code using them must test for null first.
   */
  public final Guideline guidelineStart;

  public final Guideline guidelineEnd;

  /**
   * The PanelBinding built from the included panel view, created during bind as soon as that view
   * is found.
   */
  @NonNull
  public final PanelBinding includedPanel;

  @NonNull
  public final RelativeLayout panelLeft;

  /**
   * bind passes this lookup result on as is, so the field is null whenever the layout has no such
   * view.
   */
  @Nullable
  public final RelativeLayout panelRight;

  /**
   * seekBar and volumeBar share a type, so swapping their IDs in the layout would still bind
   * without error; only the IDs tell them apart.
   */
  public final SeekBar seekBar;

  public final SeekBar volumeBar;

  public final LinearLayout bottomLeft;

  public final LinearLayout bottomRight;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView artistView;

  @NonNull
  public final TextView timeElapsed;

  @NonNull
  public final TextView timeTotal;

  @NonNull
  public final TextView albumView;

  /**
   * Arguments follow the lookup order in bind. The constructor only assigns them and checks
   * nothing, so nullness of the annotated parameters is up to the caller.
   */
  public PlayerBinding(@NonNull FrameLayout rootView, @NonNull ToolbarBinding includedToolbar,
      @NonNull ImageButton backButton, @NonNull MediaRouteButton castButton,
      @NonNull ImageView coverView, @NonNull ImageButton previousButton,
      @NonNull ImageButton playButton, @NonNull ImageButton nextButton,
      @NonNull ImageButton repeatButton, @NonNull SquareImageView artwork,
      @NonNull SquareImageView backgroundArt, @NonNull ImageView imageLeft,
      @NonNull ImageView imageRight, @NonNull LinearLayout layoutOne,
      @NonNull LinearLayout layoutTwo, @NonNull LinearLayout layoutThree,
      @Nullable Guideline guidelineStart, @Nullable Guideline guidelineEnd,
      @NonNull PanelBinding includedPanel, @NonNull RelativeLayout panelLeft,
      @Nullable RelativeLayout panelRight, @NonNull SeekBar seekBar, @NonNull SeekBar volumeBar,
      @NonNull LinearLayout bottomLeft, @NonNull LinearLayout bottomRight,
      @NonNull FrameLayout overlay, @NonNull TextView titleView, @NonNull TextView artistView,
      @NonNull TextView timeElapsed, @NonNull TextView timeTotal, @NonNull TextView albumView) {
    this.rootView = rootView;
    this.includedToolbar = includedToolbar;
    this.backButton = backButton;
    this.castButton = castButton;
    this.coverView = coverView;
    this.previousButton = previousButton;
    this.playButton = playButton;
    this.nextButton = nextButton;
    this.repeatButton = repeatButton;
    this.artwork = artwork;
    this.backgroundArt = backgroundArt;
    this.imageLeft = imageLeft;
    this.imageRight = imageRight;
    this.layoutOne = layoutOne;
    this.layoutTwo = layoutTwo;
    this.layoutThree = layoutThree;
    this.guidelineStart = guidelineStart;
    this.guidelineEnd = guidelineEnd;
    this.includedPanel = includedPanel;
    this.panelLeft = panelLeft;
    this.panelRight = panelRight;
    this.seekBar = seekBar;
    this.volumeBar = volumeBar;
    this.bottomLeft = bottomLeft;
    this.bottomRight = bottomRight;
    this.overlay = overlay;
    this.titleView = titleView;
    this.artistView = artistView;
    this.timeElapsed = timeElapsed;
    this.timeTotal = timeTotal;
    this.albumView = albumView;
  }

  /**
   * Returns the FrameLayout that bind was given, which is the view inflate created when built that
   * way.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Binds the provided views to a new instance of {@link PlayerBinding}.
   *
   * @throws NullPointerException if a required view is missing
   */
  @NonNull
  public static PlayerBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block spans all thirty lookups, twenty-seven of them required. Any required miss
    // breaks out to the single throw after the block, so no partly filled PlayerBinding is ever
    // built.
    missingId: {
      // The included toolbar is found first, and only once its root view exists is it handed to
      // ToolbarBinding.bind, whose result is kept as binding.
      id = ViewIds.includedToolbar;
      View includedToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includedToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding = ToolbarBinding.bind(includedToolbar);

      id = ViewIds.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.castButton;
      MediaRouteButton castButton = ViewBindings.findChildViewById(rootView, id);
      if (castButton == null) {
        break missingId;
      }

      id = ViewIds.coverView;
      ImageView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = ViewIds.previousButton;
      ImageButton previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = ViewIds.playButton;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = ViewIds.nextButton;
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = ViewIds.repeatButton;
      ImageButton repeatButton = ViewBindings.findChildViewById(rootView, id);
      if (repeatButton == null) {
        break missingId;
      }

      id = ViewIds.artwork;
      // The typed lookup assigns the result to the app's SquareImageView, so the layout must use
      // that class for this ID and for backgroundArt, or the assignment throws ClassCastException.
      SquareImageView artwork = ViewBindings.findChildViewById(rootView, id);
      if (artwork == null) {
        break missingId;
      }

      id = ViewIds.backgroundArt;
      SquareImageView backgroundArt = ViewBindings.findChildViewById(rootView, id);
      if (backgroundArt == null) {
        break missingId;
      }

      id = ViewIds.imageLeft;
      ImageView imageLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageLeft == null) {
        break missingId;
      }

      id = ViewIds.imageRight;
      ImageView imageRight = ViewBindings.findChildViewById(rootView, id);
      if (imageRight == null) {
        break missingId;
      }

      id = ViewIds.layoutOne;
      LinearLayout layoutOne = ViewBindings.findChildViewById(rootView, id);
      if (layoutOne == null) {
        break missingId;
      }

      id = ViewIds.layoutTwo;
      LinearLayout layoutTwo = ViewBindings.findChildViewById(rootView, id);
      if (layoutTwo == null) {
        break missingId;
      }

      id = ViewIds.layoutThree;
      LinearLayout layoutThree = ViewBindings.findChildViewById(rootView, id);
      if (layoutThree == null) {
        break missingId;
      }

      // Optional views: a missing one is passed on as null.
      id = ViewIds.guidelineStart;
      // id is still set here even though no break follows, so the next required lookup must
      // overwrite it before its own check, as includedPanel does.
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);

      id = ViewIds.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);

      // The included panel is bound right after it is found, before panelLeft and the later views
      // are searched.
      id = ViewIds.includedPanel;
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      PanelBinding panel = PanelBinding.bind(includedPanel);

      id = ViewIds.panelLeft;
      RelativeLayout panelLeft = ViewBindings.findChildViewById(rootView, id);
      if (panelLeft == null) {
        break missingId;
      }

      // Optional view: a missing one is passed on as null.
      id = ViewIds.panelRight;
      RelativeLayout panelRight = ViewBindings.findChildViewById(rootView, id);

      id = ViewIds.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = ViewIds.volumeBar;
      SeekBar volumeBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeBar == null) {
        break missingId;
      }

      // bottomLeft and bottomRight are required, unlike the optional right panel, so a layout
      // variant without panelRight still needs both bottom containers.
      id = ViewIds.bottomLeft;
      LinearLayout bottomLeft = ViewBindings.findChildViewById(rootView, id);
      if (bottomLeft == null) {
        break missingId;
      }

      id = ViewIds.bottomRight;
      LinearLayout bottomRight = ViewBindings.findChildViewById(rootView, id);
      if (bottomRight == null) {
        break missingId;
      }

      id = ViewIds.overlay;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = ViewIds.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ViewIds.artistView;
      TextView artistView = ViewBindings.findChildViewById(rootView, id);
      if (artistView == null) {
        break missingId;
      }

      id = ViewIds.timeElapsed;
      TextView timeElapsed = ViewBindings.findChildViewById(rootView, id);
      if (timeElapsed == null) {
        break missingId;
      }

      id = ViewIds.timeTotal;
      TextView timeTotal = ViewBindings.findChildViewById(rootView, id);
      if (timeTotal == null) {
        break missingId;
      }

      id = ViewIds.albumView;
      TextView albumView = ViewBindings.findChildViewById(rootView, id);
      if (albumView == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order. guidelineStart, guidelineEnd and
      // panelRight may be null here; every other reference was null-checked above.
      return new PlayerBinding((FrameLayout) rootView, binding, backButton, castButton, coverView,
          previousButton, playButton, nextButton, repeatButton, artwork, backgroundArt, imageLeft,
          imageRight, layoutOne, layoutTwo, layoutThree, guidelineStart, guidelineEnd, panel,
          panelLeft, panelRight, seekBar, volumeBar, bottomLeft, bottomRight, overlay, titleView,
          artistView, timeElapsed, timeTotal, albumView);
    }
    // Worked case: if every view through coverView exists but previousButton does not, id holds
    // ViewIds.previousButton here, and the message ends with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params to the inflated root; adding it happens below, so
    // bind always receives the player root, never the parent.
    View root = inflater.inflate(LayoutIds.player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
