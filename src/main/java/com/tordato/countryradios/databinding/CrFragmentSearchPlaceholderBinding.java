/*
 * Binds a search placeholder layout: bind looks up three child views by id under a FrameLayout
 * root and builds the holder. If any lookup fails, it throws instead, naming the first missing
 * view.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tordato.radios.at.R;

public final class CrFragmentSearchPlaceholderBinding implements ViewBinding {
   @NonNull
   public final FrameLayout rootView;
   @NonNull
   public final TextView etSearch;
   @NonNull
   public final FrameLayout searchButtonsWrapper;

   public CrFragmentSearchPlaceholderBinding(@NonNull FrameLayout rootView, @NonNull TextView etSearch, @NonNull ImageButton ibSearch, @NonNull FrameLayout searchButtonsWrapper) {
      this.rootView = rootView;
      this.etSearch = etSearch;
      this.searchButtonsWrapper = searchButtonsWrapper;
   }

   @NonNull
   public FrameLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static CrFragmentSearchPlaceholderBinding bind(@NonNull View rootView) {
      // id always holds the view being looked up, so when a lookup returns null the exception
      // below names that view; each successful find moves it on to the next id.
      int id = R.id.et_search;
      TextView etSearch = (TextView) rootView.findViewById(R.id.et_search);
      if (etSearch != null) {
         id = R.id.ib_search;
         ImageButton ibSearch = (ImageButton) rootView.findViewById(R.id.ib_search);
         if (ibSearch != null) {
            id = R.id.search_buttons_wrapper;
            FrameLayout searchButtonsWrapper = (FrameLayout) rootView.findViewById(R.id.search_buttons_wrapper);
            if (searchButtonsWrapper != null) {
               // Reached only when all three views exist; casting the root to FrameLayout throws
               // ClassCastException if the layout root is another type.
               return new CrFragmentSearchPlaceholderBinding((FrameLayout)rootView, etSearch, ibSearch, searchButtonsWrapper);
            }
         }
      }

      // getResourceName turns the numeric id of the first missing view into its resource name for
      // the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
