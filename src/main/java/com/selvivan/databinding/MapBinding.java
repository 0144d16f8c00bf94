/*
 * Holds typed references to the views of the map layout: a LinearLayout root with the map view,
 * its containers, a navigation overlay, progress views and tour info and header views. Callers
 * either inflate the layout through one of the two inflate methods or hand an already inflated
 * root to bind, and both inflate paths end in bind. bind resolves all twelve children by ID and
 * builds the object only when every one is present, otherwise it throws. As a result, a
 * constructed binding never holds a null field, and its fields are final and set once.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.map.ui.NavigationMapOverlay;
import com.selvivan.map.ui.ToursOnMapHeader;
import com.selvivan.tour.ui.TourSmallInfo;
import com.selvivan.tour.ui.details.TourPointHeaderView;
import com.mapbox.maps.MapView;

public final class MapBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView gpsPosition;

  @NonNull
  public final RelativeLayout mapAndHeaderContainer;

  @NonNull
  public final LinearLayout mapContainer;

  @NonNull
  public final MapView mapboxMapView;

  @NonNull
  public final RelativeLayout mapviewContainer;

  @NonNull
  public final NavigationMapOverlay navigationOverlay;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final TourSmallInfo tourSmallInfo;

  @NonNull
  public final TourPointHeaderView tourpointHeader;

  @NonNull
  public final ToursOnMapHeader toursOnMapHeader;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private MapBinding(@NonNull LinearLayout rootView, @NonNull ImageView gpsPosition,
      @NonNull RelativeLayout mapAndHeaderContainer, @NonNull LinearLayout mapContainer,
      @NonNull MapView mapboxMapView, @NonNull RelativeLayout mapviewContainer,
      @NonNull NavigationMapOverlay navigationOverlay, @NonNull LinearLayout progressContainer,
      @NonNull TextView progressText, @NonNull ProgressBar progressbar,
      @NonNull TourSmallInfo tourSmallInfo, @NonNull TourPointHeaderView tourpointHeader,
      @NonNull ToursOnMapHeader toursOnMapHeader) {
    this.rootView = rootView;
    this.gpsPosition = gpsPosition;
    this.mapAndHeaderContainer = mapAndHeaderContainer;
    this.mapContainer = mapContainer;
    this.mapboxMapView = mapboxMapView;
    this.mapviewContainer = mapviewContainer;
    this.navigationOverlay = navigationOverlay;
    this.progressContainer = progressContainer;
    this.progressText = progressText;
    this.progressbar = progressbar;
    this.tourSmallInfo = tourSmallInfo;
    this.tourpointHeader = tourpointHeader;
    this.toursOnMapHeader = toursOnMapHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached anywhere nor given layout
    // parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the return value the layout's own root; with true, LayoutInflater would
    // return parent instead and bind would search the wrong view, while parent still supplies
    // layout parameters here.
    View root = inflater.inflate(R.layout.map, parent, false);
    // Attaching is done by hand after inflating, so when attachToParent is true the parent must be
    // non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    // Any break leaves this block and skips the return, landing on the error path after it.
    missingId: {
      id = R.id.gps_position;
      // findChildViewById searches the descendants of rootView, not rootView itself, and yields
      // null when no view carries the ID.
      ImageView gpsPosition = ViewBindings.findChildViewById(rootView, id);
      if (gpsPosition == null) {
        break missingId;
      }

      id = R.id.map_and_header_container;
      RelativeLayout mapAndHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapAndHeaderContainer == null) {
        break missingId;
      }

      id = R.id.map_container;
      LinearLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      // Checks stop at the first null: if both gps_position and mapbox_map_view were absent, only
      // gps_position would be reported.
      id = R.id.mapbox_map_view;
      MapView mapboxMapView = ViewBindings.findChildViewById(rootView, id);
      if (mapboxMapView == null) {
        break missingId;
      }

      id = R.id.mapview_container;
      RelativeLayout mapviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapviewContainer == null) {
        break missingId;
      }

      id = R.id.navigation_overlay;
      NavigationMapOverlay navigationOverlay = ViewBindings.findChildViewById(rootView, id);
      if (navigationOverlay == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.tour_small_info;
      TourSmallInfo tourSmallInfo = ViewBindings.findChildViewById(rootView, id);
      if (tourSmallInfo == null) {
        break missingId;
      }

      id = R.id.tourpoint_header;
      TourPointHeaderView tourpointHeader = ViewBindings.findChildViewById(rootView, id);
      if (tourpointHeader == null) {
        break missingId;
      }

      id = R.id.tours_on_map_header;
      ToursOnMapHeader toursOnMapHeader = ViewBindings.findChildViewById(rootView, id);
      if (toursOnMapHeader == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException here even after all lookups succeed.
      return new MapBinding((LinearLayout) rootView, gpsPosition, mapAndHeaderContainer,
          mapContainer, mapboxMapView, mapviewContainer, navigationOverlay, progressContainer,
          progressText, progressbar, tourSmallInfo, tourpointHeader, toursOnMapHeader);
    }
    // getResourceName turns the numeric ID into its full name, such as package:id/progressbar, so
    // the message names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Whichever child is absent, callers see the same exception type, with only the named ID
    // differing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
