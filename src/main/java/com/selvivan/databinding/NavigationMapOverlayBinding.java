/*
 * Binds the navigation map overlay layout, which is inflated directly into a caller-supplied
 * parent rather than under a root of its own. The parent becomes the binding root. bind looks up
 * the accuracy text, compass and distance text beneath it and throws with the resource name of the
 * first one not found.
 */
package com.selvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvivan.R;
import com.selvivan.map.ui.CompassView;

public final class NavigationMapOverlayBinding implements ViewBinding {
  /**
   * Holds whatever view was passed to bind; after inflate it is the parent, so getRoot returns the
   * caller's container and not a view created by this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView mapOverlayAccuracy;

  @NonNull
  public final CompassView mapOverlayCompass;

  @NonNull
  public final TextView mapOverlayDistance;

  private NavigationMapOverlayBinding(@NonNull View rootView,
      @NonNull TextView mapOverlayAccuracy, @NonNull CompassView mapOverlayCompass,
      @NonNull TextView mapOverlayDistance) {
    this.rootView = rootView;
    this.mapOverlayAccuracy = mapOverlayAccuracy;
    this.mapOverlayCompass = mapOverlayCompass;
    this.mapOverlayDistance = mapOverlayDistance;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationMapOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent" before any inflation, since the
    // annotation alone does not stop a null at run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This two-argument inflate attaches the layout's views to parent at once; its return value is
    // ignored because bind is given parent directly.
    inflater.inflate(R.layout.navigation_map_overlay, parent);
    return bind(parent);
  }

  @NonNull
  public static NavigationMapOverlayBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.map_overlay_accuracy;
      TextView mapOverlayAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (mapOverlayAccuracy == null) {
        break missingId;
      }

      id = R.id.map_overlay_compass;
      CompassView mapOverlayCompass = ViewBindings.findChildViewById(rootView, id);
      if (mapOverlayCompass == null) {
        break missingId;
      }

      id = R.id.map_overlay_distance;
      TextView mapOverlayDistance = ViewBindings.findChildViewById(rootView, id);
      if (mapOverlayDistance == null) {
        break missingId;
      }

      // rootView is stored as a plain View with no cast, so any container type is accepted as the
      // root.
      return new NavigationMapOverlayBinding(rootView, mapOverlayAccuracy, mapOverlayCompass,
          mapOverlayDistance);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
