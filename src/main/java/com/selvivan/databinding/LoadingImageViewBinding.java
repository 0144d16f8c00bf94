/*
 * Binds the image view and spinner of loading_image_view, whose views are inflated into a given
 * parent that then serves as root. inflate attaches the layout's views to the parent and then
 * binds the parent, so the parent must be supplied. bind looks up the image view first and the
 * spinner second; the first missing one ends the lookup with a NullPointerException naming its
 * resource id.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

/**
 * Merge-style binding for loading_image_view.xml: views are inflated into the LoadingImageView,
 * which then serves as root.
 */
public final class LoadingImageViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar spinner;

  private LoadingImageViewBinding(@NonNull View rootView, @NonNull ImageView imageView,
      @NonNull ProgressBar spinner) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent the inflated views are added to it, so bind on the parent finds both
    // children.
    inflater.inflate(R.layout.loading_image_view, parent);
    return bind(parent);
  }

  @NonNull
  public static LoadingImageViewBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set to the missing view's id.
    missingId: {
      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      return new LoadingImageViewBinding(rootView, imageView, spinner);
    }
    // Reached only through break: if the image view is found but the spinner is not, id is
    // R.id.spinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
