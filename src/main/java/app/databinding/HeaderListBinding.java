/*
 * Gives typed access to the views of the header-list layout: the dynamic header, action button,
 * title, loading bar, list and empty-state text. inflate builds the view tree and passes it to
 * bind, which finds each required child by ID in a fixed order and throws on the first one absent.
 * The constructor only stores what bind found, and since every field is final, a binding stays
 * tied to the one tree it was built from.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

import navigation.LayoutIds;
import navigation.ViewIds;

public final class HeaderListBinding implements ViewBinding {
    public final RelativeLayout root;
    public final MainActivityDynamicHeader dynamicHeader;
    public final ImageButton actionButton;
    public final TextView titleText;
    public final ProgressBar loadingBar;
    public final RecyclerView list;
    public final TextView emptyText;

    public HeaderListBinding(RelativeLayout root, MainActivityDynamicHeader dynamicHeader,
            ImageButton actionButton, TextView titleText, ProgressBar loadingBar, RecyclerView list,
            TextView emptyText) {
        this.root = root;
        this.dynamicHeader = dynamicHeader;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.loadingBar = loadingBar;
        this.list = list;
        this.emptyText = emptyText;
    }

    public static HeaderListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the parent supply layout parameters while
        // the view stays detached. The view is added only on request, and a true attachToParent
        // with a null parent fails at addView.
        View view = inflater.inflate(LayoutIds.headerList, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static HeaderListBinding bind(View view) {
        // id is updated before every lookup, so when one returns null and control drops to the
        // throw, the message names that view. With the header, button and title found but no
        // loading bar, it names ViewIds.loadingBar.
        int id = ViewIds.dynamicHeader;
        MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(view, id);
        if (dynamicHeader != null) {
            id = ViewIds.headerActionButton;
            ImageButton actionButton = ViewBindings.findChildViewById(view, id);
            if (actionButton != null) {
                id = ViewIds.headerTitleText;
                TextView titleText = ViewBindings.findChildViewById(view, id);
                if (titleText != null) {
                    id = ViewIds.loadingBar;
                    ProgressBar loadingBar = ViewBindings.findChildViewById(view, id);
                    if (loadingBar != null) {
                        id = ViewIds.headerListView;
                        RecyclerView list = ViewBindings.findChildViewById(view, id);
                        if (list != null) {
                            id = ViewIds.emptyText;
                            TextView emptyText = ViewBindings.findChildViewById(view, id);
                            if (emptyText != null) {
                                // The root is never matched by an ID lookup, only its descendants
                                // are. It is cast here instead, so a layout whose root is not a
                                // RelativeLayout fails with ClassCastException.
                                return new HeaderListBinding((RelativeLayout) view, dynamicHeader,
                                        actionButton, titleText, loadingBar, list, emptyText);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }

    @Override
    public RelativeLayout getRoot() {
        return root;
    }
}
