/*
 * Typed references to the cr_fragment_home_tab_item layout: a RelativeLayout root holding a
 * loading bar, a RecyclerView and an empty-state text. bind checks the three ids in that order and
 * throws on the first missing one.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

public final class CrFragmentHomeTabItemBinding implements ViewBinding {
   @NonNull
   private final RelativeLayout rootView;
   @NonNull
   public final ProgressBar pbLoading;
   @NonNull
   public final RecyclerView rvList;
   @NonNull
   public final TextView tvEmpty;

   /**
    * Public, and it stores the views without any check; bind is the path that verifies each id
    * first.
    */
   public CrFragmentHomeTabItemBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar pbLoading, @NonNull RecyclerView rvList, @NonNull TextView tvEmpty) {
      this.rootView = rootView;
      this.pbLoading = pbLoading;
      this.rvList = rvList;
      this.tvEmpty = tvEmpty;
   }

   @NonNull
   public RelativeLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static CrFragmentHomeTabItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated unattached and added by hand so that bind sees the item's own root;
      // attachToParent true needs a non-null parent.
      View root = inflater.inflate(R.layout.cr_fragment_home_tab_item, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static CrFragmentHomeTabItemBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
         id = R.id.pb_loading;
         ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
         if (pbLoading == null) {
            break missingId;
         }
         id = R.id.rv_list;
         RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
         if (rvList == null) {
            break missingId;
         }
         id = R.id.tv_empty;
         TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
         if (tvEmpty == null) {
            break missingId;
         }
         // The root is cast to RelativeLayout; a layout whose root is another class throws
         // ClassCastException here.
         return new CrFragmentHomeTabItemBinding((RelativeLayout) rootView, pbLoading, rvList, tvEmpty);
      }
      // For a missing rv_list the message ends with the full resource name, ending in
      // ":id/rv_list".
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
