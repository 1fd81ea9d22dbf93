/*
 * Holds typed references to the cr_fragment_world_playables layout: a header, a progress bar, a
 * text view and a RecyclerView under a LinearLayout root. inflate creates the layout, adds it to a
 * parent on request, and defers to bind, which a caller may also use on a root it inflated itself.
 * bind finds every view by id in a fixed order. It returns the holder only when all are present,
 * else throws naming the first missing one.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

public final class CrFragmentWorldPlayablesBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final MainActivityDynamicHeader header;
   @NonNull
   public final ProgressBar progress;
   @NonNull
   public final TextView text;
   @NonNull
   public final RecyclerView recycler;

   private CrFragmentWorldPlayablesBinding(@NonNull LinearLayout rootView, @NonNull MainActivityDynamicHeader header, @NonNull ProgressBar progress, @NonNull TextView text, @NonNull RecyclerView recycler) {
      this.rootView = rootView;
      this.header = header;
      this.progress = progress;
      this.text = text;
      this.recycler = recycler;
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static CrFragmentWorldPlayablesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.cr_fragment_world_playables, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static CrFragmentWorldPlayablesBinding bind(@NonNull View rootView) {
      int id;
      // Breaking out keeps id on the view that failed, so, for example, a layout without text
      // reports text and never searches for recycler.
      missingId: {
         id = R.id.header;
         MainActivityDynamicHeader header = ViewBindings.findChildViewById(rootView, id);
         if (header == null) {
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
         id = R.id.recycler;
         RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
         if (recycler == null) {
            break missingId;
         }
         // A root other than a LinearLayout fails this cast.
         return new CrFragmentWorldPlayablesBinding((LinearLayout) rootView, header, progress, text, recycler);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
