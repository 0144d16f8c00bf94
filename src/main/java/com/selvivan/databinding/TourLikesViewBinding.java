package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

/**
 * The type Tour likes view binding.
 */
public final class TourLikesViewBinding implements ViewBinding {
  /**
   * The root is the parent passed to inflate, so it is typed as a plain View rather than as a
   * layout class.
   */
  @NonNull
  private final View rootView;

  /**
   * The Heart.
   */
  @NonNull
  public final ImageView heart;

  /**
   * The Number of likes.
   */
  @NonNull
  public final TextView numberOfLikes;

  private TourLikesViewBinding(@NonNull View rootView, @NonNull ImageView heart,
      @NonNull TextView numberOfLikes) {
    this.rootView = rootView;
    this.heart = heart;
    this.numberOfLikes = numberOfLikes;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflate tour likes view binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   *
   * @return the tour likes view binding
   */
  @NonNull
  public static TourLikesViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Kept for callers that ignore the @NonNull annotation, so a null parent fails here with the
    // name of the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The children are added straight into the parent, which is then bound as the binding's root.
    inflater.inflate(R.layout.tour_likes_view, parent);
    return bind(parent);
  }

  /**
   * Bind tour likes view binding.
   *
   * @param rootView the root view
   *
   * @return the tour likes view binding
   */
  @NonNull
  public static TourLikesViewBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // The view is heart first and then number_of_likes; the first one that is missing is the only
    // one reported.
    missingId: {
      id = R.id.heart;
      ImageView heart = ViewBindings.findChildViewById(rootView, id);
      if (heart == null) {
        break missingId;
      }

      id = R.id.number_of_likes;
      TextView numberOfLikes = ViewBindings.findChildViewById(rootView, id);
      if (numberOfLikes == null) {
        break missingId;
      }

      return new TourLikesViewBinding(rootView, heart, numberOfLikes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name, rather than the raw integer ID, makes the exception message readable in a
    // crash log.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
