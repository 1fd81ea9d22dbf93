/*
 * Holds typed references to the views of the cr_fragment_podcasts layout: a header, a progress
 * bar, a text view and a RecyclerView, all under a LinearLayout root. A caller either calls
 * inflate, which creates the layout and passes its root to bind, or calls bind on a root it
 * already has. bind looks up each view by id and builds the holder only when all four views are
 * found; otherwise it throws, naming the view that is missing.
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

public final class CrFragmentPodcastsBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final MainActivityDynamicHeader header;
   @NonNull
   public final ProgressBar progress;
   @NonNull
   public final TextView text;
   @NonNull
   public final RecyclerView rvPodcasts;

   private CrFragmentPodcastsBinding(@NonNull LinearLayout rootView, @NonNull MainActivityDynamicHeader header, @NonNull ProgressBar progress, @NonNull TextView text, @NonNull RecyclerView rvPodcasts) {
      this.rootView = rootView;
      this.header = header;
      this.progress = progress;
      this.text = text;
      this.rvPodcasts = rvPodcasts;
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static CrFragmentPodcastsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.cr_fragment_podcasts, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static CrFragmentPodcastsBinding bind(@NonNull View rootView) {
      int id;
      // The labeled block runs the lookups in a fixed order, and id always holds the id being
      // tried, so breaking out leaves it on the first missing view: a layout that has a header but
      // no progress bar fails naming progress, and the later views are not looked up.
      missingId: {
         id = R.id.header;
         // findChildViewById searches the views below rootView, not rootView itself.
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
         id = R.id.rv_podcasts;
         RecyclerView rvPodcasts = ViewBindings.findChildViewById(rootView, id);
         if (rvPodcasts == null) {
            break missingId;
         }
         // The cast needs a LinearLayout root; any other root type throws ClassCastException
         // instead of the missing-view error.
         return new CrFragmentPodcastsBinding((LinearLayout) rootView, header, progress, text, rvPodcasts);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
