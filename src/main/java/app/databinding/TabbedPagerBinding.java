/*
 * Binds the tabbed pager layout: a loading bar, a TabLayout, a content container, a ViewPager2,
 * the dynamic header, a divider and a title text under a RelativeLayout root. inflate builds the
 * tree and bind resolves the seven children by ID in a fixed order, throwing on the first one
 * missing. The fields are final and set once by the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;
import com.google.android.material.tabs.TabLayout;

import navigation.LayoutIds;
import navigation.ViewIds;

public final class TabbedPagerBinding implements ViewBinding {
    public final RelativeLayout root;
    public final ProgressBar loadingBar;
    public final TabLayout tabLayout;
    /**
     * contentLayout is a second RelativeLayout inside the root, separate from root itself.
     */
    public final RelativeLayout contentLayout;
    public final ViewPager2 pager;
    public final MainActivityDynamicHeader dynamicHeader;
    /**
     * The divider is held as a plain View, so any view class under its ID passes bind.
     */
    public final View divider;
    public final TextView titleText;

    public TabbedPagerBinding(RelativeLayout root, ProgressBar loadingBar, TabLayout tabLayout,
            RelativeLayout contentLayout, ViewPager2 pager, MainActivityDynamicHeader dynamicHeader,
            View divider, TextView titleText) {
        this.root = root;
        this.loadingBar = loadingBar;
        this.tabLayout = tabLayout;
        this.contentLayout = contentLayout;
        this.pager = pager;
        this.dynamicHeader = dynamicHeader;
        this.divider = divider;
        this.titleText = titleText;
    }

    public static TabbedPagerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The view is inflated detached, so parent only supplies layout parameters, and it is
        // added only when attachToParent is true. A null parent with true fails at addView.
        View view = inflater.inflate(LayoutIds.tabbedPager, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static TabbedPagerBinding bind(View view) {
        // This layout uses tab-specific IDs for its loading bar and title, not the shared
        // ViewIds.loadingBar. id follows each lookup, so with the tab layout and content container
        // found but no pager, the message names ViewIds.pager.
        int id = ViewIds.tabsLoadingBar;
        ProgressBar loadingBar = ViewBindings.findChildViewById(view, id);
        if (loadingBar != null) {
            id = ViewIds.tabLayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(view, id);
            if (tabLayout != null) {
                id = ViewIds.contentLayout;
                RelativeLayout contentLayout = ViewBindings.findChildViewById(view, id);
                if (contentLayout != null) {
                    id = ViewIds.pager;
                    ViewPager2 pager = ViewBindings.findChildViewById(view, id);
                    if (pager != null) {
                        // The header is looked up fifth here, so in a layout missing both it and
                        // the pager, the message names the pager.
                        id = ViewIds.dynamicHeader;
                        MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(view, id);
                        if (dynamicHeader != null) {
                            id = ViewIds.divider;
                            View divider = ViewBindings.findChildViewById(view, id);
                            if (divider != null) {
                                id = ViewIds.tabsTitleText;
                                TextView titleText = ViewBindings.findChildViewById(view, id);
                                if (titleText != null) {
                                    return new TabbedPagerBinding((RelativeLayout) view, loadingBar, tabLayout,
                                            contentLayout, pager, dynamicHeader, divider, titleText);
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
    public RelativeLayout getRoot() {
        return root;
    }
}
