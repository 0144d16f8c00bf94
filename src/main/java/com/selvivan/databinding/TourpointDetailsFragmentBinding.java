/*
 * Gives typed access to the tourpoint details fragment layout, whose root is a ScrollView. It
 * covers the title view, the image area with caption and thumbnails, the WebView and plain-text
 * descriptions, the download and map text views, and the comments overview. Inflation takes the
 * same path as the activity binding: the layout is inflated without attaching, optionally added to
 * the parent, then handed to bind. bind resolves twelve children by ID and takes the thirteenth
 * field from the root itself.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.comment.ui.CommentsOverviewView;
import com.selvivan.common.ui.LoadingImageView;
import com.selvivan.tour.ui.details.TourPointHeaderView;

public final class TourpointDetailsFragmentBinding implements ViewBinding {
  /**
   * The same object as scrollview. bind passes the root for both, so either field reaches the same
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CommentsOverviewView commentsOverview;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final WebView description;

  @NonNull
  public final LinearLayout descriptionContainer;

  @NonNull
  public final TextView download;

  @NonNull
  public final LoadingImageView image;

  @NonNull
  public final TextView imageCaption;

  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final TextView map;

  @NonNull
  public final TextView plainTextDescription;

  /**
   * Not looked up by ID; bind fills it with the root view.
   */
  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final RecyclerView thumbnailsRecyclerview;

  @NonNull
  public final TourPointHeaderView titleView;

  private TourpointDetailsFragmentBinding(@NonNull ScrollView rootView,
      @NonNull CommentsOverviewView commentsOverview, @NonNull LinearLayout container,
      @NonNull WebView description, @NonNull LinearLayout descriptionContainer,
      @NonNull TextView download, @NonNull LoadingImageView image,
      @NonNull TextView imageCaption, @NonNull RelativeLayout imageContainer, @NonNull TextView map,
      @NonNull TextView plainTextDescription, @NonNull ScrollView scrollview,
      @NonNull RecyclerView thumbnailsRecyclerview, @NonNull TourPointHeaderView titleView) {
    this.rootView = rootView;
    this.commentsOverview = commentsOverview;
    this.container = container;
    this.description = description;
    this.descriptionContainer = descriptionContainer;
    this.download = download;
    this.image = image;
    this.imageCaption = imageCaption;
    this.imageContainer = imageContainer;
    this.map = map;
    this.plainTextDescription = plainTextDescription;
    this.scrollview = scrollview;
    this.thumbnailsRecyclerview = thumbnailsRecyclerview;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TourpointDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and nothing attached; the caller adds getRoot() to a container
    // later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TourpointDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false so the layout's ScrollView comes back as root.
    // parent only supplies layout params here.
    View root = inflater.inflate(R.layout.tourpoint_details_fragment, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, and the first absent ID ends the search. At most one missing view
   * is named per call.
   */
  @NonNull
  public static TourpointDetailsFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.comments_overview;
      CommentsOverviewView commentsOverview = ViewBindings.findChildViewById(rootView, id);
      if (commentsOverview == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.description;
      WebView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_container;
      LinearLayout descriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (descriptionContainer == null) {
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

      id = R.id.image_caption;
      TextView imageCaption = ViewBindings.findChildViewById(rootView, id);
      if (imageCaption == null) {
        break missingId;
      }

      id = R.id.image_container;
      RelativeLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.map;
      TextView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.plain_text_description;
      TextView plainTextDescription = ViewBindings.findChildViewById(rootView, id);
      if (plainTextDescription == null) {
        break missingId;
      }

      // findChildViewById searches only the root's children, so the root's own view is taken by a
      // cast instead. If the root is not a ScrollView, this throws a ClassCastException here,
      // before the last two lookups run.
      ScrollView scrollview = (ScrollView) rootView;

      id = R.id.thumbnails_recyclerview;
      RecyclerView thumbnailsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailsRecyclerview == null) {
        break missingId;
      }

      id = R.id.title_view;
      TourPointHeaderView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // rootView is cast a second time and passed as both the root and scrollview, so getRoot()
      // and scrollview return the same ScrollView.
      return new TourpointDetailsFragmentBinding((ScrollView) rootView, commentsOverview, container,
          description, descriptionContainer, download, image, imageCaption, imageContainer, map,
          plainTextDescription, scrollview, thumbnailsRecyclerview, titleView);
    }
    // Reached only through a break, with id still holding the failed lookup's ID. Example: if the
    // eight earlier views are found but map is not, the message names R.id.map.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
