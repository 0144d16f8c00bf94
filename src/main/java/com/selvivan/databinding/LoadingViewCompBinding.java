/*
 * Binds the spinner and text view of loading_view_comp, whose views are inflated into a given
 * parent that then serves as root. inflate attaches the layout's views to the parent and binds the
 * parent, so the parent is required. bind finds the spinner and then the text by id, throwing a
 * NullPointerException that names the first id not found.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

/**
 * Merge-style binding for loading_view_comp.xml: views are inflated into the LoadingView, which
 * then serves as root.
 */
public final class LoadingViewCompBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final TextView text;

  private LoadingViewCompBinding(@NonNull View rootView, @NonNull ProgressBar spinner,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.spinner = spinner;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingViewCompBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent the views are attached to it, so the parent is what bind searches.
    inflater.inflate(R.layout.loading_view_comp, parent);
    return bind(parent);
  }

  @NonNull
  public static LoadingViewCompBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the view that was missing.
    missingId: {
      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new LoadingViewCompBinding(rootView, spinner, text);
    }
    // Reached only through break; if the spinner exists but the text view does not, id is
    // R.id.text and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
