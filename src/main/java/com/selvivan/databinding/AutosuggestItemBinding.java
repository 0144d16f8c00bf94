/*
 * Typed wrapper for one autosuggest_item row, a RelativeLayout holding an image button and a text
 * view. Callers inflate it, optionally attaching it to a parent, and bind checks that both
 * children exist before the binding is built.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

public final class AutosuggestItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton autosuggestTakeItem;

  @NonNull
  public final TextView autosuggestTextview;

  private AutosuggestItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton autosuggestTakeItem, @NonNull TextView autosuggestTextview) {
    this.rootView = rootView;
    this.autosuggestTakeItem = autosuggestTakeItem;
    this.autosuggestTextview = autosuggestTextview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AutosuggestItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutosuggestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the explicit addView below is the only attachment; when
    // attachToParent is true, a null parent ends in a NullPointerException at addView.
    View root = inflater.inflate(R.layout.autosuggest_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutosuggestItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // Lookups run button first, then text, and the first null breaks here to the throw below. A
    // row missing both views therefore reports autosuggest_take_item.
    missingId: {
      id = R.id.autosuggest_take_item;
      ImageButton autosuggestTakeItem = ViewBindings.findChildViewById(rootView, id);
      if (autosuggestTakeItem == null) {
        break missingId;
      }

      id = R.id.autosuggest_textview;
      TextView autosuggestTextview = ViewBindings.findChildViewById(rootView, id);
      if (autosuggestTextview == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new AutosuggestItemBinding((RelativeLayout) rootView, autosuggestTakeItem,
          autosuggestTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
