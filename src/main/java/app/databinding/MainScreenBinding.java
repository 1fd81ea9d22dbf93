/*
 * Binds the main screen layout, holding its dynamic header, coordinator and nested scroll view
 * beside the root. inflate creates the tree and bind resolves the three children by ID, failing on
 * the first one missing; the fields are final once built.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

import navigation.LayoutIds;
import navigation.ViewIds;

public final class MainScreenBinding implements ViewBinding {
    public final RelativeLayout root;
    public final MainActivityDynamicHeader dynamicHeader;
    public final CoordinatorLayout coordinator;
    public final NestedScrollView scrollView;

    public MainScreenBinding(
            RelativeLayout root,
            MainActivityDynamicHeader dynamicHeader,
            CoordinatorLayout coordinator,
            NestedScrollView scrollView) {
        this.root = root;
        this.dynamicHeader = dynamicHeader;
        this.coordinator = coordinator;
        this.scrollView = scrollView;
    }

    public static MainScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached, with parent only supplying layout parameters. It is added
        // afterwards only when attachToParent is true, which then requires a non-null parent.
        View view = inflater.inflate(LayoutIds.mainScreen, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static MainScreenBinding bind(View view) {
        // The three lookups run in order and id tracks the current one. If the coordinator is
        // absent, the exception names ViewIds.mainCoordinator and the scroll view is never looked
        // up.
        int id = ViewIds.dynamicHeader;
        MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(view, id);
        if (dynamicHeader != null) {
            id = ViewIds.mainCoordinator;
            CoordinatorLayout coordinator = ViewBindings.findChildViewById(view, id);
            if (coordinator != null) {
                id = ViewIds.scrollView;
                NestedScrollView scrollView = ViewBindings.findChildViewById(view, id);
                if (scrollView != null) {
                    return new MainScreenBinding((RelativeLayout) view, dynamicHeader, coordinator, scrollView);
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
