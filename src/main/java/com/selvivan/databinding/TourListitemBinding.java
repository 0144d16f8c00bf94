/*
 * Holds typed references to the twenty-seven child views of the tour_listitem layout, so callers
 * can reach them without repeated ID lookups. A caller either calls inflate, which adds the
 * layout's views into a given parent and then binds that parent, or calls bind directly on a view
 * that already contains them. bind looks up each view by ID in a fixed order. On the first ID that
 * is absent it throws with that ID's resource name; otherwise it passes every found view to the
 * private constructor. getRoot then returns the view that bind received.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.common.ui.LoadingImageView;
import com.selvivan.tour.ui.TourLikesView;

@SuppressWarnings("deprecation")
public final class TourListitemBinding implements ViewBinding {
  /**
   * The view passed to bind; after inflate this is the caller's parent rather than a separate
   * layout root, so getRoot hands back that parent.
   */
  @NonNull
  private final View rootView;

  /**
   * Like every public view field below, this is set once in the constructor and is non-null,
   * because bind throws before construction if any lookup fails.
   */
  @NonNull
  public final TextView audioLength;

  @NonNull
  public final RelativeLayout box;

  @NonNull
  public final TextView city;

  @NonNull
  public final TextView distance;

  /**
   * Typed as plain View, so any view class placed under this ID is accepted without a cast
   * failure.
   */
  @NonNull
  public final View dropShadow;

  @NonNull
  public final LinearLayout foundInContainer;

  @NonNull
  public final TextView foundInDescription;

  @NonNull
  public final TextView foundInDescriptionLabel;

  /**
   * Also a plain View, like dropShadow, so its concrete class in the layout can change freely.
   */
  @NonNull
  public final View foundInDivider;

  @NonNull
  public final TextView foundInStationDescription;

  @NonNull
  public final TextView foundInStationDescriptionLabel;

  @NonNull
  public final TextView foundInStationTitle;

  @NonNull
  public final TextView foundInStationTitleLabel;

  @NonNull
  public final LinearLayout header;

  /**
   * Declared as LoadingImageView; the generic lookup in bind casts to the declared type, so a
   * layout with another view class under R.id.image makes bind throw ClassCastException instead of
   * the missing-view NullPointerException.
   */
  @NonNull
  public final LoadingImageView image;

  @NonNull
  public final LinearLayout imageContainer;

  @NonNull
  public final TextView language;

  @NonNull
  public final TextView length;

  /**
   * TourSmallInfoBinding looks up the same R.id.likes; each binding searches only beneath its own
   * root, so each gets the view found there.
   */
  @NonNull
  public final TourLikesView likes;

  @NonNull
  public final LinearLayout noImageContainer;

  @NonNull
  public final TextView numberOfPoints;

  @NonNull
  public final TextView price;

  @NonNull
  public final RelativeLayout rightContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleContainer;

  /**
   * Must be an ImageView or subclass under R.id.transport, for the same cast reason as image.
   */
  @NonNull
  public final ImageView transport;

  @NonNull
  public final TextView username;

  /**
   * Private, so instances come only from bind, which has already ensured every argument was found;
   * the constructor just stores the references and checks nothing itself.
   */
  private TourListitemBinding(@NonNull View rootView, @NonNull TextView audioLength,
      @NonNull RelativeLayout box, @NonNull TextView city, @NonNull TextView distance,
      @NonNull View dropShadow, @NonNull LinearLayout foundInContainer,
      @NonNull TextView foundInDescription, @NonNull TextView foundInDescriptionLabel,
      @NonNull View foundInDivider, @NonNull TextView foundInStationDescription,
      @NonNull TextView foundInStationDescriptionLabel, @NonNull TextView foundInStationTitle,
      @NonNull TextView foundInStationTitleLabel, @NonNull LinearLayout header,
      @NonNull LoadingImageView image, @NonNull LinearLayout imageContainer,
      @NonNull TextView language, @NonNull TextView length, @NonNull TourLikesView likes,
      @NonNull LinearLayout noImageContainer, @NonNull TextView numberOfPoints,
      @NonNull TextView price, @NonNull RelativeLayout rightContainer, @NonNull TextView title,
      @NonNull RelativeLayout titleContainer, @NonNull ImageView transport,
      @NonNull TextView username) {
    this.rootView = rootView;
    this.audioLength = audioLength;
    this.box = box;
    this.city = city;
    this.distance = distance;
    this.dropShadow = dropShadow;
    this.foundInContainer = foundInContainer;
    this.foundInDescription = foundInDescription;
    this.foundInDescriptionLabel = foundInDescriptionLabel;
    this.foundInDivider = foundInDivider;
    this.foundInStationDescription = foundInStationDescription;
    this.foundInStationDescriptionLabel = foundInStationDescriptionLabel;
    this.foundInStationTitle = foundInStationTitle;
    this.foundInStationTitleLabel = foundInStationTitleLabel;
    this.header = header;
    this.image = image;
    this.imageContainer = imageContainer;
    this.language = language;
    this.length = length;
    this.likes = likes;
    this.noImageContainer = noImageContainer;
    this.numberOfPoints = numberOfPoints;
    this.price = price;
    this.rightContainer = rightContainer;
    this.title = title;
    this.titleContainer = titleContainer;
    this.transport = transport;
    this.username = username;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Needs a parent because the layout's views are added straight into it: the two-argument
   * LayoutInflater.inflate attaches to a non-null parent, and bind(parent) then finds the children
   * there. Calling this twice on one parent adds a second copy of the views.
   */
  @NonNull
  public static TourListitemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so this check fails with a NullPointerException naming
    // parent before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The returned view is ignored because, with a non-null parent, it is the parent itself, which
    // is already at hand.
    inflater.inflate(R.layout.tour_listitem, parent);
    return bind(parent);
  }

  @NonNull
  public static TourListitemBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed.
    int id;
    // Each step sets id, looks up the view, and breaks on null; the block ends in a return, so the
    // code after it runs only after a break. Example: if audio_length and box are found but city
    // is not, id is R.id.city at the break and the later lookups never run.
    missingId: {
      id = R.id.audio_length;
      TextView audioLength = ViewBindings.findChildViewById(rootView, id);
      if (audioLength == null) {
        break missingId;
      }

      id = R.id.box;
      RelativeLayout box = ViewBindings.findChildViewById(rootView, id);
      if (box == null) {
        break missingId;
      }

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

      id = R.id.drop_shadow;
      View dropShadow = ViewBindings.findChildViewById(rootView, id);
      if (dropShadow == null) {
        break missingId;
      }

      id = R.id.found_in_container;
      LinearLayout foundInContainer = ViewBindings.findChildViewById(rootView, id);
      if (foundInContainer == null) {
        break missingId;
      }

      id = R.id.found_in_description;
      TextView foundInDescription = ViewBindings.findChildViewById(rootView, id);
      if (foundInDescription == null) {
        break missingId;
      }

      id = R.id.found_in_description_label;
      TextView foundInDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (foundInDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.found_in_divider;
      View foundInDivider = ViewBindings.findChildViewById(rootView, id);
      if (foundInDivider == null) {
        break missingId;
      }

      id = R.id.found_in_station_description;
      TextView foundInStationDescription = ViewBindings.findChildViewById(rootView, id);
      if (foundInStationDescription == null) {
        break missingId;
      }

      id = R.id.found_in_station_description_label;
      TextView foundInStationDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (foundInStationDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.found_in_station_title;
      TextView foundInStationTitle = ViewBindings.findChildViewById(rootView, id);
      if (foundInStationTitle == null) {
        break missingId;
      }

      id = R.id.found_in_station_title_label;
      TextView foundInStationTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (foundInStationTitleLabel == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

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

      id = R.id.language;
      TextView language = ViewBindings.findChildViewById(rootView, id);
      if (language == null) {
        break missingId;
      }

      id = R.id.length;
      TextView length = ViewBindings.findChildViewById(rootView, id);
      if (length == null) {
        break missingId;
      }

      id = R.id.likes;
      TourLikesView likes = ViewBindings.findChildViewById(rootView, id);
      if (likes == null) {
        break missingId;
      }

      id = R.id.no_image_container;
      LinearLayout noImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (noImageContainer == null) {
        break missingId;
      }

      // This ID is spelled numberOfPoints in R.id, unlike its snake_case neighbours; renaming the
      // resource must keep the two in step.
      id = R.id.numberOfPoints;
      TextView numberOfPoints = ViewBindings.findChildViewById(rootView, id);
      if (numberOfPoints == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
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

      id = R.id.title_container;
      RelativeLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.transport;
      ImageView transport = ViewBindings.findChildViewById(rootView, id);
      if (transport == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // Reached only when all 27 lookups succeeded; argument order must match the constructor's
      // parameter order, since many neighbouring parameters share a type and a swap would still
      // compile.
      return new TourListitemBinding(rootView, audioLength, box, city, distance, dropShadow,
          foundInContainer, foundInDescription, foundInDescriptionLabel, foundInDivider,
          foundInStationDescription, foundInStationDescriptionLabel, foundInStationTitle,
          foundInStationTitleLabel, header, image, imageContainer, language, length, likes,
          noImageContainer, numberOfPoints, price, rightContainer, title, titleContainer, transport,
          username);
    }
    // Turns the failing numeric ID into its full package:type/entry resource name, so the message
    // names the view, for example the city entry in the case traced above.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported with the same exception type as a null parent, and only the first
    // missing ID appears in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
