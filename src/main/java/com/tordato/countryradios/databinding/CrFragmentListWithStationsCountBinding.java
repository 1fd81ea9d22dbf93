/*
 * Typed references to the cr_fragment_list_with_stations_count layout: the shared header, an
 * action button, a title, a loading bar, an empty-state text and the list. inflate creates the
 * layout unattached and passes it to bind, which checks six ids in field order and either fills
 * every field or throws naming the first missing one. Only bind can construct it, so no field is
 * null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

public final class CrFragmentListWithStationsCountBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;
   /**
    * The same MainActivityDynamicHeader class as on the home screen, found under the same
    * dynamic_header id as in the home layout.
    */
   @NonNull
   public final MainActivityDynamicHeader dynamicHeader;
   @NonNull
   public final ImageButton actionButton;
   @NonNull
   public final TextView titleText;
   @NonNull
   public final ProgressBar loadingBar;
   @NonNull
   public final TextView emptyText;
   @NonNull
   public final RecyclerView list;

   private CrFragmentListWithStationsCountBinding(@NonNull LinearLayout rootView, @NonNull MainActivityDynamicHeader dynamicHeader, @NonNull ImageButton actionButton, @NonNull TextView titleText, @NonNull ProgressBar loadingBar, @NonNull TextView emptyText, @NonNull RecyclerView list) {
      this.rootView = rootView;
      this.dynamicHeader = dynamicHeader;
      this.actionButton = actionButton;
      this.titleText = titleText;
      this.loadingBar = loadingBar;
      this.emptyText = emptyText;
      this.list = list;
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static CrFragmentListWithStationsCountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Always inflated unattached, then added by hand when asked; a true attachToParent with a
      // null parent throws NullPointerException at addView.
      View root = inflater.inflate(R.layout.cr_fragment_list_with_stations_count, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static CrFragmentListWithStationsCountBinding bind(@NonNull View rootView) {
      // Updated before each lookup, so the exception names the id that failed.
      int id;
      // Breaking out of the block skips the return and lands on the throw.
      missingId: {
         id = R.id.dynamic_header;
         MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(rootView, id);
         if (dynamicHeader == null) {
            break missingId;
         }
         id = R.id.action_button;
         ImageButton actionButton = ViewBindings.findChildViewById(rootView, id);
         if (actionButton == null) {
            break missingId;
         }
         id = R.id.title_text;
         TextView titleText = ViewBindings.findChildViewById(rootView, id);
         if (titleText == null) {
            break missingId;
         }
         id = R.id.loading_bar;
         ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
         if (loadingBar == null) {
            break missingId;
         }
         id = R.id.empty_text;
         TextView emptyText = ViewBindings.findChildViewById(rootView, id);
         if (emptyText == null) {
            break missingId;
         }
         id = R.id.list;
         RecyclerView list = ViewBindings.findChildViewById(rootView, id);
         if (list == null) {
            break missingId;
         }
         // Reached only when all six lookups succeeded; the root cast fails with
         // ClassCastException if the layout's root is not a LinearLayout.
         return new CrFragmentListWithStationsCountBinding((LinearLayout) rootView, dynamicHeader, actionButton, titleText, loadingBar, emptyText, list);
      }
      // Missing only empty_text and list reports empty_text, the earlier of the two in check
      // order.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
