/*
 * Binds the views of the tour point list item layout to typed fields, so callers reach each child
 * without their own lookups. The layout goes straight into a parent the caller supplies. inflate
 * adds the layout's children to that parent and then runs bind on the parent itself, so the parent
 * becomes the binding's root. bind looks up each of the nineteen required ids in turn and builds
 * the binding only when every one is found. The first missing id ends the search and is reported
 * by resource name in a NullPointerException.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.common.ui.LoadingImageView;

/**
 * Every public field is final and set once in the private constructor, so a binding never changes
 * which views it points to.
 */
public final class TourpointListitemBinding implements ViewBinding {
  /**
   * Holds the view passed to bind; after inflate this is the caller's parent, not a view created
   * from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView audioLength;

  @NonNull
  public final TextView author;

  @NonNull
  public final View bottom;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView distance;

  @NonNull
  public final View dropShadowTop;

  @NonNull
  public final LoadingImageView image;

  @NonNull
  public final LinearLayout imageContainer;

  @NonNull
  public final RelativeLayout noImageContainer;

  @NonNull
  public final ConstraintLayout pointContainer;

  @NonNull
  public final View pointShadow;

  @NonNull
  public final TextView price;

  @NonNull
  public final ConstraintLayout priceContainer;

  @NonNull
  public final RelativeLayout rightContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout tourDetails;

  @NonNull
  public final RelativeLayout tourDetailsBox;

  @NonNull
  public final TextView tourTitle;

  @NonNull
  public final View tourpointListitemDropShadow;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private TourpointListitemBinding(@NonNull View rootView, @NonNull TextView audioLength,
      @NonNull TextView author, @NonNull View bottom, @NonNull TextView description,
      @NonNull TextView distance, @NonNull View dropShadowTop, @NonNull LoadingImageView image,
      @NonNull LinearLayout imageContainer, @NonNull RelativeLayout noImageContainer,
      @NonNull ConstraintLayout pointContainer, @NonNull View pointShadow, @NonNull TextView price,
      @NonNull ConstraintLayout priceContainer, @NonNull RelativeLayout rightContainer,
      @NonNull TextView title, @NonNull RelativeLayout tourDetails,
      @NonNull RelativeLayout tourDetailsBox, @NonNull TextView tourTitle,
      @NonNull View tourpointListitemDropShadow) {
    this.rootView = rootView;
    this.audioLength = audioLength;
    this.author = author;
    this.bottom = bottom;
    this.description = description;
    this.distance = distance;
    this.dropShadowTop = dropShadowTop;
    this.image = image;
    this.imageContainer = imageContainer;
    this.noImageContainer = noImageContainer;
    this.pointContainer = pointContainer;
    this.pointShadow = pointShadow;
    this.price = price;
    this.priceContainer = priceContainer;
    this.rightContainer = rightContainer;
    this.title = title;
    this.tourDetails = tourDetails;
    this.tourDetailsBox = tourDetailsBox;
    this.tourTitle = tourTitle;
    this.tourpointListitemDropShadow = tourpointListitemDropShadow;
  }

  /**
   * When the binding comes from inflate, this returns the caller's parent container, because the
   * layout's views were added into it rather than under a root of their own.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TourpointListitemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parameter is annotated and also checked at run time, because the layout is inflated
    // directly into parent and a null parent would leave no view to bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, this inflate call attaches the layout's views to parent and returns
    // parent, so the result is not needed.
    inflater.inflate(R.layout.tourpoint_listitem, parent);
    // Lookups search all of parent's children, including any it already held before this call.
    return bind(parent);
  }

  @NonNull
  public static TourpointListitemBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so that after a break the code below can name the
    // view that was missing.
    int id;
    // Each failed lookup breaks out of this labelled block, and only a run in which all nineteen
    // lookups succeed reaches the return inside it. Lookups run in this fixed order, so if both
    // author and price are absent, the message names author.
    missingId: {
      id = R.id.audio_length;
      // The result type is taken from the variable, so a view with this id but of another class
      // throws ClassCastException on this assignment instead of a missing-view error.
      TextView audioLength = ViewBindings.findChildViewById(rootView, id);
      if (audioLength == null) {
        break missingId;
      }

      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.bottom;
      View bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.drop_shadow_top;
      View dropShadowTop = ViewBindings.findChildViewById(rootView, id);
      if (dropShadowTop == null) {
        break missingId;
      }

      // Must resolve to a LoadingImageView; a plain ImageView under this id fails the cast here.
      id = R.id.image;
      LoadingImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_container;
      LinearLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.no_image_container;
      RelativeLayout noImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (noImageContainer == null) {
        break missingId;
      }

      id = R.id.point_container;
      ConstraintLayout pointContainer = ViewBindings.findChildViewById(rootView, id);
      if (pointContainer == null) {
        break missingId;
      }

      id = R.id.point_shadow;
      View pointShadow = ViewBindings.findChildViewById(rootView, id);
      if (pointShadow == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.price_container;
      ConstraintLayout priceContainer = ViewBindings.findChildViewById(rootView, id);
      if (priceContainer == null) {
        break missingId;
      }

      id = R.id.right_container;
      RelativeLayout rightContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tour_details;
      RelativeLayout tourDetails = ViewBindings.findChildViewById(rootView, id);
      if (tourDetails == null) {
        break missingId;
      }

      id = R.id.tour_details_box;
      RelativeLayout tourDetailsBox = ViewBindings.findChildViewById(rootView, id);
      if (tourDetailsBox == null) {
        break missingId;
      }

      id = R.id.tour_title;
      TextView tourTitle = ViewBindings.findChildViewById(rootView, id);
      if (tourTitle == null) {
        break missingId;
      }

      id = R.id.tourpoint_listitem_drop_shadow;
      View tourpointListitemDropShadow = ViewBindings.findChildViewById(rootView, id);
      if (tourpointListitemDropShadow == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view, so the binding is never partly
      // filled.
      return new TourpointListitemBinding(rootView, audioLength, author, bottom, description,
          distance, dropShadowTop, image, imageContainer, noImageContainer, pointContainer,
          pointShadow, price, priceContainer, rightContainer, title, tourDetails, tourDetailsBox,
          tourTitle, tourpointListitemDropShadow);
    }
    // getResourceName turns the numeric id into its full resource name for the message; it can
    // itself throw Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
