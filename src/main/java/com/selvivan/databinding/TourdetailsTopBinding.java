/*
 * Holds typed references to the twenty-one views of the tour details top section. inflate adds the
 * tourdetails_top views into a parent supplied by the caller, then passes that same parent to
 * bind. bind looks up each child by ID, stops at the first one that is absent, and otherwise
 * passes all of them to the private constructor. The resulting instance cannot change, because
 * every field is final and set once.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.common.ui.LoadingImageView;

public final class TourdetailsTopBinding implements ViewBinding {
  /**
   * The view given to bind. When the binding is built through inflate, this is the caller's
   * parent, not a view created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView audioLength;

  @NonNull
  public final TextView created;

  @NonNull
  public final WebView description;

  @NonNull
  public final LinearLayout descriptionWrapper;

  @NonNull
  public final TextView download;

  @NonNull
  public final LoadingImageView image;

  @NonNull
  public final LinearLayout imageWrapper;

  @NonNull
  public final ImageView infoImage;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final RelativeLayout infoTextContainer;

  @NonNull
  public final LinearLayout languageContainer;

  @NonNull
  public final TextView languageLabel;

  @NonNull
  public final Spinner languageSelection;

  @NonNull
  public final TextView numberOfPoints;

  @NonNull
  public final TextView plainTextDescription;

  @NonNull
  public final TextView share;

  @NonNull
  public final LinearLayout startTour;

  @NonNull
  public final LinearLayout startTourContainer;

  @NonNull
  public final TextView startTourText;

  @NonNull
  public final TextView tourLength;

  @NonNull
  public final ImageView transport;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null. The constructor stores them without further checks.
   */
  private TourdetailsTopBinding(@NonNull View rootView, @NonNull TextView audioLength,
      @NonNull TextView created, @NonNull WebView description,
      @NonNull LinearLayout descriptionWrapper, @NonNull TextView download,
      @NonNull LoadingImageView image, @NonNull LinearLayout imageWrapper,
      @NonNull ImageView infoImage, @NonNull TextView infoText,
      @NonNull RelativeLayout infoTextContainer, @NonNull LinearLayout languageContainer,
      @NonNull TextView languageLabel, @NonNull Spinner languageSelection,
      @NonNull TextView numberOfPoints, @NonNull TextView plainTextDescription,
      @NonNull TextView share, @NonNull LinearLayout startTour,
      @NonNull LinearLayout startTourContainer, @NonNull TextView startTourText,
      @NonNull TextView tourLength, @NonNull ImageView transport) {
    this.rootView = rootView;
    this.audioLength = audioLength;
    this.created = created;
    this.description = description;
    this.descriptionWrapper = descriptionWrapper;
    this.download = download;
    this.image = image;
    this.imageWrapper = imageWrapper;
    this.infoImage = infoImage;
    this.infoText = infoText;
    this.infoTextContainer = infoTextContainer;
    this.languageContainer = languageContainer;
    this.languageLabel = languageLabel;
    this.languageSelection = languageSelection;
    this.numberOfPoints = numberOfPoints;
    this.plainTextDescription = plainTextDescription;
    this.share = share;
    this.startTour = startTour;
    this.startTourContainer = startTourContainer;
    this.startTourText = startTourText;
    this.tourLength = tourLength;
    this.transport = transport;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * A parent is required because the layout's views are attached into it rather than returned as a
   * standalone root, so there is no overload without a parent and no attach flag.
   */
  @NonNull
  public static TourdetailsTopBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so a null parent is rejected here with a
    // NullPointerException carrying the message "parent" before any inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the inflated views to parent. Its
    // return value is ignored because bind runs on parent itself.
    inflater.inflate(R.layout.tourdetails_top, parent);
    return bind(parent);
  }

  /**
   * Works on any view that holds these IDs among its children, such as a parent already filled by
   * inflate. It throws a NullPointerException naming the first missing view instead of returning a
   * binding with null fields.
   */
  @NonNull
  public static TourdetailsTopBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup so that, after a break, it still names the view that was
    // not found.
    int id;
    // Labeled block: every failed lookup breaks out to the error code below it. The return inside
    // runs only when all twenty-one lookups succeed.
    missingId: {
      // Example: if audio_length and created are found but description is not, id holds
      // R.id.description at the break, and the exception names that resource.
      id = R.id.audio_length;
      TextView audioLength = ViewBindings.findChildViewById(rootView, id);
      if (audioLength == null) {
        break missingId;
      }

      id = R.id.created;
      TextView created = ViewBindings.findChildViewById(rootView, id);
      if (created == null) {
        break missingId;
      }

      id = R.id.description;
      WebView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_wrapper;
      LinearLayout descriptionWrapper = ViewBindings.findChildViewById(rootView, id);
      if (descriptionWrapper == null) {
        break missingId;
      }

      id = R.id.download;
      TextView download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.image;
      LoadingImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_wrapper;
      LinearLayout imageWrapper = ViewBindings.findChildViewById(rootView, id);
      if (imageWrapper == null) {
        break missingId;
      }

      id = R.id.info_image;
      ImageView infoImage = ViewBindings.findChildViewById(rootView, id);
      if (infoImage == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.info_text_container;
      RelativeLayout infoTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoTextContainer == null) {
        break missingId;
      }

      id = R.id.language_container;
      LinearLayout languageContainer = ViewBindings.findChildViewById(rootView, id);
      if (languageContainer == null) {
        break missingId;
      }

      id = R.id.language_label;
      TextView languageLabel = ViewBindings.findChildViewById(rootView, id);
      if (languageLabel == null) {
        break missingId;
      }

      id = R.id.language_selection;
      Spinner languageSelection = ViewBindings.findChildViewById(rootView, id);
      if (languageSelection == null) {
        break missingId;
      }

      id = R.id.number_of_points;
      TextView numberOfPoints = ViewBindings.findChildViewById(rootView, id);
      if (numberOfPoints == null) {
        break missingId;
      }

      id = R.id.plain_text_description;
      TextView plainTextDescription = ViewBindings.findChildViewById(rootView, id);
      if (plainTextDescription == null) {
        break missingId;
      }

      id = R.id.share;
      TextView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.start_tour;
      LinearLayout startTour = ViewBindings.findChildViewById(rootView, id);
      if (startTour == null) {
        break missingId;
      }

      id = R.id.start_tour_container;
      LinearLayout startTourContainer = ViewBindings.findChildViewById(rootView, id);
      if (startTourContainer == null) {
        break missingId;
      }

      id = R.id.start_tour_text;
      TextView startTourText = ViewBindings.findChildViewById(rootView, id);
      if (startTourText == null) {
        break missingId;
      }

      id = R.id.tour_length;
      TextView tourLength = ViewBindings.findChildViewById(rootView, id);
      if (tourLength == null) {
        break missingId;
      }

      id = R.id.transport;
      ImageView transport = ViewBindings.findChildViewById(rootView, id);
      if (transport == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list. Every value is non-null at
      // this point.
      return new TourdetailsTopBinding(rootView, audioLength, created, description,
          descriptionWrapper, download, image, imageWrapper, infoImage, infoText, infoTextContainer,
          languageContainer, languageLabel, languageSelection, numberOfPoints, plainTextDescription,
          share, startTour, startTourContainer, startTourText, tourLength, transport);
    }
    // Reached only through a break. getResourceName turns the int ID into its full resource name
    // (package, type and entry) so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
