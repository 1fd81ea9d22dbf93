/*
 * Wraps a label and a NumberPicker under a ConstraintLayout root. inflate creates the tree from
 * LayoutIds.numberPicker and hands it to bind, which resolves both children and throws
 * NullPointerException if either is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import navigation.LayoutIds;
import navigation.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NumberPickerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public final TextView label;

  public final NumberPicker numberPicker;

  public NumberPickerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView label,
      @NonNull NumberPicker numberPicker) {
    this.rootView = rootView;
    this.label = label;
    this.numberPicker = numberPicker;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Binds the provided views to a new instance of {@link NumberPickerBinding}.
   *
   * @throws NullPointerException if a required view is missing
   */
  @NonNull
  public static NumberPickerBinding bind(@NonNull View rootView) {
    int id;
    // Each check writes the ID it is about to search into id before the lookup, so after a break
    // id names the view that was not found. For example, a picker that cannot be found leaves id
    // equal to ViewIds.numberPicker.
    missingId: {
      id = ViewIds.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = ViewIds.numberPicker;
      NumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker == null) {
        break missingId;
      }

      return new NumberPickerBinding((ConstraintLayout) rootView, label, numberPicker);
    }
    // getResourceName can itself throw Resources.NotFoundException if the ID has no entry in the
    // root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static NumberPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NumberPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards means bind works on the
    // inflated root rather than on the parent.
    View root = inflater.inflate(LayoutIds.numberPicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
