/*
 * Holds typed references to the cr_fragment_region_detail layout: a toolbar, a progress bar, a
 * text view and the radios RecyclerView under a LinearLayout root. inflate creates the layout,
 * optionally adds it to a parent, and passes the root to bind. bind can also wrap a root inflated
 * elsewhere. It resolves every view by id in order and returns the holder only when none is
 * missing.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

public final class CrFragmentRegionDetailBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final Toolbar toolbar;
   @NonNull
   public final ProgressBar progress;
   @NonNull
   public final TextView text;
   @NonNull
   public final RecyclerView rvRadiosList;

   private CrFragmentRegionDetailBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull ProgressBar progress, @NonNull TextView text, @NonNull RecyclerView rvRadiosList) {
      this.rootView = rootView;
      this.toolbar = toolbar;
      this.progress = progress;
      this.text = text;
      this.rvRadiosList = rvRadiosList;
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static CrFragmentRegionDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.cr_fragment_region_detail, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static CrFragmentRegionDetailBinding bind(@NonNull View rootView) {
      int id;
      // Each failed lookup breaks out with id still set to the view that was not found, so the
      // message names it; with toolbar present but text absent, the message names the text id and
      // rv_radios_list is never checked.
      missingId: {
         id = R.id.toolbar;
         Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
         if (toolbar == null) {
            break missingId;
         }
         id = R.id.progress;
         ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
         if (progress == null) {
            break missingId;
         }
         id = R.id.text;
         TextView text = ViewBindings.findChildViewById(rootView, id);
         if (text == null) {
            break missingId;
         }
         id = R.id.rv_radios_list;
         RecyclerView rvRadiosList = ViewBindings.findChildViewById(rootView, id);
         if (rvRadiosList == null) {
            break missingId;
         }
         // The root must be a LinearLayout, or this cast throws before the holder exists.
         return new CrFragmentRegionDetailBinding((LinearLayout) rootView, toolbar, progress, text, rvRadiosList);
      }
      // getResourceName turns the numeric id into its readable resource name for the exception
      // message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
