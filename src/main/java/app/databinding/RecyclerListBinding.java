/*
 * Binds a list layout made of a loading bar, a RecyclerView and an empty-state text under a
 * RelativeLayout root. inflate creates the tree and bind resolves the three children in order,
 * throwing with the name of the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import navigation.LayoutIds;
import navigation.ViewIds;

public final class RecyclerListBinding implements ViewBinding {
    public final RelativeLayout root;
    public final ProgressBar loadingBar;
    public final RecyclerView list;
    public final TextView emptyText;

    public RecyclerListBinding(RelativeLayout root, ProgressBar loadingBar, RecyclerView list, TextView emptyText) {
        this.root = root;
        this.loadingBar = loadingBar;
        this.list = list;
        this.emptyText = emptyText;
    }

    public static RecyclerListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached, so the parent only supplies layout parameters. It is
        // added to parent only when attachToParent is true, which then needs a non-null parent.
        View view = inflater.inflate(LayoutIds.recyclerList, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static RecyclerListBinding bind(View view) {
        // id follows each lookup, so a layout with the loading bar but no list throws naming
        // ViewIds.list, and the empty text is never searched for.
        int id = ViewIds.loadingBar;
        ProgressBar loadingBar = ViewBindings.findChildViewById(view, id);
        if (loadingBar != null) {
            id = ViewIds.list;
            RecyclerView list = ViewBindings.findChildViewById(view, id);
            if (list != null) {
                id = ViewIds.emptyText;
                TextView emptyText = ViewBindings.findChildViewById(view, id);
                if (emptyText != null) {
                    return new RecyclerListBinding((RelativeLayout) view, loadingBar, list, emptyText);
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
