/*
 * Binds the map header layout to six typed fields: a tour count text, a subtitle, three image
 * buttons and their container. inflate adds the layout into the supplied parent and binds that
 * parent, so getRoot returns the caller's container. bind fetches the six ids in a fixed order and
 * throws a NullPointerException naming the first one that is missing, so no partial binding is
 * ever returned.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;

/**
 * Holds view references only; it installs no listeners and sets no text.
 */
public final class ToursOnMapHeaderBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout buttonsContainer;

  @NonNull
  public final TextView numToursOnMap;

  @NonNull
  public final ImageButton showListButton;

  @NonNull
  public final ImageButton showTourButton;

  @NonNull
  public final TextView toursOnMapSubtitle;

  @NonNull
  public final ImageButton zoomOutButton;

  private ToursOnMapHeaderBinding(@NonNull View rootView,
      @NonNull RelativeLayout buttonsContainer, @NonNull TextView numToursOnMap,
      @NonNull ImageButton showListButton, @NonNull ImageButton showTourButton,
      @NonNull TextView toursOnMapSubtitle, @NonNull ImageButton zoomOutButton) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.numToursOnMap = numToursOnMap;
    this.showListButton = showListButton;
    this.showTourButton = showTourButton;
    this.toursOnMapSubtitle = toursOnMapSubtitle;
    this.zoomOutButton = zoomOutButton;
  }

  /**
   * Returns the parent that inflate filled, or whatever view was passed to bind directly.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ToursOnMapHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent must exist, because the layout's views are attached to it and it becomes the
    // root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the header's views to parent; the returned view is parent itself and is not kept.
    inflater.inflate(R.layout.tours_on_map_header, parent);
    return bind(parent);
  }

  @NonNull
  public static ToursOnMapHeaderBinding bind(@NonNull View rootView) {
    // Tracks the current lookup so the failure path can name it.
    int id;
    // A break from any lookup skips the return and falls through to the exception below. If every
    // lookup succeeds, the block returns and the code after it is never run.
    missingId: {
      id = R.id.buttonsContainer;
      RelativeLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.numToursOnMap;
      TextView numToursOnMap = ViewBindings.findChildViewById(rootView, id);
      if (numToursOnMap == null) {
        break missingId;
      }

      id = R.id.showListButton;
      // The three button fields must be ImageButtons in the layout; a plain ImageView under one of
      // these ids fails the cast on assignment.
      ImageButton showListButton = ViewBindings.findChildViewById(rootView, id);
      if (showListButton == null) {
        break missingId;
      }

      id = R.id.showTourButton;
      ImageButton showTourButton = ViewBindings.findChildViewById(rootView, id);
      if (showTourButton == null) {
        break missingId;
      }

      id = R.id.toursOnMapSubtitle;
      TextView toursOnMapSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (toursOnMapSubtitle == null) {
        break missingId;
      }

      id = R.id.zoomOutButton;
      ImageButton zoomOutButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomOutButton == null) {
        break missingId;
      }

      return new ToursOnMapHeaderBinding(rootView, buttonsContainer, numToursOnMap, showListButton,
          showTourButton, toursOnMapSubtitle, zoomOutButton);
    }
    // Maps the id left by the failed lookup to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
