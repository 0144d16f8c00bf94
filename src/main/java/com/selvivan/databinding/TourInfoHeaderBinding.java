package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.tour.ui.TourLikesView;

/**
 * The type Tour info header binding.
 */
public final class TourInfoHeaderBinding implements ViewBinding {
  /**
   * The root is the parent that the layout was inflated into, so it is typed as a plain View.
   */
  @NonNull
  private final View rootView;

  /**
   * The Likes.
   */
  @NonNull
  public final TourLikesView likes;

  /**
   * The Likes container.
   */
  @NonNull
  public final LinearLayout likesContainer;

  /**
   * The Likes label.
   */
  @NonNull
  public final TextView likesLabel;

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

  /**
   * The Username.
   */
  @NonNull
  public final TextView username;

  private TourInfoHeaderBinding(@NonNull View rootView, @NonNull TourLikesView likes,
      @NonNull LinearLayout likesContainer, @NonNull TextView likesLabel, @NonNull TextView price,
      @NonNull TextView title, @NonNull TextView username) {
    this.rootView = rootView;
    this.likes = likes;
    this.likesContainer = likesContainer;
    this.likesLabel = likesLabel;
    this.price = price;
    this.title = title;
    this.username = username;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflate tour info header binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   *
   * @return the tour info header binding
   */
  @NonNull
  public static TourInfoHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Kept for callers that ignore the @NonNull annotation, so a null parent fails here with the
    // name of the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The layout's views go straight into the parent, which then serves as the binding's root.
    inflater.inflate(R.layout.tour_info_header, parent);
    // Bind searches the whole parent, so if the parent already held a view with a matching ID,
    // such as title or price, that view may be returned instead of the newly inflated one.
    return bind(parent);
  }

  /**
   * Bind tour info header binding.
   *
   * @param rootView the root view
   *
   * @return the tour info header binding
   */
  @NonNull
  public static TourInfoHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // The first view that is missing ends the block, leaving id set to the ID that is reported
    // below.
    missingId: {
      id = R.id.likes;
      TourLikesView likes = ViewBindings.findChildViewById(rootView, id);
      if (likes == null) {
        break missingId;
      }

      id = R.id.likes_container;
      LinearLayout likesContainer = ViewBindings.findChildViewById(rootView, id);
      if (likesContainer == null) {
        break missingId;
      }

      id = R.id.likes_label;
      TextView likesLabel = ViewBindings.findChildViewById(rootView, id);
      if (likesLabel == null) {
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

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order, because four of the
      // parameters are TextViews.
      return new TourInfoHeaderBinding(rootView, likes, likesContainer, likesLabel, price, title,
          username);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
