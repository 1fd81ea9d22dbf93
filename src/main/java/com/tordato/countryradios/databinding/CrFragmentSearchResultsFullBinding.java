/*
 * Holds typed references to the cr_fragment_search_results_full layout: a toolbar and the full
 * results RecyclerView under a LinearLayout root. inflate creates the layout and passes the root
 * to bind. bind finds the toolbar and then the list. Only with both present does it return the
 * holder; otherwise it throws, naming the one it could not find.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

public final class CrFragmentSearchResultsFullBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final Toolbar toolbar;
   @NonNull
   public final RecyclerView resultsFullList;

   private CrFragmentSearchResultsFullBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull RecyclerView resultsFullList) {
      this.rootView = rootView;
      this.toolbar = toolbar;
      this.resultsFullList = resultsFullList;
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static CrFragmentSearchResultsFullBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.cr_fragment_search_results_full, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static CrFragmentSearchResultsFullBinding bind(@NonNull View rootView) {
      // Nested checks replace a labeled block: id is left on the first view not found, so a
      // missing toolbar is reported before the list is looked up.
      int id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar != null) {
         id = R.id.results_full_list;
         RecyclerView resultsFullList = ViewBindings.findChildViewById(rootView, id);
         if (resultsFullList != null) {
            // The cast requires the root to be a LinearLayout.
            return new CrFragmentSearchResultsFullBinding((LinearLayout) rootView, toolbar, resultsFullList);
         }
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
