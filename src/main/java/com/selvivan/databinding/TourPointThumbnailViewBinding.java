/*
 * Binds the single LoadingImageView of the tour_point_thumbnail_view layout. inflate adds the
 * layout into a required parent and binds that parent, so getRoot returns the parent. bind looks
 * up thumbnail_image and throws a NullPointerException naming that resource if it is absent.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.common.ui.LoadingImageView;

@SuppressWarnings("deprecation")
public final class TourPointThumbnailViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LoadingImageView thumbnailImage;

  private TourPointThumbnailViewBinding(@NonNull View rootView,
      @NonNull LoadingImageView thumbnailImage) {
    this.rootView = rootView;
    this.thumbnailImage = thumbnailImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TourPointThumbnailViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches to parent because a non-null root is passed with no attach flag.
    inflater.inflate(R.layout.tour_point_thumbnail_view, parent);
    return bind(parent);
  }

  @NonNull
  public static TourPointThumbnailViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single lookup, any failure here reports thumbnail_image.
      id = R.id.thumbnail_image;
      LoadingImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      return new TourPointThumbnailViewBinding(rootView, thumbnailImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
