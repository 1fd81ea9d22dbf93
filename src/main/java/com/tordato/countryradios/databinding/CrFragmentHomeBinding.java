/*
 * Holds typed references to the views of the cr_fragment_home layout. inflate builds the layout
 * and hands it to bind; bind looks up each required id in a fixed order and either returns a
 * binding with every field filled or throws naming the first id it could not find. The private
 * constructor leaves bind as the only way in, so no field is ever null.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

public final class CrFragmentHomeBinding implements ViewBinding {
   /**
    * The layout's root itself, cast from the View given to bind; a root of another class throws
    * ClassCastException there.
    */
   @NonNull
   public final LinearLayout rootView;
   @NonNull
   public final MainActivityDynamicHeader dynamicHeader;
   /**
    * A nested binding over the included search-bar view, built only after that view is found.
    */
   @NonNull
   public final CrFragmentSearchPlaceholderBinding searchBar;
   @NonNull
   public final ImageButton ibListingTypeList;
   @NonNull
   public final ImageButton ibListingTypeGrid;
   @NonNull
   public final TextView titleText;
   @NonNull
   public final View divider;
   @NonNull
   public final ProgressBar loadingBar;
   @NonNull
   public final LinearLayout contentLayout;
   /**
    * Two tab-and-pager sets are bound, tabLayout with pager and crHomeTabs with crHomeViewPager;
    * all four must exist in the layout.
    */
   @NonNull
   public final TabLayout tabLayout;
   @NonNull
   public final ViewPager2 pager;
   @NonNull
   public final TabLayout crHomeTabs;
   @NonNull
   public final ViewPager2 crHomeViewPager;

   private CrFragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull MainActivityDynamicHeader dynamicHeader, @NonNull CrFragmentSearchPlaceholderBinding searchBar, @NonNull ImageButton ibListingTypeList, @NonNull ImageButton ibListingTypeGrid, @NonNull TextView titleText, @NonNull View divider, @NonNull ProgressBar loadingBar, @NonNull LinearLayout contentLayout, @NonNull TabLayout tabLayout, @NonNull ViewPager2 pager, @NonNull TabLayout crHomeTabs, @NonNull ViewPager2 crHomeViewPager) {
      this.rootView = rootView;
      this.dynamicHeader = dynamicHeader;
      this.searchBar = searchBar;
      this.ibListingTypeList = ibListingTypeList;
      this.ibListingTypeGrid = ibListingTypeGrid;
      this.titleText = titleText;
      this.divider = divider;
      this.loadingBar = loadingBar;
      this.contentLayout = contentLayout;
      this.tabLayout = tabLayout;
      this.pager = pager;
      this.crHomeTabs = crHomeTabs;
      this.crHomeViewPager = crHomeViewPager;
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static CrFragmentHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Always inflated unattached, then added by hand, so bind always receives the layout's own
      // root rather than the parent; with attachToParent true, parent must be non-null or addView
      // throws NullPointerException.
      View root = inflater.inflate(R.layout.cr_fragment_home, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static CrFragmentHomeBinding bind(@NonNull View rootView) {
      // Holds the id being looked up, so after a break it names exactly the view that was missing.
      int id;
      // Every failed lookup breaks out of this block to the throw below; falling through to the
      // return means all twelve views were found.
      missingId: {
         id = R.id.dynamic_header;
         // Looks the id up under the root; null means the layout has no such view.
         MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(rootView, id);
         if (dynamicHeader == null) {
            break missingId;
         }
         id = R.id.search_bar;
         View searchBarView = ViewBindings.findChildViewById(rootView, id);
         if (searchBarView == null) {
            break missingId;
         }
         CrFragmentSearchPlaceholderBinding searchBar = CrFragmentSearchPlaceholderBinding.bind(searchBarView);
         id = R.id.ib_listing_type_list;
         ImageButton ibListingTypeList = ViewBindings.findChildViewById(rootView, id);
         if (ibListingTypeList == null) {
            break missingId;
         }
         id = R.id.ib_listing_type_grid;
         ImageButton ibListingTypeGrid = ViewBindings.findChildViewById(rootView, id);
         if (ibListingTypeGrid == null) {
            break missingId;
         }
         id = R.id.title_text;
         TextView titleText = ViewBindings.findChildViewById(rootView, id);
         if (titleText == null) {
            break missingId;
         }
         id = R.id.divider;
         // Typed as a plain View, so any view class with this id is accepted.
         View divider = ViewBindings.findChildViewById(rootView, id);
         if (divider == null) {
            break missingId;
         }
         id = R.id.loading_bar;
         ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
         if (loadingBar == null) {
            break missingId;
         }
         id = R.id.content_layout;
         LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
         if (contentLayout == null) {
            break missingId;
         }
         id = R.id.tab_layout;
         TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
         if (tabLayout == null) {
            break missingId;
         }
         id = R.id.pager;
         ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
         if (pager == null) {
            break missingId;
         }
         id = R.id.cr_home_tabs;
         TabLayout crHomeTabs = ViewBindings.findChildViewById(rootView, id);
         if (crHomeTabs == null) {
            break missingId;
         }
         id = R.id.cr_home_view_pager;
         ViewPager2 crHomeViewPager = ViewBindings.findChildViewById(rootView, id);
         if (crHomeViewPager == null) {
            break missingId;
         }
         return new CrFragmentHomeBinding((LinearLayout) rootView, dynamicHeader, searchBar, ibListingTypeList, ibListingTypeGrid, titleText, divider, loadingBar, contentLayout, tabLayout, pager, crHomeTabs, crHomeViewPager);
      }
      // getResourceName gives the full "package:type/entry" name, so a missing pager yields a
      // message ending in ":id/pager"; ids are tried in field order, so with both title_text and
      // pager missing only title_text is named.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
