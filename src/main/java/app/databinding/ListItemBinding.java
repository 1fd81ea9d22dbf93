/*
 * Binds the list_item layout: a LinearLayout root holding the name and stationsCount text views.
 * inflate builds the view tree and passes its root to bind. bind looks up each child by ID and
 * fails with the resource name of the first one missing.
 */
package app.databinding;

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

public final class ListItemBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final TextView name;
   @NonNull
   public final TextView stationsCount;

   private ListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView name, @NonNull TextView stationsCount) {
      this.rootView = rootView;
      this.name = name;
      this.stationsCount = stationsCount;
   }

   @NonNull
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated without attaching, so parent still supplies the layout params while bind receives
      // the item root itself. When attachToParent is true, parent must be non-null because it is
      // dereferenced.
      View root = inflater.inflate(R.layout.list_item, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ListItemBinding bind(@NonNull View rootView) {
      int id;
      // id always holds the ID being looked up, so after a break it names the missing view for the
      // message.
      missingId: {
         id = R.id.name;
         TextView name = ViewBindings.findChildViewById(rootView, id);
         if (name == null) {
            break missingId;
         }
         id = R.id.stationsCount;
         TextView stationsCount = ViewBindings.findChildViewById(rootView, id);
         if (stationsCount == null) {
            break missingId;
         }
         // The root must be a LinearLayout, or this cast throws ClassCastException.
         return new ListItemBinding((LinearLayout) rootView, name, stationsCount);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
