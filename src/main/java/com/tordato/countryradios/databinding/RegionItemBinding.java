/*
 * Holds typed references to the region_item layout: a title and a subtitle text view under a
 * LinearLayout root. inflate creates the layout and passes the root to bind, or a caller binds an
 * existing root directly. bind throws, naming the missing view, unless both text views are found.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

public final class RegionItemBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final TextView title;
   @NonNull
   public final TextView subtitle;

   private RegionItemBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextView subtitle) {
      this.rootView = rootView;
      this.title = title;
      this.subtitle = subtitle;
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static RegionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.region_item, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static RegionItemBinding bind(@NonNull View rootView) {
      int id;
      // id tracks the lookup in progress, so a missing title is reported before subtitle is
      // checked.
      missingId: {
         id = R.id.title;
         TextView title = ViewBindings.findChildViewById(rootView, id);
         if (title == null) {
            break missingId;
         }
         id = R.id.subtitle;
         TextView subtitle = ViewBindings.findChildViewById(rootView, id);
         if (subtitle == null) {
            break missingId;
         }
         // The root must be a LinearLayout for this cast.
         return new RegionItemBinding((LinearLayout) rootView, title, subtitle);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
