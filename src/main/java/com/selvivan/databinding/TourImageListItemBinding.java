/*
 * Binds the tour_image_list_item layout into a caller-supplied parent and exposes its text, image,
 * likes, loading and overlay views. inflate adds the layout's views straight into parent and then
 * binds parent itself, so the binding's root is the parent rather than a new view. bind can also
 * be called on a view that already holds these children. A missing ID stops bind with a
 * NullPointerException naming the first absent view.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.tour.ui.TourLikesView;

/**
 * The type Tour image list item binding.
 */
public final class TourImageListItemBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever view was passed to bind; after inflate this is the
   * parent container.
   */
  @NonNull
  private final View rootView;

  /**
   * The City.
   */
  @NonNull
  public final TextView city;

  /**
   * The Distance.
   */
  @NonNull
  public final TextView distance;

  /**
   * The Image view.
   */
  @NonNull
  public final ImageView imageView;

  /**
   * The Language.
   */
  @NonNull
  public final TextView language;

  /**
   * The Likes.
   */
  @NonNull
  public final TourLikesView likes;

  /**
   * The Loading image.
   */
  @NonNull
  public final ImageView loadingImage;

  /**
   * The Loading view.
   */
  @NonNull
  public final RelativeLayout loadingView;

  /**
   * The Overlay.
   */
  @NonNull
  public final RelativeLayout overlay;

  /**
   * The Price.
   */
  @NonNull
  public final TextView price;

  /**
   * The Title.
   */
  @NonNull
  public final TextView title;

  private TourImageListItemBinding(@NonNull View rootView, @NonNull TextView city,
      @NonNull TextView distance, @NonNull ImageView imageView, @NonNull TextView language,
      @NonNull TourLikesView likes, @NonNull ImageView loadingImage,
      @NonNull RelativeLayout loadingView, @NonNull RelativeLayout overlay, @NonNull TextView price,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.city = city;
    this.distance = distance;
    this.imageView = imageView;
    this.language = language;
    this.likes = likes;
    this.loadingImage = loadingImage;
    this.loadingView = loadingView;
    this.overlay = overlay;
    this.price = price;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflate tour image list item binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   *
   * @return the tour image list item binding
   */
  @NonNull
  public static TourImageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The NonNull annotation is not checked at runtime, so this explicit test makes a null parent
    // fail with a clear message before inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent. Its return value is not
    // needed because the lookups below search parent directly.
    inflater.inflate(R.layout.tour_image_list_item, parent);
    // Binding parent means any children parent already holds are searched too. If one of them
    // shares an ID such as title, findChildViewById can return it instead of the newly added view.
    return bind(parent);
  }

  /**
   * Bind tour image list item binding.
   *
   * @param rootView the root view
   *
   * @return the tour image list item binding
   */
  @NonNull
  public static TourImageListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Same single-exit pattern: id is set before each lookup so the throw after the block can name
    // the view that came back null. Checks run in alphabetical order from city to title.
    missingId: {
      id = R.id.city;
      TextView city = ViewBindings.findChildViewById(rootView, id);
      if (city == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.language;
      TextView language = ViewBindings.findChildViewById(rootView, id);
      if (language == null) {
        break missingId;
      }

      id = R.id.likes;
      TourLikesView likes = ViewBindings.findChildViewById(rootView, id);
      if (likes == null) {
        break missingId;
      }

      id = R.id.loading_image;
      ImageView loadingImage = ViewBindings.findChildViewById(rootView, id);
      if (loadingImage == null) {
        break missingId;
      }

      id = R.id.loading_view;
      RelativeLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.overlay;
      RelativeLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new TourImageListItemBinding(rootView, city, distance, imageView, language, likes,
          loadingImage, loadingView, overlay, price, title);
    }
    // Reached only via break. A layout without price reports price even if title is also missing,
    // since price is searched first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
