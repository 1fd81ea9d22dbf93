/*
 * Holds typed references to the cr_fragment_search_results_short layout: a title, a close button,
 * an empty-state text and the short results RecyclerView under a LinearLayout root. inflate
 * creates the layout, optionally adds it to the parent, and passes the root to bind; bind also
 * works on an existing root. bind looks the views up in order and returns the holder only when all
 * four exist.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

public final class CrFragmentSearchResultsShortBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final TextView titleText;
   @NonNull
   public final ImageButton closeButton;
   @NonNull
   public final TextView emptyText;
   @NonNull
   public final RecyclerView resultsShortList;

   private CrFragmentSearchResultsShortBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText, @NonNull ImageButton closeButton, @NonNull TextView emptyText, @NonNull RecyclerView resultsShortList) {
      this.rootView = rootView;
      this.titleText = titleText;
      this.closeButton = closeButton;
      this.emptyText = emptyText;
      this.resultsShortList = resultsShortList;
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static CrFragmentSearchResultsShortBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.cr_fragment_search_results_short, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static CrFragmentSearchResultsShortBinding bind(@NonNull View rootView) {
      // Each nested check runs only if the one before it succeeded, and id always holds the id
      // last tried. If close_button is missing, the exception names close_button, and neither
      // empty_text nor results_short_list is looked up.
      int id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText != null) {
         id = R.id.close_button;
         ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
         if (closeButton != null) {
            id = R.id.empty_text;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText != null) {
               id = R.id.results_short_list;
               RecyclerView resultsShortList = ViewBindings.findChildViewById(rootView, id);
               if (resultsShortList != null) {
                  // A root that is not a LinearLayout throws ClassCastException here.
                  return new CrFragmentSearchResultsShortBinding((LinearLayout) rootView, titleText, closeButton, emptyText, resultsShortList);
               }
            }
         }
      }
      // Reached only when some lookup returned null.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
