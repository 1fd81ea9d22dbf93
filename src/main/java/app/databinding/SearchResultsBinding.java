/*
 * Binds the search results layout: an action button, a card, a constraint group, an icon, a
 * loading bar, a RecyclerView, a coordinator and an empty-state text under a ConstraintLayout
 * root. inflate builds the tree and bind resolves all eight children by ID in a fixed order,
 * throwing on the first one missing. The constructor only assigns the final fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import navigation.LayoutIds;
import navigation.ViewIds;

public final class SearchResultsBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final Button actionButton;
    public final CardView cardView;
    /**
     * A constraint Group draws nothing itself; its visibility is applied to the views it
     * references. bind still requires it to be in the tree.
     */
    public final Group group;
    public final AppCompatImageView icon;
    public final ProgressBar loadingBar;
    public final RecyclerView list;
    public final CoordinatorLayout coordinator;
    public final TextView emptyText;

    public SearchResultsBinding(ConstraintLayout root, Button actionButton, CardView cardView, Group group,
            AppCompatImageView icon, ProgressBar loadingBar, RecyclerView list,
            CoordinatorLayout coordinator, TextView emptyText) {
        this.root = root;
        this.actionButton = actionButton;
        this.cardView = cardView;
        this.group = group;
        this.icon = icon;
        this.loadingBar = loadingBar;
        this.list = list;
        this.coordinator = coordinator;
        this.emptyText = emptyText;
    }

    public static SearchResultsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached, so parent only supplies layout parameters, and it is
        // added only when attachToParent is true. A null parent with true fails at addView.
        View view = inflater.inflate(LayoutIds.searchResults, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static SearchResultsBinding bind(View view) {
        // id is set before each lookup, so the throw names the first view not found. With the
        // button, card, group and icon present but no loading bar, it names ViewIds.loadingBar.
        int id = ViewIds.searchActionButton;
        Button actionButton = ViewBindings.findChildViewById(view, id);
        if (actionButton != null) {
            id = ViewIds.searchCardView;
            CardView cardView = ViewBindings.findChildViewById(view, id);
            if (cardView != null) {
                id = ViewIds.searchGroup;
                Group group = ViewBindings.findChildViewById(view, id);
                if (group != null) {
                    id = ViewIds.searchIcon;
                    AppCompatImageView icon = ViewBindings.findChildViewById(view, id);
                    if (icon != null) {
                        // The loading bar and list use IDs shared with RecyclerListBinding, while
                        // the other six use search-specific IDs. Lookups stay inside this root, so
                        // the shared IDs do not collide.
                        id = ViewIds.loadingBar;
                        ProgressBar loadingBar = ViewBindings.findChildViewById(view, id);
                        if (loadingBar != null) {
                            id = ViewIds.list;
                            RecyclerView list = ViewBindings.findChildViewById(view, id);
                            if (list != null) {
                                id = ViewIds.searchCoordinator;
                                CoordinatorLayout coordinator = ViewBindings.findChildViewById(view, id);
                                if (coordinator != null) {
                                    id = ViewIds.searchEmptyText;
                                    TextView emptyText = ViewBindings.findChildViewById(view, id);
                                    if (emptyText != null) {
                                        // The root is cast, not looked up, so the layout's root
                                        // must be a ConstraintLayout or this throws
                                        // ClassCastException.
                                        return new SearchResultsBinding((ConstraintLayout) view, actionButton,
                                                cardView, group, icon, loadingBar, list, coordinator, emptyText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
