/*
 * Binds the player card layout: two Lottie animation views, a card, two constraint groups, four
 * image buttons, a shaped cover image, five guidelines, four icons, a label, an info row, and
 * subtitle and duration texts. inflate builds the tree and hands it to bind, which resolves all 23
 * children by ID in a fixed order and throws on the first one missing, so a binding returned by
 * bind has every field set. The constructor only assigns, and each field is final, so references
 * stay fixed to one inflated tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.imageview.ShapeableImageView;

import navigation.LayoutIds;
import navigation.ViewIds;

public final class PlayerCardBinding implements ViewBinding {
    /**
     * Root of the layout, taken from the view passed to bind by a cast, so that view must be a
     * ConstraintLayout.
     */
    public final ConstraintLayout root;
    /**
     * The two animation views are the first lookups, so a layout missing either fails before
     * anything else is resolved.
     */
    public final LottieAnimationView leftAnimation;
    public final LottieAnimationView rightAnimation;
    public final CardView cardView;
    /**
     * A constraint Group draws nothing itself; setting its visibility applies to the views it
     * references. Both groups must still exist in the tree because bind requires them.
     */
    public final Group firstGroup;
    public final Group secondGroup;
    public final ImageButton firstButton;
    public final ImageButton secondButton;
    public final ImageButton thirdButton;
    public final ImageButton fourthButton;
    /**
     * The cover is a Material ShapeableImageView, whose outline comes from its shape appearance
     * settings.
     */
    public final ShapeableImageView coverImage;
    /**
     * Guidelines are invisible anchors for constraints. They are still resolved like any other
     * child, so removing one from the layout makes bind throw.
     */
    public final Guideline firstGuideline;
    public final Guideline secondGuideline;
    public final Guideline thirdGuideline;
    public final Guideline fourthGuideline;
    public final Guideline fifthGuideline;
    public final ImageView firstIcon;
    public final TextView firstLabel;
    public final ImageView secondIcon;
    public final ImageView thirdIcon;
    /**
     * The info row uses an ID specific to the card, distinct from the info layout ID that
     * PlayerControlsBinding looks up.
     */
    public final LinearLayout infoLayout;
    public final ImageView fourthIcon;
    public final TextView subtitleText;
    public final TextView durationText;

    /**
     * Parameters are stored in the order given. Several share a type (four ImageButtons, five
     * Guidelines, four ImageViews, three TextViews), so swapped arguments still compile but bind
     * the wrong views, and the call in bind must keep this exact order.
     */
    public PlayerCardBinding(ConstraintLayout root, LottieAnimationView leftAnimation,
            LottieAnimationView rightAnimation, CardView cardView, Group firstGroup, Group secondGroup,
            ImageButton firstButton, ImageButton secondButton, ImageButton thirdButton,
            ImageButton fourthButton, ShapeableImageView coverImage, Guideline firstGuideline,
            Guideline secondGuideline, Guideline thirdGuideline, Guideline fourthGuideline,
            Guideline fifthGuideline, ImageView firstIcon, TextView firstLabel, ImageView secondIcon,
            ImageView thirdIcon, LinearLayout infoLayout, ImageView fourthIcon, TextView subtitleText,
            TextView durationText) {
        this.root = root;
        this.leftAnimation = leftAnimation;
        this.rightAnimation = rightAnimation;
        this.cardView = cardView;
        this.firstGroup = firstGroup;
        this.secondGroup = secondGroup;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.coverImage = coverImage;
        this.firstGuideline = firstGuideline;
        this.secondGuideline = secondGuideline;
        this.thirdGuideline = thirdGuideline;
        this.fourthGuideline = fourthGuideline;
        this.fifthGuideline = fifthGuideline;
        this.firstIcon = firstIcon;
        this.firstLabel = firstLabel;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.infoLayout = infoLayout;
        this.fourthIcon = fourthIcon;
        this.subtitleText = subtitleText;
        this.durationText = durationText;
    }

    public static PlayerCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached, so parent only supplies layout parameters, and it is
        // added only when attachToParent is true. A null parent with true fails at addView.
        View view = inflater.inflate(LayoutIds.playerCard, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static PlayerCardBinding bind(View view) {
        // Each lookup sets id first, so the throw at the end names whichever view was not found.
        // With the first eight views found and no fourth button, the message names
        // ViewIds.fourthButton, and nothing after it is looked up.
        int id = ViewIds.leftAnimation;
        // findChildViewById searches only the root's descendants and returns null if none has the
        // ID. Its result is cast to the declared local type, so a view of another class under the
        // right ID throws ClassCastException at the assignment rather than producing the message
        // below.
        LottieAnimationView leftAnimation = ViewBindings.findChildViewById(view, id);
        if (leftAnimation != null) {
            id = ViewIds.rightAnimation;
            LottieAnimationView rightAnimation = ViewBindings.findChildViewById(view, id);
            if (rightAnimation != null) {
                // The card uses a card-specific ID rather than a shared one, as do the info
                // layout, subtitle and duration lookups further down.
                id = ViewIds.playerCardView;
                CardView cardView = ViewBindings.findChildViewById(view, id);
                if (cardView != null) {
                    // Both groups are required even though they only control the visibility of
                    // other views.
                    id = ViewIds.firstGroup;
                    Group firstGroup = ViewBindings.findChildViewById(view, id);
                    if (firstGroup != null) {
                        id = ViewIds.secondGroup;
                        Group secondGroup = ViewBindings.findChildViewById(view, id);
                        if (secondGroup != null) {
                            // Four ImageButton lookups run back to back with distinct IDs. Which
                            // button lands in which field depends only on these IDs, not on
                            // position in the layout.
                            id = ViewIds.firstButton;
                            ImageButton firstButton = ViewBindings.findChildViewById(view, id);
                            if (firstButton != null) {
                                id = ViewIds.secondButton;
                                ImageButton secondButton = ViewBindings.findChildViewById(view, id);
                                if (secondButton != null) {
                                    id = ViewIds.thirdButton;
                                    ImageButton thirdButton = ViewBindings.findChildViewById(view, id);
                                    if (thirdButton != null) {
                                        id = ViewIds.fourthButton;
                                        ImageButton fourthButton = ViewBindings.findChildViewById(view, id);
                                        if (fourthButton != null) {
                                            id = ViewIds.coverImage;
                                            ShapeableImageView coverImage = ViewBindings.findChildViewById(view, id);
                                            if (coverImage != null) {
                                                // Five guideline lookups follow in sequence; a
                                                // missing one stops the chain at that point, leaving
                                                // id on its ID.
                                                id = ViewIds.firstGuideline;
                                                Guideline firstGuideline = ViewBindings.findChildViewById(view, id);
                                                if (firstGuideline != null) {
                                                    id = ViewIds.secondGuideline;
                                                    Guideline secondGuideline = ViewBindings.findChildViewById(view, id);
                                                    if (secondGuideline != null) {
                                                        id = ViewIds.thirdGuideline;
                                                        Guideline thirdGuideline = ViewBindings.findChildViewById(view, id);
                                                        if (thirdGuideline != null) {
                                                            id = ViewIds.fourthGuideline;
                                                            Guideline fourthGuideline = ViewBindings.findChildViewById(view, id);
                                                            if (fourthGuideline != null) {
                                                                id = ViewIds.fifthGuideline;
                                                                Guideline fifthGuideline = ViewBindings.findChildViewById(view, id);
                                                                if (fifthGuideline != null) {
                                                                    id = ViewIds.firstIcon;
                                                                    ImageView firstIcon = ViewBindings.findChildViewById(view, id);
                                                                    if (firstIcon != null) {
                                                                        id = ViewIds.firstLabel;
                                                                        TextView firstLabel = ViewBindings.findChildViewById(view, id);
                                                                        if (firstLabel != null) {
                                                                            id = ViewIds.secondIcon;
                                                                            ImageView secondIcon = ViewBindings.findChildViewById(view, id);
                                                                            if (secondIcon != null) {
                                                                                id = ViewIds.thirdIcon;
                                                                                ImageView thirdIcon = ViewBindings.findChildViewById(view, id);
                                                                                if (thirdIcon != null) {
                                                                                    // The info layout is looked up before the fourth
                                                                                    // icon and the two texts, so if it is absent those
                                                                                    // three are never searched for.
                                                                                    id = ViewIds.cardInfoLayout;
                                                                                    LinearLayout infoLayout = ViewBindings.findChildViewById(view, id);
                                                                                    if (infoLayout != null) {
                                                                                        id = ViewIds.fourthIcon;
                                                                                        ImageView fourthIcon = ViewBindings.findChildViewById(view, id);
                                                                                        if (fourthIcon != null) {
                                                                                            id = ViewIds.cardSubtitleText;
                                                                                            TextView subtitleText = ViewBindings.findChildViewById(view, id);
                                                                                            if (subtitleText != null) {
                                                                                               // This is the last of the 23 lookups; reaching the
                                                                                               // constructor means every earlier one returned a
                                                                                               // non-null view.
                                                                                               id = ViewIds.cardDurationText;
                                                                                               TextView durationText = ViewBindings.findChildViewById(view, id);
                                                                                               if (durationText != null) {
                                                                                                   // The root view is cast here rather than looked up,
                                                                                                   // because findChildViewById never matches the view
                                                                                                   // it is given.
                                                                                                   return new PlayerCardBinding((ConstraintLayout) view,
                                                                                                           leftAnimation, rightAnimation, cardView, firstGroup,
                                                                                                           secondGroup, firstButton, secondButton, thirdButton,
                                                                                                           fourthButton, coverImage, firstGuideline, secondGuideline,
                                                                                                           thirdGuideline, fourthGuideline, fifthGuideline,
                                                                                                           firstIcon, firstLabel, secondIcon, thirdIcon,
                                                                                                           infoLayout, fourthIcon, subtitleText, durationText);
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
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the stored id into
        // its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    /**
     * Returns the same ConstraintLayout held in root, typed narrowly so callers need no cast.
     */
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
