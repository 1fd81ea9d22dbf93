/*
 * Binds the player controls layout: a back image button, previous and next buttons, a controls
 * container, artwork, an info row, a logo, favorite and share icons, a loading bar, a frame
 * container and nine text views. inflate builds the tree and passes it to bind, which resolves the
 * 20 children by ID in a fixed order and throws naming the first one absent, so a binding from
 * bind has every field set. The fields are final and are only assigned by the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import navigation.LayoutIds;
import navigation.ViewIds;

public final class PlayerControlsBinding implements ViewBinding {
    /**
     * Root of the layout, obtained by casting the view given to bind, which therefore must be a
     * ConstraintLayout.
     */
    public final ConstraintLayout root;
    /**
     * The back control is an ImageButton, while previous and next are plain Buttons. Each lookup
     * is cast to its field's type, so the layout must use these classes under these IDs.
     */
    public final ImageButton backButton;
    public final Button prevButton;
    public final Button nextButton;
    /**
     * The controls container is a RelativeLayout held separately from the ConstraintLayout root.
     */
    public final RelativeLayout controlsLayout;
    public final ImageView artwork;
    public final LinearLayout infoLayout;
    public final ImageView logo;
    public final ImageView favoriteIcon;
    public final ImageView shareIcon;
    public final ProgressBar loadingBar;
    /**
     * The frame container is only located and held; this binding adds nothing to it.
     */
    public final FrameLayout adContainer;
    /**
     * The nine TextViews are told apart only by their IDs. titleText, subtitleText and
     * durationText use controls-specific IDs, not those PlayerCardBinding looks up.
     */
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView genreText;
    public final TextView locationText;
    public final TextView bitrateText;
    public final TextView listenersText;
    public final TextView timeText;
    public final TextView durationText;
    public final TextView statusText;

    /**
     * Arguments are assigned in the given order. With nine TextViews and four ImageViews among
     * them, swapped arguments of the same type still compile, so bind must pass them in exactly
     * this sequence.
     */
    public PlayerControlsBinding(ConstraintLayout root, ImageButton backButton, Button prevButton, Button nextButton,
            RelativeLayout controlsLayout, ImageView artwork, LinearLayout infoLayout, ImageView logo,
            ImageView favoriteIcon, ImageView shareIcon, ProgressBar loadingBar, FrameLayout adContainer,
            TextView titleText, TextView subtitleText, TextView genreText, TextView locationText,
            TextView bitrateText, TextView listenersText, TextView timeText, TextView durationText,
            TextView statusText) {
        this.root = root;
        this.backButton = backButton;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.controlsLayout = controlsLayout;
        this.artwork = artwork;
        this.infoLayout = infoLayout;
        this.logo = logo;
        this.favoriteIcon = favoriteIcon;
        this.shareIcon = shareIcon;
        this.loadingBar = loadingBar;
        this.adContainer = adContainer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.genreText = genreText;
        this.locationText = locationText;
        this.bitrateText = bitrateText;
        this.listenersText = listenersText;
        this.timeText = timeText;
        this.durationText = durationText;
        this.statusText = statusText;
    }

    public static PlayerControlsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached, so parent only supplies layout parameters, and it is
        // added only when attachToParent is true. A null parent with true fails at addView.
        View view = inflater.inflate(LayoutIds.playerControls, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static PlayerControlsBinding bind(View view) {
        // id is set before each lookup, so the final throw names the first view that came back
        // null. With the first ten found and no frame container, the message names
        // ViewIds.adContainer.
        int id = ViewIds.backButton;
        // findChildViewById looks only through the root's descendants and returns null when no
        // view has the ID. A view found under the ID but of another class throws
        // ClassCastException at this assignment instead.
        ImageButton backButton = ViewBindings.findChildViewById(view, id);
        if (backButton != null) {
            id = ViewIds.prevButton;
            Button prevButton = ViewBindings.findChildViewById(view, id);
            if (prevButton != null) {
                id = ViewIds.nextButton;
                Button nextButton = ViewBindings.findChildViewById(view, id);
                if (nextButton != null) {
                    id = ViewIds.controlsLayout;
                    RelativeLayout controlsLayout = ViewBindings.findChildViewById(view, id);
                    if (controlsLayout != null) {
                        id = ViewIds.artwork;
                        ImageView artwork = ViewBindings.findChildViewById(view, id);
                        if (artwork != null) {
                            // The info layout uses a controls-specific ID, distinct from the one
                            // PlayerCardBinding looks up.
                            id = ViewIds.controlsInfoLayout;
                            LinearLayout infoLayout = ViewBindings.findChildViewById(view, id);
                            if (infoLayout != null) {
                                id = ViewIds.logo;
                                ImageView logo = ViewBindings.findChildViewById(view, id);
                                if (logo != null) {
                                    id = ViewIds.favoriteIcon;
                                    ImageView favoriteIcon = ViewBindings.findChildViewById(view, id);
                                    if (favoriteIcon != null) {
                                        id = ViewIds.shareIcon;
                                        ImageView shareIcon = ViewBindings.findChildViewById(view, id);
                                        if (shareIcon != null) {
                                            // ViewIds.loadingBar is the same ID that
                                            // HeaderListBinding, RecyclerListBinding and
                                            // SearchResultsBinding look up. It is resolved only
                                            // inside this root, so those bindings do not collide.
                                            id = ViewIds.loadingBar;
                                            ProgressBar loadingBar = ViewBindings.findChildViewById(view, id);
                                            if (loadingBar != null) {
                                                id = ViewIds.adContainer;
                                                FrameLayout adContainer = ViewBindings.findChildViewById(view, id);
                                                if (adContainer != null) {
                                                    // The nine text lookups start here; a missing one
                                                    // ends the chain at that point, and later texts are
                                                    // never searched for.
                                                    id = ViewIds.controlsTitleText;
                                                    TextView titleText = ViewBindings.findChildViewById(view, id);
                                                    if (titleText != null) {
                                                        id = ViewIds.controlsSubtitleText;
                                                        TextView subtitleText = ViewBindings.findChildViewById(view, id);
                                                        if (subtitleText != null) {
                                                            id = ViewIds.genreText;
                                                            TextView genreText = ViewBindings.findChildViewById(view, id);
                                                            if (genreText != null) {
                                                                id = ViewIds.locationText;
                                                                TextView locationText = ViewBindings.findChildViewById(view, id);
                                                                if (locationText != null) {
                                                                    id = ViewIds.bitrateText;
                                                                    TextView bitrateText = ViewBindings.findChildViewById(view, id);
                                                                    if (bitrateText != null) {
                                                                        id = ViewIds.listenersText;
                                                                        TextView listenersText = ViewBindings.findChildViewById(view, id);
                                                                        if (listenersText != null) {
                                                                            id = ViewIds.timeText;
                                                                            TextView timeText = ViewBindings.findChildViewById(view, id);
                                                                            if (timeText != null) {
                                                                                // The duration text uses a controls-specific ID, so
                                                                                // it resolves to a different view from the card's
                                                                                // duration text.
                                                                                id = ViewIds.controlsDurationText;
                                                                                TextView durationText = ViewBindings.findChildViewById(view, id);
                                                                                if (durationText != null) {
                                                                                    // This is the last of the 20 lookups; only when it
                                                                                    // succeeds is the binding built.
                                                                                    id = ViewIds.statusText;
                                                                                    TextView statusText = ViewBindings.findChildViewById(view, id);
                                                                                    if (statusText != null) {
                                                                                        // The root is cast rather than looked up, since
                                                                                        // findChildViewById never matches the view it is
                                                                                        // given, only the subtrees of its children.
                                                                                        return new PlayerControlsBinding(
                                                                                                (ConstraintLayout) view,
                                                                                                backButton,
                                                                                                prevButton,
                                                                                                nextButton,
                                                                                                controlsLayout,
                                                                                                artwork,
                                                                                                infoLayout,
                                                                                                logo,
                                                                                                favoriteIcon,
                                                                                                shareIcon,
                                                                                                loadingBar,
                                                                                                adContainer,
                                                                                                titleText,
                                                                                                subtitleText,
                                                                                                genreText,
                                                                                                locationText,
                                                                                                bitrateText,
                                                                                                listenersText,
                                                                                                timeText,
                                                                                                durationText,
                                                                                                statusText);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName expands the stored id into its full resource name, so the message points
        // to the exact view that was missing.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    /**
     * Returns root typed as ConstraintLayout so callers get it without a cast.
     */
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
